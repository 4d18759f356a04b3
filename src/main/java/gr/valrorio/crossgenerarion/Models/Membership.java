package gr.valrorio.crossgenerarion.Models;

import com.google.gson.Gson;

/**
 * A membership of the customer's. toString gives its JSON, which is how it is stored and read back.
 */
public class Membership {
    private String MembershipUID;
    private String MembershipTitle;
    private String Ends;

    public String getMembershipUID() { return MembershipUID; }
    public String getMembershipTitle() { return MembershipTitle; }
    public String getEnds() { return Ends; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
