/*
 * Gson target for a news entry: a title, a date string and an image reference, all read-only.
 */
package gr.valrorio.crossgenerarion.Models;

/**
 * One news item.
 */
public class Nea {
    private String NameEl;
    private String Datein;
    private String Img1;

    public String getNameEl() { return NameEl; }
    public String getDatein() { return Datein; }
    public String getImg1() { return Img1; }
}
