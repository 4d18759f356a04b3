/*
 * Tests ReserveActivity, the screen that books one calendar slot, against the stub backend.
 * open(slot) logs in with membership m-501 and turns the chosen entry of the backend's calendar
 * into a Calendars object, passed as the item extra. It then waits until the screen has its
 * schedule uid. The tests cover showing a slot, booking it (with its reminder alarm and the
 * confirmation screen), a full slot refused by the backend, and the reminder alarm posting its
 * notification.
 */
package gr.valrorio.crossgenerarion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gr.valrorio.crossgenerarion.Models.Calendars;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReserveActivityTest extends AppTestBase {

    AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

    ReserveActivity open(int slot) {
        logIn();
        // Written by hand because these tests skip the home screen. The stub refuses a reservation
        // unless this membership belongs to the customer.
        pref.edit().putString("membershipUID", "m-501").commit();
        JsonObject item = backend.data.getAsJsonArray("calendar").get(slot).getAsJsonObject();
        ReserveActivity reserve = Robolectric.buildActivity(ReserveActivity.class,
                new Intent().putExtra("item", new Gson().fromJson(item, Calendars.class))).setup().get();
        waitFor(() -> reserve.scheduleUID.length() > 0);
        return reserve;
    }

    @Test
    public void aSlotShowsItsFreePlacesAndTheBookButton() {
        ReserveActivity reserve = open(0);
        assertEquals("CrossFit", reserve.lbl_next_booking.getText().toString());
        assertTrue(reserve.lbl_next_booking_date.getText().toString().endsWith(" 15/01 18:00-19:00"));
        assertEquals("Γιώργος Νικολάου", reserve.lbl_next_booking_trainer.getText().toString());
        assertEquals("3 διαθέσιμες θέσεις!", reserve.lbl_next_booking_code.getText().toString());
        assertEquals(View.VISIBLE, reserve.bookbtn.getVisibility());
    }

    @Test
    public void bookingSetsTheReminderAndOpensTheConfirmation() {
        // Uses slot 2; slot 1 is the full slot used in the refusal test.
        ReserveActivity reserve = open(2);
        reserve.bookbtn.performClick();
        confirmDialog();
        waitFor(reserve::isFinishing);
        BookingActivity booking = next(reserve, BookingActivity.class);
        assertTrue(booking.getIntent().getBooleanExtra("fromaction", false));
        // backend.json holds one booking, as the full-slot test shows, so the new booking is entry
        // 1.
        JsonObject stored = backend.data.getAsJsonArray("bookings").get(1).getAsJsonObject();
        assertEquals(stored.get("RESERVATIONUID").getAsString(), booking.getIntent().getStringExtra("reservationuid"));
        // The stub raises TotalReserved by one on success, so 5 is one above the slot's count
        // before booking.
        assertEquals(5, backend.data.getAsJsonArray("calendar").get(2).getAsJsonObject().get("TotalReserved").getAsInt());
        // Slot 2 starts at 19:00 on 17/01, so a reminder 30 minutes earlier falls at 18:30.
        long reminder = UtilitiesWorx.getDateStringToDate("2030-01-17T18:30", "yyyy-MM-dd'T'HH:mm").getTime();
        assertEquals(reminder, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aFullSlotIsRefusedWithTheServersMessage() {
        ReserveActivity reserve = open(1);
        // Called directly, without the button and its dialog. The stub answers 409 because slot
        // 1's TotalReserved has reached its TotalCapacity.
        reserve.createBooking();
        assertEquals("Το τμήμα είναι πλήρες.", snackbar(reserve));
        // The count stays at the one booking from backend.json.
        assertEquals(1, backend.data.getAsJsonArray("bookings").size());
    }

    @Test
    public void theReminderAlarmPostsTheNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets a trigger time of 1000 ms and id 7; the same id is used below to look up the posted
        // notification.
        ReserveActivity.scheduleNotification(context, 1000L, "18:00 CrossFit 15/01", "Save energy, it's training time!", "", 7);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Fires the alarm's PendingIntent by hand, then idles the main looper so that its receiver
        // runs and posts the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("18:00 CrossFit 15/01", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification is expected to open MainActivity.
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
