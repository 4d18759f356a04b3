package gr.valrorio.crossgenerarion.Models;

/**
 * A company of the gym's, as the home screen's reply lists them; the app reads none of its fields.
 */
public class Company {
}
