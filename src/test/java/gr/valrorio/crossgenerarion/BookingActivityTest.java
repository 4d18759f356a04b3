/*
 * Tests BookingActivity, the screen for one reservation, against the stub backend. The tests cover
 * showing a booking, confirmation mode after a reservation, an unknown reservation, cancelling,
 * and check-in followed by check-out. Most tests open reservation r-9001 through opened(), which
 * waits until the booking code is shown. They then act through the screen's buttons and confirm
 * dialogs, and check both the screen and backend.data. stored() reads the backend's first booking,
 * which these tests treat as r-9001. Editing it before the screen opens changes what the backend
 * answers.
 */
package gr.valrorio.crossgenerarion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BookingActivityTest extends AppTestBase {

    /**
     * Logs in and starts the screen with the reservation uid as its extra. It does not wait for
     * the backend.
     */
    BookingActivity open(String reservationuid) {
        logIn();
        return Robolectric.buildActivity(BookingActivity.class,
                new Intent().putExtra("reservationuid", reservationuid)).setup().get();
    }

    BookingActivity opened() {
        BookingActivity booking = open("r-9001");
        waitFor(() -> booking.booking_code.length() > 0);
        return booking;
    }

    JsonObject stored() {
        // Returns the live object held by the backend, not a copy, so edits to it are served on
        // the next request.
        return backend.data.getAsJsonArray("bookings").get(0).getAsJsonObject();
    }

    @Test
    public void confirmationModeHidesTheTitleAndShowsTheConfirmImage() {
        // Runs without logging in and without waiting. The assertions therefore see the screen as
        // it is set up at creation with the fromaction extra.
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class,
                new Intent().putExtra("fromaction", true).putExtra("reservationuid", "r-9001")).setup().get();
        assertEquals(View.GONE, booking.head_title.getVisibility());
        assertEquals(View.GONE, booking.layout_actions.getVisibility());
        assertEquals("Επιβεβαίωση Κράτησης", booking.lbl_next_booking_msg.getText().toString());
        assertEquals(R.drawable.confirm, shadowOf(booking.topImageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailsHideTheTrainerRowWithoutStaffAndShowCheckIn() {
        // Both fields are changed on the stored booking before the screen loads it. The empty
        // StaffName is expected to hide the trainer row, linear_2.
        stored().addProperty("StaffName", "");
        stored().addProperty("IsCheckIn", 1);
        BookingActivity booking = opened();
        assertEquals("CrossFit", booking.lbl_next_booking.getText().toString());
        assertEquals("CG9001", booking.lbl_next_booking_code.getText().toString());
        assertTrue(booking.lbl_next_booking_date.getText().toString().endsWith(" 15/01 18:00-19:00"));
        assertEquals(View.GONE, booking.linear_2.getVisibility());
        assertEquals("✔ CΗECKED IN", booking.inbtn.getText().toString());
        assertEquals("CΗECK OUT", booking.outbtn.getText().toString());
    }

    @Test
    public void anUnknownBookingShowsNoData() {
        // r-0000 matches no booking, so the stub returns an empty spotablebookings list. The test
        // passes only once an alert titled Σφάλμα appears.
        open("r-0000");
        waitFor(() -> "Σφάλμα".equals(alertTitle()));
    }

    @Test
    public void cancelFreesTheSlotCancelsTheReminderAndCloses() {
        // the reminder that booking this class scheduled, 30 minutes before its start
        long reminder = UtilitiesWorx.getDateStringToDate("2030-01-15T17:30", "yyyy-MM-dd'T'HH:mm").getTime();
        // The alarm is set before the screen opens, so the zero-alarm check after the cancel shows
        // that cancelling removed it.
        ReserveActivity.scheduleNotification(RuntimeEnvironment.getApplication(), reminder, "", "", "", (int) reminder);
        BookingActivity booking = opened();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        booking.cancelbtn.performClick();
        confirmDialog();
        waitFor(booking::isFinishing);
        assertEquals(0, backend.data.getAsJsonArray("bookings").size());
        // The stub lowers TotalReserved by one on each calendar slot that shares the booking's
        // ScheduleUID. So 16 is one below the slot's count before the cancel.
        assertEquals(16, backend.data.getAsJsonArray("calendar").get(0).getAsJsonObject().get("TotalReserved").getAsInt());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // Returns RESULT_OK to the caller; MainActivityTest checks that the home screen reloads on
        // such a result.
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
    }

    @Test
    public void aRefusedCancelShowsTheServersMessage() {
        BookingActivity booking = opened();
        // The booking is removed only after the screen has loaded. The stub then answers the
        // cancel with 404 and its not-found message, which the screen must show in a snackbar.
        backend.data.getAsJsonArray("bookings").remove(0);
        // Called directly, skipping the button and its confirmation dialog.
        booking.cancelBooking();
        assertEquals("Η κράτηση δεν βρέθηκε.", snackbar(booking));
    }

    @Test
    public void checkInThenCheckOut() {
        BookingActivity booking = opened();
        booking.inbtn.performClick();
        confirmDialog();
        // The button text is awaited because the check-in goes through the backend asynchronously.
        waitFor(() -> booking.inbtn.getText().toString().equals("✔ CΗECKED IN"));
        assertEquals("To Check In σας CG9001 έγινε με επιτυχία!", snackbar(booking));
        booking.outbtn.performClick();
        confirmDialog();
        waitFor(() -> booking.outbtn.getText().toString().equals("✔ CΗECKED OUT"));
        // Checks the backend's record, not only the screen. The stub sets IsCheckOut only for a
        // mode 2 request from the booking's own customer.
        assertEquals(1, stored().get("IsCheckOut").getAsInt());
    }
}
