/*
 * Tests MainActivity, the home screen, against the stub backend. The cases are: redirect to login
 * when no session is stored, filling membership, next booking and news from the backend, having no
 * membership, the refresh button, sending the push token, the no-network alert, and opening other
 * screens from the home rows. Most tests go through home(), which logs in and waits until the
 * membership title is filled. They then change backend.data and trigger a reload to see whether
 * the change reaches the screen.
 */
package gr.valrorio.crossgenerarion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void loggedOutClearsTheSessionAndOpensLogin() {
        // A stored uid with isLogged 0 is expected to make the screen clear the uid, keep isLogged
        // at 0, and finish in favour of LoginActivity.
        pref.edit().putString("appUserUID", "c-1001").putInt("isLogged", 0).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.isFinishing());
        assertNull(pref.getString("appUserUID", null));
        assertEquals(0, pref.getInt("isLogged", -1));
        next(main, LoginActivity.class);
    }

    @Test
    public void homeScreenIsFilledFromTheBackend() {
        MainActivity main = home();
        assertEquals("Μαρία Παπαδοπούλου", main.lbl_name.getText().toString());
        assertEquals("Ετήσια Συνδρομή", main.lbl_syndomi_title.getText().toString());
        assertEquals("Ισχύς έως 30-06-2031", main.lbl_syndromi_isxis.getText().toString());
        assertNotNull(main.img_qrcode.getDrawable());
        assertEquals("CrossFit", main.lbl_next_booking.getText().toString());
        assertTrue(main.lbl_next_booking_date.getText().toString().endsWith(" 15/01 18:00-19:00"));
        assertEquals("Ωράριο εορτών", main.lbl_news.getText().toString());
        assertEquals("Ημ/νία: 10/12/2026", main.lbl_news_date.getText().toString());
        // the news image arrives from the backend in place of the cross placeholder
        waitFor(() -> shadowOf(main.lbl_news_small_img.getDrawable()).getCreatedFromResId() != R.drawable.cross);
        // The home screen stores the membership uid and the membership data for other screens.
        // ReserveActivityTest writes the same membershipUID by hand.
        assertEquals("m-501", pref.getString("membershipUID", ""));
        assertTrue(pref.getString("spotablemembership", "").contains("Ετήσια Συνδρομή"));
    }

    @Test
    public void withoutMembershipTheQrCodeIsHidden() {
        // Replacing the table with an empty array means the stub's select finds nothing, so
        // spotablememberships comes back empty.
        backend.data.add("memberships", new JsonArray());
        MainActivity main = home();
        assertEquals("Δεν υπάρχει ενεργή συνδρομή", main.lbl_syndomi_title.getText().toString());
        assertEquals(View.INVISIBLE, main.img_qrcode.getVisibility());
        // Called directly with a null view. Without a membership it must start no screen.
        main.goMembership(null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refreshReloadsWithTheSpin() {
        MainActivity main = home();
        // The change is made after the first load, so seeing Boxing proves that the refresh
        // fetched again.
        backend.data.getAsJsonArray("bookings").get(0).getAsJsonObject().addProperty("ServiceName", "Boxing");
        main.btn_refresh.performClick();
        // The spin animation is checked right after the click, before the looper runs.
        assertNotNull(main.btn_refresh.getAnimation());
        waitFor(() -> main.lbl_next_booking.getText().toString().equals("Boxing"));
    }

    @Test
    public void pushTokenIsSentOnceWhileUnchanged() {
        MainActivity main = home();
        JsonObject tokens = backend.data.getAsJsonObject("pushtokens");
        // hasDeviceToken marks the token as sent. The stub keeps one entry per deviceID in
        // pushtokens, so one send gives a size of 1.
        waitFor(() -> pref.getBoolean("hasDeviceToken", false));
        assertEquals(1, tokens.size());
        // The stub's token table is emptied before the refresh. If it is still empty after the
        // refresh ends (isRotating false), the unchanged token was not sent again.
        tokens.remove(tokens.keySet().iterator().next());
        main.goRefresh(null);
        waitFor(() -> !main.isRotating);
        assertEquals(0, tokens.size());
    }

    @Test
    public void withoutNetworkTheAlertShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. The alert is expected straight
        // after setup, with no waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Σφάλμα Internet :(", alertTitle());
        ((View) main.lbl_syndomi_title.getParent()).performClick();
        // Tapping the membership row while offline must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rowsOpenTheirScreensAndAResultReloads() {
        MainActivity main = home();
        ((View) main.lbl_next_booking.getParent()).performClick();
        BookingActivity booking = next(main, BookingActivity.class);
        assertEquals("r-9001", booking.getIntent().getStringExtra("reservationuid"));
        // news[1] is the item the home screen shows, because the stub sends news sorted by Datein,
        // newest first. The change is made before the result is delivered, so only a reload after
        // the result can show it.
        backend.data.getAsJsonArray("news").get(1).getAsJsonObject().addProperty("NameEl", "Νέα ώρα");
        // The booking's own intent is passed back as the request. RESULT_OK should make the home
        // screen reload rather than finish.
        shadowOf(main).receiveResult(booking.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> main.lbl_news.getText().toString().equals("Νέα ώρα"));
        assertFalse(main.isFinishing());
    }
}
