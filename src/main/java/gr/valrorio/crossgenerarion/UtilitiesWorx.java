package gr.valrorio.crossgenerarion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers the screens share: the network check, alerts, snackbars and date conversions.
 */
public class UtilitiesWorx {

    public static boolean haveNetworkConnection(Activity activity, Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void Alerting(String title, String message, Activity activity) {
        new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shows message on view. type names the kind of message; duration is a Snackbar length, 0 being LENGTH_LONG.
     */
    public static void snackEm(String message, String type, int duration, View view, Activity activity) {
        Snackbar.make(view, message, duration).show();
    }

    /**
     * Re-formats a date string; an unparsable one gives "".
     */
    public static String getStringDatetoDateString(String date, String fromFormat, String toFormat) {
        Date parsed = getDateStringToDate(date, fromFormat);
        return parsed == null ? "" : new SimpleDateFormat(toFormat).format(parsed);
    }

    /**
     * Parses date with format; null when it can't.
     */
    public static Date getDateStringToDate(String date, String format) {
        try {
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long getDateInMillis(Date date, int minutes) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis();
    }
}
