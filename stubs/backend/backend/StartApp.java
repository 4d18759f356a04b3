/*
 * Stand-in for the phone that hosts the app: starts the stub backend, points the app at it,
 * launches the launcher activity under Robolectric as on a fresh install, logs in with the stub's
 * customer the way a user types it, and prints what the home screen then shows.
 * Run it with the README's start command; `mvn test` leaves it out.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gr.valrorio.crossgenerarion.R;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubBackend backend = new StubBackend();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backendUrl", backend.url()).commit();

        Activity launched = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = open(shadowOf(launched).getNextStartedActivity());
        System.out.println("Screen: " + login.getClass().getSimpleName());
        JsonObject customer = backend.data.getAsJsonArray("customers").get(0).getAsJsonObject();
        ((EditText) login.findViewById(R.id.txt_username)).setText(customer.get("Username").getAsString());
        ((EditText) login.findViewById(R.id.txt_password)).setText(customer.get("Password").getAsString());
        login.findViewById(R.id.loginbtn).performClick();
        waitFor(login::isFinishing);

        Activity home = open(shadowOf(login).getNextStartedActivity());
        TextView membership = home.findViewById(R.id.lbl_syndomi_title);
        waitFor(() -> membership.length() > 0);
        System.out.println("Screen: " + home.getClass().getSimpleName());
        for (int id : new int[] {R.id.lbl_name, R.id.lbl_syndomi_title, R.id.lbl_syndromi_isxis,
                R.id.lbl_next_booking, R.id.lbl_next_booking_date, R.id.lbl_news, R.id.lbl_news_date}) {
            System.out.println("  " + ((TextView) home.findViewById(id)).getText());
        }
        backend.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the app run, as a phone would, until cond holds or 10 s have passed. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
