/*
 * A plain Gson target: reflection fills these fields from JSON keys of identical spelling, case
 * included, and only getters are exposed.
 */
package gr.valrorio.crossgenerarion.Models;

/**
 * One reservation of the customer's, as the backend sends it.
 */
public class Booking {
    private String RESERVATIONUID;
    private String ReservationCode;
    private String ReservationStarts;
    private String ReservationEnds;
    private String ServiceName;
    private String StaffName;
    private String DateIn;
    /**
     * Boxed rather than int, so an absent key stays null instead of becoming 0.
     */
    private Integer IsCheckIn;
    private Integer IsCheckOut;

    public String getRESERVATIONUID() { return RESERVATIONUID; }
    public String getReservationCode() { return ReservationCode; }
    public String getReservationStarts() { return ReservationStarts; }
    public String getReservationEnds() { return ReservationEnds; }
    public String getServiceName() { return ServiceName; }
    public String getStaffName() { return StaffName; }
    public String getDateIn() { return DateIn; }
    public Integer getIsCheckIn() { return IsCheckIn; }
    public Integer getIsCheckOut() { return IsCheckOut; }
}
