/*
 * Walks through the app's other screens against the stub backend. It tests login with a wrong and
 * then a right password. From the home screen it opens the lists of available dates, bookings and
 * news, the membership, and the customer details. Each navigation is followed with next(), which
 * checks the started activity's class and builds it from the same intent. List screens are awaited
 * until their adapter is set, and rows are compared through the toString of the adapter's items.
 */
package gr.valrorio.crossgenerarion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestBase {

    static String row(ListView list, int position) {
        // Reads the row through the adapter's item rather than a view, so no layout pass is
        // needed.
        return list.getAdapter().getItem(position).toString();
    }

    static void tap(ListView list, int position) {
        // Passes no view and uses the position as the id, which the item click listener receives
        // as given.
        list.performItemClick(null, position, position);
    }

    @Test
    public void loginRefusesAWrongPasswordAndLandsOnTheHomeScreen() {
        // Opens without logIn(), so no session is stored. The stub checks the username and
        // password against its customers.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.txt_username.setText("maria");
        login.txt_password.setText("wrong");
        login.loginbtn.performClick();
        // The stub answers a wrong password with 401 and this message, which the screen shows in a
        // snackbar.
        assertEquals("Λάθος όνομα χρήστη ή κωδικός.", snackbar(login));
        login.txt_password.setText("gym2030");
        login.loginbtn.performClick();
        waitFor(login::isFinishing);
        // A successful login must store the session before the screen finishes.
        assertEquals(1, pref.getInt("isLogged", 0));
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> main.lbl_syndomi_title.length() > 0);
        assertEquals("Μαρία Παπαδοπούλου", main.lbl_name.getText().toString());
    }

    @Test
    public void availableDatesOpenTheTappedSlot() {
        MainActivity main = home();
        main.button_new_book.performClick();
        AvailableDatesActivity dates = next(main, AvailableDatesActivity.class);
        waitFor(() -> dates.list.getAdapter() != null);
        // With no service, schedule or date filter sent, the stub returns the whole calendar,
        // expected to be three slots.
        assertEquals(3, dates.list.getAdapter().getCount());
        assertEquals("Thursday 17/01 19:00-20:30 Open Gym", row(dates.list, 2));
        tap(dates.list, 2);
        ReserveActivity reserve = next(dates, ReserveActivity.class);
        waitFor(() -> reserve.lbl_next_booking_code.length() > 0);
        assertEquals("8 διαθέσιμες θέσεις!", reserve.lbl_next_booking_code.getText().toString());
        // The trainer row, linear_2, is expected to be hidden for this slot.
        assertEquals(View.GONE, reserve.linear_2.getVisibility());
    }

    @Test
    public void bookingsOpenTheTappedBooking() {
        MainActivity main = home();
        main.button_bookings.performClick();
        BookingsActivity bookings = next(main, BookingsActivity.class);
        waitFor(() -> bookings.list.getAdapter() != null);
        // The row text holds the service, weekday, date and start time, but no end time.
        assertEquals("CrossFit Tuesday 15/01 18:00", row(bookings.list, 0));
        tap(bookings.list, 0);
        BookingActivity booking = next(bookings, BookingActivity.class);
        waitFor(() -> booking.booking_code.length() > 0);
        assertEquals("CG9001", booking.lbl_next_booking_code.getText().toString());
    }

    @Test
    public void newsListsBothItemsNewestFirst() {
        MainActivity main = home();
        ((View) main.lbl_news.getParent().getParent()).performClick();
        NewsListActivity news = next(main, NewsListActivity.class);
        waitFor(() -> news.list.getAdapter() != null);
        assertEquals(2, news.list.getAdapter().getCount());
        // The stub sorts news by Datein, newest first, so the 10/12 item comes before the 01/12
        // one.
        assertEquals("Ωράριο εορτών\nΗμ/νία: 10/12/2026", row(news.list, 0));
        assertEquals("Νέο πρόγραμμα Yoga\nΗμ/νία: 01/12/2026", row(news.list, 1));
    }

    @Test
    public void membershipShowsTheStoredMembership() {
        MainActivity main = home();
        ((View) main.lbl_syndomi_title.getParent()).performClick();
        // No backend wait: the membership screen is expected to show what the home screen stored
        // in the preferences.
        MemberShipActivity membership = next(main, MemberShipActivity.class);
        assertEquals("Ετήσια Συνδρομή", membership.lbl_syndomi_title.getText().toString());
        assertEquals("Ισχύς έως 30-06-2031", membership.lbl_syndromi_isxis.getText().toString());
    }

    @Test
    public void detailsShowTheCustomer() {
        MainActivity main = home();
        ((View) main.lbl_name.getParent()).performClick();
        DetailsActivity details = next(main, DetailsActivity.class);
        // The name and username come from the session logIn() wrote, with no wait for the backend.
        assertEquals("Μαρία Παπαδοπούλου", details.lbl_name.getText().toString());
        assertEquals("maria", details.lbl_username.getText().toString());
    }
}
