/*
 * Sets up each Robolectric test of the app's screens against a fresh StubBackend. Before each test
 * it starts the server on a free local port and writes the server's address to the default shared
 * preferences under "backendUrl". After each test it stops the app's request queue and then the
 * server. Subclasses call logIn to store a session, home to reach a loaded MainActivity, and the
 * static helpers to advance the main looper, follow started activities and read dialogs and
 * snackbars. Each test builds its own backend, so changes a test makes to backend.data do not
 * reach the next test.
 */
package gr.valrorio.crossgenerarion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StubBackend;
import gr.valrorio.crossgenerarion.Rest.AppController;

/** Starts the stub backend for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Built anew before every test. Tests change its in-memory data to set up a case and read that
     * data back to check what the app sent.
     */
    StubBackend backend;
    SharedPreferences pref;

    @Before
    public void startBackend() throws Exception {
        backend = new StubBackend();
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the URL is in place before the test starts any
        // activity.
        pref.edit().putString("backendUrl", backend.url()).commit();
    }

    @After
    public void stopBackend() {
        // AppController hands out the queue through getInstance, so the queue outlives the test's
        // activities. It is stopped here, before the server closes.
        AppController.getInstance().getRequestQueue().stop();
        backend.stop();
    }

    /**
     * Writes a stored session straight to the preferences: isLogged 1 and the customer's uid,
     * names and username. No login call goes to the backend.
     */
    void logIn() {
        pref.edit().putInt("isLogged", 1).putString("appUserUID", "c-1001").putString("appUserFName", "Μαρία")
                .putString("appUserLName", "Παπαδοπούλου").putString("appUserUsername", "maria").commit();
    }

    MainActivity home() {
        logIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A non-empty membership title is taken as the sign that the home screen has received the
        // backend's answer.
        waitFor(() -> main.lbl_syndomi_title.length() > 0);
        return main;
    }

    /** Runs the main looper until cond holds, for at most 10 s. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            // Each round advances the main looper by 100 ms of virtual time so that posted and
            // delayed tasks run. It then sleeps 10 ms of real time so the server and network
            // threads can answer. The 10 s limit is measured in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity that from started, of class cls, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the started activity is of another class. If nothing was started, the
        // intent is null and this line throws.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void confirmDialog() {
        // Presses the positive button of the most recently shown alert dialog. It throws if no
        // dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, so callers can poll it with waitFor.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /** Waits for the activity's snackbar and gives its text. */
    static String snackbar(Activity activity) {
        // snackbar_text is the design support library's id for the snackbar's message view, so the
        // wait ends once a snackbar is attached to the activity's views.
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }
}
