package gr.valrorio.crossgenerarion.Models;

/**
 * The logged-in customer, as the login reply sends it.
 */
public class Customer {
    private String CustomerUID;
    private String FName;
    private String LName;
    private String Username;

    public String getCustomerUID() { return CustomerUID; }
    public String getFName() { return FName; }
    public String getLName() { return LName; }
    public String getUsername() { return Username; }
}
