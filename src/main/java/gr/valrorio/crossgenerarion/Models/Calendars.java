/*
 * Gson maps the slot's JSON keys onto these fields by exact name, and Serializable lets the whole
 * slot ride in an Intent.
 */
package gr.valrorio.crossgenerarion.Models;

import java.io.Serializable;

/**
 * One bookable class slot; it travels between screens as an intent extra.
 */
public class Calendars implements Serializable {
    private String ScheduleUID;
    private String ServiceUID;
    private String Title;
    private String StaffName;
    private String Starts;
    private String Ends;
    private String DayInfos2;
    /**
     * Boxed counts stay null when the reply omits them.
     */
    private Integer TotalCapacity;
    private Integer TotalReserved;

    public String getScheduleUID() { return ScheduleUID; }
    public String getServiceUID() { return ServiceUID; }
    public String getTitle() { return Title; }
    public String getStaffName() { return StaffName; }
    public String getStarts() { return Starts; }
    public String getEnds() { return Ends; }
    public String getDayInfos2() { return DayInfos2; }
    public Integer getTotalCapacity() { return TotalCapacity; }
    public Integer getTotalReserved() { return TotalReserved; }
}
