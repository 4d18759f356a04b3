/*
 * Shows one reservation, either as a post-booking confirmation or as a details screen, and lets
 * the user cancel it or check in and out. onCreate reads reservationuid and fromaction from the
 * intent and picks the layout variant. If the stored login flag is nonzero it calls fetchData,
 * whose Volley response fills items and hands the first booking to getdetails. getdetails renders
 * that booking, copies its uid and code into fields, prepares the reminder values and draws the QR
 * code. cancelBooking and checkBooking send signed SpotableUpdateReservation requests that read
 * those fields, so they depend on a completed fetch; on success both broadcast
 * "ReserveNotification" within the app.
 */
package gr.valrorio.crossgenerarion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.appevents.internal.AppEventUtility;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import gr.valrorio.crossgenerarion.Models.Booking;
import gr.valrorio.crossgenerarion.Rest.AppController;
import gr.valrorio.crossgenerarion.Rest.CustomRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingActivity extends AppCompatActivity {

    /**
     * Holds this Activity so the anonymous listeners and callbacks below can reach it as a dialog
     * context and for resources, where a bare this would mean the listener.
     */
    Activity activity;
    TextView lbl_next_booking, lbl_next_booking_msg, lbl_next_booking_code, lbl_next_booking_date,
            lbl_next_booking_date_confirmed, lbl_next_booking_trainer, head_title, noresults;
    LinearLayout linear_2, layout_actions;
    /**
     * Reminder time in epoch millis, thirty minutes before the class starts, set in getdetails and
     * read by cancelBooking; it starts at 0 and keeps its last value if parsing fails.
     */
    long notification_millis;
    ImageView topImageView, img_qrcode;
    /**
     * reservationuid starts as the intent extra and is replaced by the server's value in
     * getdetails; booking_code stays empty until then, so a dialog opened before the fetch
     * completes shows no code.
     */
    String customeruid = "", booking_code = "", reservationuid = "", bookingdate = "", title_action = "", notification_title = "", notification_txt = "";
    String title;
    Button cancelbtn, inbtn, outbtn, closebtn;
    protected Context mContext;
    /**
     * Bookings parsed from the latest fetch; the list is cleared before each request and only
     * index 0 is displayed.
     */
    ArrayList<Booking> items;
    RelativeLayout rview;
    SharedPreferences pref;
    /**
     * Copied from preferences only when the stored flag is nonzero.
     */
    Integer isLogged;
    private View mProgressView;
    /**
     * Start of the reservation; it is the creation time until getdetails parses the real start.
     */
    Date class_starting;
    /**
     * True when the screen was opened straight after a booking action, which selects the
     * confirmation layout.
     */
    Boolean fromaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        // The progress view is looked up before any request, because showProgress runs from the
        // network callbacks.
        mProgressView = findViewById(R.id.login_progress);
        rview = findViewById(R.id.rview);
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        activity = this;

        // The application context outlives this screen and is used for the network check and
        // LocalBroadcastManager.
        mContext = getApplicationContext();

        fromaction=false;

        layout_actions = findViewById(R.id.layout_actions);
        lbl_next_booking_msg = findViewById(R.id.lbl_name);

        lbl_next_booking = findViewById(R.id.lbl_syndomi_title);
        lbl_next_booking_code = findViewById(R.id.lbl_gym);
        lbl_next_booking_date = findViewById(R.id.lbl_syndromi_isxis);
        lbl_next_booking_trainer = findViewById(R.id.lbl_syndromi_duration);

        lbl_next_booking_date_confirmed = findViewById(R.id.lbl_next_booking_date_confirmed);
        head_title = findViewById(R.id.head_title);

        linear_2 = findViewById(R.id.linear_2);


        cancelbtn = findViewById(R.id.cancelbtn);
        inbtn = findViewById(R.id.inbtn);
        outbtn = findViewById(R.id.outbtn);
        img_qrcode = findViewById(R.id.img_qrcode);
        topImageView = findViewById(R.id.topImageView);


        items = new ArrayList<Booking>();
        class_starting = new Date();

        Intent intent = getIntent();
        // A missing extra yields null here, and that null is what goes into the reservationuid
        // request parameter.
        reservationuid = intent.getStringExtra("reservationuid");
        fromaction = intent.getBooleanExtra("fromaction",false);

        // Confirmation mode hides the header, booking date, check-in/out row and cancel button,
        // and shows a message with the confirm image instead.
        if(fromaction){
            head_title.setVisibility(View.GONE);
            lbl_next_booking_date_confirmed.setVisibility(View.GONE);
            layout_actions.setVisibility(View.GONE);
            cancelbtn.setVisibility(View.GONE);
            lbl_next_booking_msg.setText("Επιβεβαίωση Κράτησης");
            topImageView.setImageResource(R.drawable.confirm);

            // Slides the top image from 460 pixels above its place down into position over 500 ms;
            // fillAfter keeps it at the end position once the animation stops.
            TranslateAnimation slide = new TranslateAnimation(0, 0, -460, 0);
            slide.setDuration(500);
            slide.setRepeatCount(0);
            slide.setRepeatMode(Animation.REVERSE);
            slide.getStartOffset();
            slide.setStartTime(100);
            slide.setFillAfter(true);

            topImageView.startAnimation(slide);

            // After a 500 ms delay the QR image bounces once for 500 ms, so the bounce starts
            // roughly as the slide finishes.
            YoYo.with(Techniques.Bounce)
                    .delay(500)
                    .duration(500)
                    .repeat(0)
                    .playOn(findViewById(R.id.img_qrcode));
        }else{
            // Details mode shows the header, booking date, actions row and cancel button, and
            // hides the confirmation message.
            head_title.setVisibility(View.VISIBLE);
            head_title.setText("Λεπτομέρειες Κράτησης");
            lbl_next_booking_date_confirmed.setVisibility(View.VISIBLE);
            layout_actions.setVisibility(View.VISIBLE);
            cancelbtn.setVisibility(View.VISIBLE);
            lbl_next_booking_msg.setVisibility(View.GONE);
            topImageView.setImageResource(R.drawable.exercise_1);
        }

        // Cancelling needs a second confirmation: only the positive button calls cancelBooking,
        // and the message embeds booking_code as it is when the button is tapped.
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                builder.setTitle("Ακύρωση Κράτησης")
                        .setMessage("Είστε σίγουροι για την ακύρωση της κράτησης με κωδικό " + booking_code + ";")
                        .setCancelable(true)
                        .setPositiveButton("ΕΠΙΒΕΒΑΙΩΣΗ",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        cancelBooking();
                                    }
                                });
                builder.setNegativeButton("Άκυρο",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // Nothing is fetched when the login flag is 0, so the screen keeps its layout defaults.
        // The uid read here defaults to "0", but the request builders read the preference again
        // with "" as the default.
        if (pref.getInt("isLogged", 0) != 0) {
            isLogged = pref.getInt("isLogged",0);
            customeruid = pref.getString("appUserUID", "0");
            System.out.println("isLogged:------" + isLogged);
            fetchData();
        }

    }

    /**
     * Has the signature of an XML onClick handler. The view's tag decides the mode: "2" selects
     * Check Out, and any other tag selects Check In. title_action goes into a field so the
     * response handlers in checkBooking can build their messages from it, and the raw tag is sent
     * to the server unchanged as the mode.
     */
    public void checkAction(View v) {
        // the button tag carries the mode: "2" means check-out
        String mode = v.getTag().toString();

        title_action = "Check In";
        if(mode.equals("2")){
            title_action = "Check Out";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle(title_action)
                .setMessage("Πρόκειται να κάνετε "+title_action+" για την κράτηση με κωδικό " + booking_code + ".Είστε σίγουροι;")
                .setCancelable(true)
                .setPositiveButton("ΕΠΙΒΕΒΑΙΩΣΗ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // mode is captured by the dialog listener, so the value
                                // checkBooking sends is the tag read when the button was pressed.
                                checkBooking(mode);
                            }
                        });
        builder.setNegativeButton("Άκυρο",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    /**
     * Checks connectivity first and alerts without sending anything when it is missing. Otherwise
     * it shows the progress view, clears items and queues a GET to SpotableGetBookings. A "200"
     * StatusCode leads to parsing and getdetails. Any other status only hides the progress view,
     * and exceptions from parsing or getdetails are caught and logged.
     */
    public void fetchData() {

        if (!UtilitiesWorx.haveNetworkConnection(activity, mContext)) {

            UtilitiesWorx.Alerting("Σφάλμα Internet :(",
                    "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.",
                    activity);

        } else {

            System.out.println("onStart");
            showProgress(true);

            // Clearing first stops a refetch after check-in from appending the new booking behind
            // the old one, which would leave stale data at index 0.
            items.clear();

            Map<String, String> params = new HashMap<String, String>();

            params.put("reservationuid", reservationuid);
            params.put("customeruid", pref.getString("appUserUID", ""));
            params.put("loginmodule", "spotable");

            // The device's ANDROID_ID is sent as its identifier alongside the platform name.
            params.put("deviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("platform", "Android");
            params.put("apitoken", "YOUR_API_TOKEN");

            String url = "https://www.backend.example/api/api/SpotableGetBookings";

            CustomRequest jsonReq = new CustomRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        // Progress is hidden before parsing, and again in the catch block, so the
                        // spinner clears whichever path the response takes.
                        showProgress(false);

                        // StatusCode is compared as a string; getString throws JSONException when
                        // StatusCode or msg is absent, which lands in the catch below.
                        String status = response.getString("StatusCode");
                        String msg = response.getString("msg");
                        Log.d("page", "showing length: " + response.length());
                        Log.d("page", "showing results: " + response);

                        if (status.equals("200")) {

                            JSONArray arr = response.getJSONArray("spotablebookings");

                            if (arr != null) {

                                // Each array element is turned back into JSON text and mapped by
                                // Gson onto Booking, one new Gson per element.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = (JSONObject) arr.get(i);
                                    Booking booking = new Gson().fromJson(String.valueOf(obj), Booking.class);
                                    items.add(booking);
                                }

                            }

                            if (items.size() > 0) {

                                // getdetails reads items.get(0), so it is called only after the
                                // emptiness check.
                                getdetails();

                            } else {

                                UtilitiesWorx.Alerting("Σφάλμα", "Δεν βρέθηκαν δεδομένα.", activity);

                            }

                        }


                    } catch (Exception e) {

                        showProgress(false);

                        e.printStackTrace();
                        Log.d("page", "exception ");

                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed fetch hides the spinner and logs the error; unlike the update calls
                    // it shows the user no message.
                    showProgress(false);
                    VolleyLog.d("Error: " + error.getMessage());

                    NetworkResponse response = error.networkResponse;

                    if (response != null && response.statusCode != 401) {
                        int statusCode = response.statusCode;
                    }


                }
            }) {

                // Overrides the Volley body-parameter hook with an empty map; the values built
                // above go to CustomRequest through its constructor.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

            };

            // Adding request to request queue
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the shared AppController queue under the tag json_req with a 10000 ms
            // timeout and Volley's default of one retry and backoff multiplier 1; Volley then
            // delivers the listeners on the main thread, where touching views is allowed.
            AppController.getInstance().addToRequestQueue(jsonReq, "json_req");

        }

    }

    /**
     * Requires a non-empty items list, otherwise get(0) throws IndexOutOfBoundsException;
     * fetchData checks this before calling. It formats the booking, stores the fields the cancel
     * and check calls read, and restyles the two status buttons.
     */
    public void getdetails() throws WriterException {

        Booking item = items.get(0);

        // The same start string is formatted four ways: day/month, weekday name, and start and end
        // times. For example a start ending in T18:30:00 and an end ending in T19:30:00 show as
        // 18:30-19:30.
        String reservationDate = UtilitiesWorx.getStringDatetoDateString(item.getReservationStarts(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM");
        String weekday = UtilitiesWorx.getStringDatetoDateString(item.getReservationStarts(), "yyyy-MM-dd'T'HH:mm:ss", "EEEE");
        String timeBeginning = UtilitiesWorx.getStringDatetoDateString(item.getReservationStarts(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");
        String timeEnding = UtilitiesWorx.getStringDatetoDateString(item.getReservationEnds(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");

        // The first 16 characters keep the date and time down to minutes (4+1+2+1+2 for the date,
        // then T, then 2+1+2), which matches the pattern used for class_starting below. A string
        // shorter than 16 characters throws here.
        String reservationDateTimeFromUTC = item.getReservationStarts().substring(0,16);

        // DateIn carries milliseconds, so it needs the .SSS pattern; it is shown as day-month-year
        // and hour:minute.
        String bookingdate = UtilitiesWorx.getStringDatetoDateString(item.getDateIn(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "dd-MM-yyyy HH:mm");


        lbl_next_booking.setText(item.getServiceName());
        lbl_next_booking_date.setText(weekday + " " + reservationDate + " " + timeBeginning + "-" + timeEnding);

        lbl_next_booking_trainer.setText(item.getStaffName());

        lbl_next_booking_date_confirmed.setText("Ημ/νια που κάνατε την κράτηση: " + bookingdate);

        // From here on, cancel and check requests use the server's uid and code rather than the
        // intent extra.
        reservationuid = item.getRESERVATIONUID();
        booking_code = item.getReservationCode();

        // The trainer row is shown only when the staff name is non-null and non-empty.
        if (item.getStaffName() != null && !item.getStaffName().equals("")) {
            linear_2.setVisibility(View.VISIBLE);
        } else {
            linear_2.setVisibility(View.GONE);
        }

        // Title and text go into fields so cancelBooking can pass the exact values used for the
        // reminder to cancelNotification.
        notification_title = reservationDate + " " + item.getServiceName();
        notification_txt = "Υπενθύμιση κράτησης σήμερα " + weekday + " " + reservationDate + " και ώρα "+ timeBeginning;

        // Parsed from the minute-precision prefix, so any seconds in the server value are dropped
        // before the offset is applied.
        class_starting = UtilitiesWorx.getDateStringToDate(reservationDateTimeFromUTC, "yyyy-MM-dd'T'HH:mm");
        try {
            // reminder 30 minutes before the class starts
            notification_millis = UtilitiesWorx.getDateInMillis(class_starting, -30);
        } catch (ParseException e) {
            // On a ParseException notification_millis keeps its previous value, which is 0 on the
            // first render.
            e.printStackTrace();
        }

        // The 200x200 encode works as a check; only when it yields a bitmap is the code encoded
        // again at 400x400 and shown. A null result leaves the previous image in place.
        Bitmap bitmap = encodeAsBitmap(booking_code, 200, 200);
        if (bitmap != null) {
            bitmap = encodeAsBitmap(booking_code, 400, 400);
            img_qrcode.setImageBitmap(bitmap);
        }
        // The plain code text is set whether or not a QR image could be built.
        lbl_next_booking_code.setText(booking_code);

        // Null counts as not checked in; otherwise the boxed Integer is unboxed and compared with
        // 1. The cast requires shape_radius to inflate to a GradientDrawable, or it throws
        // ClassCastException.
        if (item.getIsCheckIn() != null && item.getIsCheckIn() == 1) {
            inbtn.setText("✔ C\u0397ECKED IN");
            inbtn.setBackgroundResource(R.drawable.shape_radius);
            GradientDrawable bgShape = (GradientDrawable)inbtn.getBackground();
            bgShape.setColor(activity.getResources().getColor(R.color.itw_red));
        } else {
            inbtn.setText("C\u0397ECK IN");
            inbtn.setBackgroundResource(R.drawable.shape_radius);
            GradientDrawable bgShape = (GradientDrawable)inbtn.getBackground();
            bgShape.setColor(activity.getResources().getColor(R.color.button_gray));
        }

        // Same rule for check-out, on the right-rounded shape, with itw_green2 for done and gray
        // otherwise.
        if (item.getIsCheckOut() != null && item.getIsCheckOut() == 1) {
            outbtn.setText("✔ C\u0397ECKED OUT");
            outbtn.setBackgroundResource(R.drawable.shape_radius_rights);
            GradientDrawable bgShape = (GradientDrawable)outbtn.getBackground();
            bgShape.setColor(activity.getResources().getColor(R.color.itw_green2));
        } else {
            outbtn.setText("C\u0397ECK OUT");
            outbtn.setBackgroundResource(R.drawable.shape_radius_rights);
            GradientDrawable bgShape = (GradientDrawable)outbtn.getBackground();
            bgShape.setColor(activity.getResources().getColor(R.color.button_gray));

        }

    }

    /**
     * Sends mode "3" with a hashed transaction token. On a "200" status it broadcasts the uid,
     * cancels the reminder using the stored millis as the time and, cast to int, as the id, shows
     * a notice and closes the screen after 3.5 seconds. Any other status shows the server's msg,
     * and a network error shows a retry prompt.
     */
    public void cancelBooking() {

        if (!UtilitiesWorx.haveNetworkConnection(activity, mContext)) {

            UtilitiesWorx.Alerting("Σφάλμα Internet :(",
                    "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.",
                    activity);

        } else {

            System.out.println("onStart");
            showProgress(true);

            Map<String, String> params = new HashMap<String, String>();

            params.put("apitoken", "YOUR_API_TOKEN");

            params.put("customeruid", pref.getString("appUserUID", ""));

            params.put("reservationuid", reservationuid);
            // The timestamp is taken once, so the hashed token and the transaction_tm parameter
            // always carry the same string even across a second boundary.
            String transaction_tm = generate_trans_time();
            params.put("transaction_tkn", generate_trans_token(transaction_tm));
            params.put("transaction_tm", transaction_tm);
            params.put("mode", "3"); // cancellation

            String url = "https://www.backend.example/api/api/SpotableUpdateReservation";

            CustomRequest jsonReq = new CustomRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        showProgress(false);

                        String status = response.getString("StatusCode");
                        String msg = response.getString("msg");
                        Log.d("page", "showing length: " + response.length());
                        Log.d("page", "showing results: " + response);

                        if (status.equals("200")) {

                            Log.d("sender", "ReserveNotification >> Broadcasting message");
                            Intent intent = new Intent("ReserveNotification");
                            intent.putExtra("index", reservationuid);
                            // LocalBroadcastManager delivers only inside this process, to
                            // receivers registered for the "ReserveNotification" action, with the
                            // reservation uid under "index".
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                            // cancel notification
                            ReserveActivity.cancelNotification(mContext, notification_millis, notification_title, notification_txt, "", (int) notification_millis);

                            String message = "H κράτηση σας " + booking_code + " εχει ακυρωθεί.";

                            UtilitiesWorx.snackEm(message, "Info", 0, rview, activity);

                            // close the screen after a short delay
                            Handler handler = new Handler();
                            // The Handler is created inside a main-thread callback, so the delayed
                            // closeactivity runs on the main thread; the 3500 ms pause leaves time
                            // to read the notice.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeactivity();
                                }
                            }, 3500);

                        } else {

                            // The server's msg text is shown to the user unchanged.
                            UtilitiesWorx.snackEm(msg, "Attention", 0, rview, activity);

                        }


                    } catch (Exception e) {

                        showProgress(false);

                        e.printStackTrace();
                        Log.d("page", "exception ");

                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    showProgress(false);
                    VolleyLog.d("Error: " + error.getMessage());
                    // A network or HTTP error leaves the reservation as it was, so the message
                    // invites another try.
                    UtilitiesWorx.snackEm("Η κράτηση σας " + booking_code + " δεν ακυρώθηκε. Δοκιμάστε ξανά.", "Attention", 0, rview, activity);

                    NetworkResponse response = error.networkResponse;

                    if (response != null && response.statusCode != 401) {
                        int statusCode = response.statusCode;
                    }


                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }

            };

            // Adding request to request queue
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonReq, "json_req");

        }

    }

    /**
     * Sends the tag-derived mode, with the same token scheme as cancelBooking. On success it
     * broadcasts the uid and shows a success notice built from title_action, then refetches.
     */
    public void checkBooking(String mode) {

        if (!UtilitiesWorx.haveNetworkConnection(activity, mContext)) {

            UtilitiesWorx.Alerting("Σφάλμα Internet :(",
                    "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.",
                    activity);

        } else {

            System.out.println("onStart");
            showProgress(true);

            Map<String, String> params = new HashMap<String, String>();

            params.put("apitoken", "YOUR_API_TOKEN");

            params.put("customeruid", pref.getString("appUserUID", ""));

            params.put("reservationuid", reservationuid);
            String transaction_tm = generate_trans_time();
            params.put("transaction_tkn", generate_trans_token(transaction_tm));
            params.put("transaction_tm", transaction_tm);
            params.put("mode", mode); // 1 - checkin, 2 - checkout

            String url = "https://www.backend.example/api/api/SpotableUpdateReservation";

            CustomRequest jsonReq = new CustomRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        showProgress(false);

                        String status = response.getString("StatusCode");
                        String msg = response.getString("msg");
                        Log.d("page", "showing length: " + response.length());
                        Log.d("page", "showing results: " + response);

                        if (status.equals("200")) {

                            Log.d("sender", "ReserveNotification >> Broadcasting message");
                            Intent intent = new Intent("ReserveNotification");
                            intent.putExtra("index", reservationuid);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                            String message = "To " + title_action + " σας " + booking_code + " έγινε με επιτυχία!";

                            UtilitiesWorx.snackEm(message, "Success", 0, rview, activity);

                            // Refetching clears items and reruns getdetails, which relabels and
                            // recolors the check-in and check-out buttons to match the server's
                            // new state.
                            fetchData();

                        } else {

                            UtilitiesWorx.snackEm(msg, "Attention", 0, rview, activity);

                        }


                    } catch (Exception e) {

                        showProgress(false);

                        e.printStackTrace();
                        Log.d("page", "exception ");

                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    showProgress(false);
                    VolleyLog.d("Error: " + error.getMessage());
                    // title_action is read when the error arrives, so it names the action chosen
                    // in the last checkAction dialog.
                    UtilitiesWorx.snackEm("Το " + title_action + " σας " + booking_code + " δεν έγινε. Δοκιμάστε ξανά.", "Attention", 0, rview, activity);

                    NetworkResponse response = error.networkResponse;

                    if (response != null && response.statusCode != 401) {
                        int statusCode = response.statusCode;
                    }


                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }

            };

            // Adding request to request queue
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonReq, "json_req");

        }

    }

    /**
     * On API 13 and above it sets visibility at once, fades alpha to 1 or 0 over the platform's
     * short animation time, and sets visibility again when the fade ends. Older versions only
     * toggle visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds a QR bitmap of the requested size from str. Set modules become the black color
     * resource and unset ones become itw_white. Any exception is logged and null is returned,
     * which getdetails treats as "no image".
     */
    Bitmap encodeAsBitmap(String str, Integer width, Integer height) throws WriterException {

        try {
            // Null hints leave error correction and margin at the writer's defaults.
            BitMatrix result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, width, height, null);
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Pixels are stored row by row: index = y * w + x, so at w = 400 the module at x =
                // 3, y = 2 lands in slot 803.
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? activity.getResources().getColor(R.color.black) : activity.getResources().getColor(R.color.itw_white);
                }
            }

            // ARGB_8888 gives each pixel four bytes, so a 400x400 code takes about 640 KB.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
            return bitmap;

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats the current moment in UTC with unpadded fields, so 09:05:07 ends the string as
     * "9-5-7". The exact string matters because it is hashed into the token and also sent as
     * transaction_tm.
     */
    public String generate_trans_time() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d-H-m-s");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Returns the lowercase hex SHA-1 of customer uid, then timestamp, then salt, joined in that
     * order; a 20-byte digest gives 40 characters. It also overwrites the customeruid field with
     * the preference value, "" when it is absent.
     */
    public String generate_trans_token(String transaction_tm) {

        String token = "";

        customeruid = pref.getString("appUserUID", "");

        // The hash covers the same transaction_tm that is sent with it.
        token = customeruid + transaction_tm + "YOUR_TOKEN_SALT";

        token = sha1Hash(token);

        token = token.toLowerCase();

        return token;
    }

    /**
     * SHA-1 and UTF-8 must exist on every Java platform, so the catch branches, the only way this
     * returns null, are not expected to run.
     */
    String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Hashing UTF-8 bytes keeps the digest the same for non-ASCII uids on every device
            // default charset.
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            // The caller lowercases the result, so the token's case does not depend on this
            // helper's hex output.
            hash = AppEventUtility.bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Back goes through closeactivity, so leaving by the back key returns RESULT_OK and uses the
     * same slide transition.
     */
    @Override
    public void onBackPressed() {
        closeactivity();
    }

    /**
     * The result is set before finish so the caller receives it; overridePendingTransition is
     * called right after finish so the slide animations apply to this exit.
     */
    public void closeactivity() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
