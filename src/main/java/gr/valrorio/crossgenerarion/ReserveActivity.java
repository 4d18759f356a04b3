/*
 * Shows one class slot passed in by the calling screen, lets a logged-in user book it, and
 * schedules a reminder alarm for it. onCreate reads the "item" extra and the login preferences,
 * then fetchData asks the calendar endpoint for that slot. The first returned entry goes to
 * getdetails, which fills the labels, stores scheduleUID, bookingdate and the notification fields,
 * and enables the book button. The button's confirm dialog calls createBooking, which sends those
 * stored values with a time-stamped SHA-1 token. On success it broadcasts the reservation id
 * locally, sets an exact alarm and replaces this screen with BookingActivity. scheduleNotification
 * and cancelNotification build matching PendingIntents, so a later cancel finds the same alarm.
 */
package gr.valrorio.crossgenerarion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import com.facebook.appevents.internal.AppEventUtility;
import com.google.gson.Gson;

import gr.valrorio.crossgenerarion.Models.Calendars;
import gr.valrorio.crossgenerarion.Rest.AppController;
import gr.valrorio.crossgenerarion.Rest.CustomRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReserveActivity extends AppCompatActivity {
    Activity activity;
    Button bookbtn;
    Button closebtn;
    private View mProgressView;
    protected Context mContext;
    String booking_code ="";
    /**
     * Starts as the "reservationuid" intent extra. createBooking replaces it with the server's
     * "Reservation" value before broadcasting it and handing it to BookingActivity.
     */
    String reservationuid ="";
    Date class_starting;
    /**
     * Slot received as the "item" extra. fetchData reads its service, schedule and day values, so
     * the extra must be present whenever the user is logged in.
     */
    Calendars item;
    Boolean fromaction;
    String title_action ="";
    String bookingdate ="";
    String scheduleUID ="";
    /**
     * Alarm trigger time in epoch milliseconds, set by getdetails. createBooking also casts it to
     * int for the PendingIntent request code, which keeps only its low 32 bits.
     */
    long notification_millis;
    String notification_title ="";
    String notification_txt ="";
    TextView noresults;
    RelativeLayout rview;
    SharedPreferences pref;
    ImageView img_qrcode;
    TextView lbl_next_booking;
    TextView lbl_next_booking_code;
    TextView lbl_next_booking_date_confirmed;
    TextView lbl_next_booking_trainer;
    TextView lbl_next_booking_date;
    LinearLayout linear_2;
    String title;
    String customeruid = "";
    ImageView topImageView;
    /**
     * Parsed entries of the latest calendar response. fetchData clears it before each request, and
     * getdetails reads only index 0.
     */
    ArrayList<Calendars> items;
    Integer isLogged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        mProgressView = findViewById(R.id.login_progress);
        rview = findViewById(R.id.rview);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        this.activity = this;
        mContext = this.getApplicationContext();
        bookbtn = findViewById(R.id.bookbtn);
        lbl_next_booking = findViewById(R.id.lbl_syndomi_title);
        lbl_next_booking_code = findViewById(R.id.lbl_gym);
        lbl_next_booking_date = findViewById(R.id.lbl_syndromi_isxis);
        lbl_next_booking_trainer = findViewById(R.id.lbl_syndromi_duration);
        linear_2 = findViewById(R.id.linear_2);
        items = new ArrayList<Calendars>();
        class_starting = new Date();
        Intent thisintent = getIntent();
        reservationuid = thisintent.getStringExtra("reservationuid");
        fromaction = thisintent.getBooleanExtra("fromaction", false);
        item = (Calendars) thisintent.getSerializableExtra("item");
        // Data is fetched only for a logged-in user. Otherwise the labels keep their layout
        // defaults, and the book button stays disabled until getdetails fills them.
        bookbtn.setEnabled(false);
        if (pref.getInt("isLogged", 0) != 0) {
            customeruid = pref.getString("appUserUID", "");
            isLogged = pref.getInt("isLogged", 0);
            System.out.println("isLogged:------" + isLogged);
            fetchData();
        }
        bookbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The message quotes the title and date labels, so it shows whatever getdetails
                // last wrote to them.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                builder.setTitle("Kαταχώρηση Κράτησης").setMessage("Είστε σίγουροι για την καταχώρυση της κράτησης για " + lbl_next_booking.getText() + " την "+lbl_next_booking_date.getText()+";")
                        .setCancelable(true).setPositiveButton("ΕΠΙΒΕΒΑΙΩΣΗ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The booking request is sent only from the positive button. Cancel just
                        // dismisses the dialog.
                        createBooking();
                    }
                });
                builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Sends a GET with customer, membership, service, schedule and date values. A body StatusCode
     * of "200" fills items from list_calendar and calls getdetails; any other code shows the
     * server's msg in a snackbar.
     */
    public void fetchData(){
        // Without a connection it shows an alert and returns before the spinner appears, so
        // nothing needs hiding.
        if (!UtilitiesWorx.haveNetworkConnection(activity,mContext)) {
            UtilitiesWorx.Alerting("Σφάλμα Internet :(", "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.", activity);
            return;
        }
        System.out.println("onStart");
        showProgress(true);
        // Cleared here so that items.get(0) in getdetails comes from this response and not an
        // earlier one.
        items.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("customeruid",pref.getString("appUserUID",""));
        params.put("apitoken","YOUR_API_TOKEN");
        params.put("membershipuid",pref.getString("membershipUID",""));
        params.put("serviceuid",item.getServiceUID());
        params.put("scheduleuid",item.getScheduleUID());
        // The same day value that getdetails later copies into bookingdate for createBooking.
        params.put("date",item.getDayInfos2());
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                "https://www.booking-api.example/api/api/SpotableGetCalendar", params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            showProgress(false);
                            String status = response.getString("StatusCode");
                            String msg = response.getString("msg");
                            Log.d("page", "showing length: " + response.length());
                            Log.d("page", "showing results: " + response);
                            // The status is read from the JSON body as a string, separate from the
                            // HTTP code. Bodies without StatusCode or msg throw and end in the
                            // catch below.
                            if (status.equals("200")){
                                JSONArray list = response.getJSONArray("list_calendar");
                                // getJSONArray throws when the key is missing, so a body with no
                                // list lands in the catch rather than skipping this block.
                                if (list !=null){
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject ob = (JSONObject) list.get(i);
                                        // Gson fills the fields of each Calendars object from the
                                        // JSON keys of one list entry.
                                        Calendars model = new Gson().fromJson(String.valueOf(ob),Calendars.class);
                                        items.add(model);
                                    }
                                }
                                // An empty list leaves the labels at their layout defaults and the
                                // book button disabled.
                                if (items.size()>0){
                                    getdetails();
                                }
                            } else {
                                UtilitiesWorx.snackEm(msg,"Attention",0,rview,activity);
                            }
                        } catch (Exception e) {
                            showProgress(false);
                            e.printStackTrace();
                            Log.d("page", "exception ");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fetch failures only hide the spinner and log. Unlike createBooking, no message
                // is shown to the user.
                showProgress(false);
                VolleyLog.d("Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if(response != null && response.statusCode != 401) {
                    switch(response.statusCode){
                        case 400:
                            break;
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Adding request to volley request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each attempt has a 10-second timeout, with Volley's default retry count and backoff.
        // Both requests in this class use the tag json_req.
        AppController.getInstance().addToRequestQueue(jsonReq, "json_req");
    }

    /**
     * Fills the screen from the first fetched slot. For example, total capacity 20 with 7 reserved
     * shows "13 διαθέσιμες θέσεις!", and a class from 18:00 to 19:00 shows the weekday, dd/MM and
     * "18:00-19:00".
     */
    public void getdetails(){
        Calendars item2 = items.get(0);
        // Cutting to 16 characters keeps the text up to the minutes to match the
        // yyyy-MM-dd'T'HH:mm pattern. A string shorter than 16 characters throws, and the caller's
        // catch handles it.
        String startsstr = item2.getStarts().substring(0,16);
        String endstr =  item2.getEnds().substring(0,16);
        String datestr = UtilitiesWorx.getStringDatetoDateString(startsstr,"yyyy-MM-dd'T'HH:mm","dd/MM");
        String day = UtilitiesWorx.getStringDatetoDateString(startsstr,"yyyy-MM-dd'T'HH:mm","EEEE");
        String start_hour =  UtilitiesWorx.getStringDatetoDateString(startsstr,"yyyy-MM-dd'T'HH:mm","HH:mm");
        String end_hour =  UtilitiesWorx.getStringDatetoDateString(endstr,"yyyy-MM-dd'T'HH:mm","HH:mm");
        lbl_next_booking.setText(item2.getTitle());
        lbl_next_booking_date.setText(day + " " +datestr + " "+start_hour + "-"+end_hour);
        lbl_next_booking_trainer.setText(item2.getStaffName());
        Integer available = item2.getTotalCapacity() - item2.getTotalReserved();
        lbl_next_booking_code.setText( available + " διαθέσιμες θέσεις!");
        // The trainer row is hidden when the staff name is null or empty, so no empty label is
        // shown.
        if (item2.getStaffName() != null && !item2.getStaffName().equals("") ){
            linear_2.setVisibility(View.VISIBLE);
        } else {
            linear_2.setVisibility(View.GONE);
        }
        // These two values feed createBooking, which the book button, enabled here, starts.
        scheduleUID = item2.getScheduleUID();
        bookingdate = item2.getDayInfos2();
        // The reminder title joins start time, class title and day, for example "18:00 <title>
        // dd/MM".
        notification_title = start_hour + " "+item2.getTitle() +" "+datestr;
        notification_txt = "Save energy, it's training time!";
        bookbtn.setEnabled(true);
        // The start is parsed at minute precision. The reminder time below is derived from it.
        class_starting =  UtilitiesWorx.getDateStringToDate(startsstr,"yyyy-MM-dd'T'HH:mm");
        try {
            // Reminder 30 minutes before the class starts, the same time BookingActivity cancels.
            // If parsing fails, notification_millis is left unchanged and the alarm later uses
            // that old value.
            notification_millis =  UtilitiesWorx.getDateInMillis(class_starting,-30);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the slot values stored by getdetails, so it must run after a successful fetch. This
     * holds because the button is only enabled there.
     */
    public void createBooking(){
        if (!UtilitiesWorx.haveNetworkConnection(activity,mContext)) {
            UtilitiesWorx.Alerting("Σφάλμα Internet :(", "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.", activity);
            return;
        }
        System.out.println("onStart");
        showProgress(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("apitoken","YOUR_API_TOKEN");
        params.put("customeruid",pref.getString("appUserUID",""));
        // The date and schedule come from the fetched slot, not from the intent item.
        params.put("date",bookingdate);
        params.put("scheduleuid",scheduleUID);
        params.put("membershipuid",pref.getString("membershipUID",""));
        // The token hashes the same time that is sent with the booking.
        String transaction_tm = generate_trans_time();
        params.put("transaction_tkn",generate_trans_token(transaction_tm));
        params.put("transaction_tm",transaction_tm);
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                "https://www.booking-api.example/api/api/SpotableCreateReservation", params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            showProgress(false);
                            String status = response.getString("StatusCode");
                            String msg = response.getString("msg");
                            Log.d("page", "showing length: " + response.length());
                            Log.d("page", "showing results: " + response);
                            if (status.equals("200")){
                                // If "Reservation" is missing, getString throws and none of the
                                // broadcast, alarm or navigation below happens.
                                reservationuid = response.getString("Reservation");
                                    Log.d("sender", "ReserveNotification >> Broadcasting message");
                                    // Local broadcast with action "ReserveNotification" and the
                                    // new id under "index". Only receivers registered with
                                    // LocalBroadcastManager in this process get it.
                                    Intent intent = new Intent("ReserveNotification");
                                    intent.putExtra("index", reservationuid);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                    // Uses the application context, the time set in getdetails, an
                                    // empty url, and the truncated time as request code and
                                    // notification id.
                                    scheduleNotification(mContext,notification_millis,notification_title,notification_txt,"",(int)notification_millis);
                                    // Handler() binds to the current thread's looper. Volley
                                    // delivers responses on the main thread, so finish and
                                    // startActivity run there.
                                    Handler handler = new Handler();
                                    Runnable r = new Runnable() {
                                        public void run() {
                                            // This screen finishes first so that back from
                                            // BookingActivity does not return to the booking form.
                                            finish();
                                            Intent thisintent = new Intent(activity,BookingActivity.class);
                                            thisintent.putExtra("fromaction",true);
                                            thisintent.putExtra("reservationuid",reservationuid);
                                            startActivity(thisintent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    };
                                    handler.postDelayed(r, 10);
                            } else {
                                UtilitiesWorx.snackEm(msg,"Attention",0,rview,activity);
                            }
                        } catch (Exception e) {
                            showProgress(false);
                            e.printStackTrace();
                            Log.d("page", "exception ");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                VolleyLog.d("Error: " + error.getMessage());
                // Unlike fetchData, any network or HTTP error here tells the user the booking was
                // not registered.
                UtilitiesWorx.snackEm("Η κράτηση δεν καταχωρήθηκε. Δοκιμάστε ξανά.","Attention",0,rview,activity);
                NetworkResponse response = error.networkResponse;
                if(response != null && response.statusCode != 401) {
                    switch(response.statusCode){
                        case 400:
                            break;
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Adding request to volley request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonReq, "json_req");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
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
     * Returns current UTC time with unpadded fields, for example month 4, day 3, 09:05:07 gives
     * the year followed by "-4-3-9-5-7". createBooking sends this exact string along with the
     * token built from it.
     */
    public String generate_trans_time() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-M-d-H-m-s");
        // UTC keeps the string independent of the device's time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * Returns the lowercase hex SHA-1 of appUserUID + the given UTC time + salt, 40 characters. As
     * a side effect it refreshes the customeruid field from preferences.
     */
    public String generate_trans_token(String transaction_tm) {
        customeruid = pref.getString("appUserUID","");
        String value = customeruid+transaction_tm+"YOUR_TOKEN_SALT";
        return sha1Hash(value).toLowerCase();
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 to a 20-byte digest and converts it to 40 hex characters.
     * Returns null if either exception is caught. The caller lowercases the result, whatever case
     * the hex helper uses.
     */
    String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = AppEventUtility.bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    @Override
    public void onBackPressed() {
        closeactivity();
    }

    /**
     * Sets RESULT_OK with an empty intent whether or not a booking was made, then slides out to
     * the right.
     */
    public void closeactivity(){
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        ReserveActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Sets an exact wall-clock alarm that wakes the device, even in idle mode, and sends a
     * broadcast to NotificationService with the title, body, url and id as extras.
     * FLAG_UPDATE_CURRENT means a second call with the same msgId replaces the earlier alarm and
     * its extras.
     */
    public static void scheduleNotification(Context context, long timeInMillis, String title, String text, String url, Integer msgId) {
        Intent notificationIntent = new Intent(context, NotificationService.class);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("messageBody", text);
        notificationIntent.putExtra("url", url);
        notificationIntent.putExtra("NOTIFICATION_ID", msgId);
        // msgId is the request code, so alarms for different slots stay separate only while their
        // truncated times differ.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, msgId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, contentIntent);
    }

    /**
     * Builds a PendingIntent equal to the one from scheduleNotification and cancels its alarm.
     * Intent matching ignores extras, so only the target class and msgId must match what was
     * scheduled.
     */
    public static void cancelNotification(Context context, long timeInMillis, String title, String text, String url, Integer msgId) {
        Intent notificationIntent = new Intent(context, NotificationService.class);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("messageBody", text);
        notificationIntent.putExtra("url", url);
        notificationIntent.putExtra("NOTIFICATION_ID", msgId);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, msgId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(contentIntent);
    }

    /**
     * Posts an immediate notification that opens MainActivity with name, url and an
     * isnotificationclick flag. SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instead
     * of stacking a new one.
     */
    private void sendNotification(String title, String messageBody,String url) {

        Integer NOTIFICATION_ID = 2;
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        intent.putExtra("name", messageBody);
        intent.putExtra("url", url);
        intent.putExtra("isnotificationclick", "1");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 2, so a tap
        // always carries the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        System.out.println("preurl12 >>>>>" + url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a channel is required. Creating an existing channel id again does not
            // make a second channel.
            NotificationChannel channel = new NotificationChannel("my_notification_channel", "My Notifications", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "my_notification_channel")
                            .setSmallIcon(R.drawable.ic_stat_state)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setLights(Color.WHITE, 3000, 3000)
                            .setChannelId("my_notification_channel")
                            .setGroup("gr.valrorio.crossgenerarion.TOPIC_POST")
                            .setContentIntent(contentIntent);

            // Group summary for the same group key. Without it, newer Android versions would not
            // show grouped notifications as a bundle.
            NotificationCompat.Builder nBuilder2 =
                    new NotificationCompat.Builder(this, "my_notification_channel")
                            .setSmallIcon(R.drawable.ic_stat_state)
                            .setContentTitle("Cross Generation ")
                            .setContentText(messageBody)
                            .setSmallIcon(R.drawable.ic_stat_state)
                            .setGroup("gr.valrorio.crossgenerarion.TOPIC_POST")
                            .setGroupSummary(true);

            // The content notification uses id 2 and the summary uses id 0, so a repeat call
            // replaces both instead of adding more.
            manager.notify(NOTIFICATION_ID, mBuilder.build());
            manager.notify(0, nBuilder2.build());
        } else {
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_stat_state)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setLights(Color.WHITE, 3000, 3000)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setGroup("gr.valrorio.crossgenerarion.TOPIC_POST")
                            .setContentIntent(contentIntent);


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Below API 26 only the content notification is posted, under id 0, with no group
            // summary.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

}
