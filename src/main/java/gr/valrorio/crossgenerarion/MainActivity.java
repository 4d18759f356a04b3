/*
 * Shows the signed-in customer's home screen: name, current membership with a QR code, next
 * booking and latest news, all loaded from one backend call. onCreate checks the stored login flag
 * and either calls fetchData or logs out to the login screen. fetchData resets the four lists,
 * sends the request and, on status "200", fills the lists and then calls getdetails to paint the
 * labels and saveDeviceToken to register for push messages. spinAction keeps the refresh button
 * spinning while a request is open. The navigation handlers open child screens for a result, and a
 * RESULT_OK return triggers a fresh load.
 */
package gr.valrorio.crossgenerarion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import gr.valrorio.crossgenerarion.Models.Booking;
import gr.valrorio.crossgenerarion.Models.Company;
import gr.valrorio.crossgenerarion.Models.Customer;
import gr.valrorio.crossgenerarion.Models.Membership;
import gr.valrorio.crossgenerarion.Models.Nea;
import gr.valrorio.crossgenerarion.Rest.AppController;
import gr.valrorio.crossgenerarion.Rest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    Customer customer;
    Button button_new_book,button_bookings;

    String title;
    Integer isLogged;
    SharedPreferences pref;
    protected Context mContext;
    Activity activity;
    String customeruid="";
    private View mProgressView;
    RelativeLayout rview;
    Booking booking;

    ArrayList<Nea> news;
    ArrayList<Company> companies;
    ArrayList<Membership>memberships;
    ArrayList<Booking>bookings;

    Nea neo;


    ImageView img_qrcode,lbl_news_small_img;
    ImageButton btn_refresh,btn_account;

    TextView lbl_name,lbl_syndomi_title,lbl_syndromi_isxis,lbl_next_booking,
            lbl_next_booking_date,lbl_news,lbl_news_date,lbl_news_small_descr;

    /**
     * Tracks whether the refresh button is spinning; spinAction flips it on every call, so each
     * start of a load must be paired with exactly one stop.
     */
    Boolean isRotating = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mProgressView = findViewById(R.id.login_progress);
        rview=findViewById(R.id.rview);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        activity = this;
        mContext = this.getApplicationContext();
        lbl_name=findViewById(R.id.lbl_name);
        lbl_syndomi_title=findViewById(R.id.lbl_syndomi_title);
        lbl_syndromi_isxis=findViewById(R.id.lbl_syndromi_isxis);
        lbl_next_booking=findViewById(R.id.lbl_next_booking);
        lbl_next_booking_date=findViewById(R.id.lbl_next_booking_date);
        lbl_news=findViewById(R.id.lbl_news);
        lbl_news_date=findViewById(R.id.lbl_news_date);
        lbl_news_small_img=findViewById(R.id.lbl_news_small_img);
        btn_refresh=findViewById(R.id.btn_refresh);
        img_qrcode=findViewById(R.id.img_qrcode);

        button_new_book=findViewById(R.id.outbtn);
        button_bookings=findViewById(R.id.inbtn);

        // The label starts with two spaces because the ImageSpan covers range 0..1 and replaces
        // the first space with the icon; the second space keeps a gap before the text.
        Spannable word = new SpannableString("  Νέα Κράτηση");
        word.setSpan(new ImageSpan(getApplicationContext(), R.drawable.new_booking),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_new_book.setText(word);

        Spannable word1 = new SpannableString("  Οι Κρατήσεις μου");
        word1.setSpan(new ImageSpan(getApplicationContext(), R.drawable.my_bookings),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_bookings.setText(word1);



        isRotating =false;
        // A stored flag of 0, or no flag at all, means nobody is signed in, so logout clears the
        // session and moves to LoginActivity. Any other value is kept in isLogged and starts the
        // first load.
        if(pref.getInt("isLogged",0)!=0){
            isLogged=pref.getInt("isLogged",0);
            customeruid=pref.getString("appUserUID","0");
            System.out.println("isLogged:------" + isLogged);
            fetchData();
        }
        else{
            logout();
        }



    }

    public void fetchData(){
        // Returns before the lists are rebuilt, so without a connection they keep the previous
        // load's contents, or stay null on the first call.
        if (!UtilitiesWorx.haveNetworkConnection(MainActivity.this,mContext)) {
            UtilitiesWorx.Alerting("Σφάλμα Internet :(","Internet not found. Please connect and try again.",activity);
            return;
        }
        // New lists on every call make a refresh replace the earlier data rather than append to
        // it.
        bookings=new ArrayList<Booking>();
        companies=new ArrayList<Company>();
        news=new ArrayList<Nea>();
        memberships=new ArrayList<Membership>();
        // Starts the spin; the response or error listener stops it.
        spinAction();
        Map<String, String> params = new HashMap<String, String>();
        params.put("customeruid", pref.getString("appUserUID",""));
        params.put("loginmodule","spotable");
        params.put("deviceID", android.provider.Settings.Secure.getString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));
        params.put("platform", "Android");
        params.put("apitoken","YOUR_API_TOKEN");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET, "https://backend.example/api/api/SpotableGetMainInfos",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Stops the spin first, so it stops even if parsing below throws.
                    spinAction();
                    String status = response.getString("StatusCode");
                    String message = response.getString("msg");
                    Log.d("page", "showing length: " + response.length());
                    Log.d("page", "showing results: " + response);

                    // Only "200" updates the lists and screen; any other status leaves what is
                    // already shown.
                    if(status.equals("500")){


                    }else if(status.equals("200")){
                        SharedPreferences.Editor edit = pref.edit();

                        // getJSONArray throws when the key is missing or is not an array, so the
                        // exception lands in the catch below, and getdetails and saveDeviceToken
                        // do not run for this response.
                        JSONArray spotablemembershipsJSON = response.getJSONArray("spotablememberships");
                        if(spotablemembershipsJSON!=null){
                            for (int i=0;i<spotablemembershipsJSON.length();i++){
                                JSONObject thissubject = (JSONObject)spotablemembershipsJSON.get(i);
                                // Each element goes back to a string and Gson maps it to the model
                                // class; the other three loops parse their arrays the same way.
                                Membership membership = new Gson().fromJson(String.valueOf(thissubject), Membership.class);
                                memberships.add(membership);
                            }
                            // Only the first membership is treated as current; its UID and string
                            // form are saved with commit, which writes to disk before continuing.
                            if(memberships.size()>0){
                                edit.putString("membershipUID", memberships.get(0).getMembershipUID());
                                edit.putString("spotablemembership", memberships.get(0).toString());
                                edit.commit();
                            }

                        }

                        JSONArray newsJSON = response.getJSONArray("news");
                        if(newsJSON!=null){
                            for (int i=0;i<newsJSON.length();i++){
                                JSONObject thissubject = (JSONObject)newsJSON.get(i);
                                Nea neos = new Gson().fromJson(String.valueOf(thissubject), Nea.class);
                                news.add(neos);
                            }

                        }

                        JSONArray companiesJSON = response.getJSONArray("companies");
                        if(companiesJSON!=null){
                            for (int i=0;i<companiesJSON.length();i++){
                                JSONObject thissubject = (JSONObject)companiesJSON.get(i);
                                Company company  = new Gson().fromJson(String.valueOf(thissubject), Company.class);
                                companies.add(company);
                            }

                        }

                        JSONArray bookingsJSON = response.getJSONArray("spotablebookings");
                        if(bookingsJSON!=null){
                            for (int i=0;i<bookingsJSON.length();i++){
                                JSONObject thissubject = (JSONObject)bookingsJSON.get(i);
                                Booking book = new Gson().fromJson(String.valueOf(thissubject), Booking.class);
                                bookings.add(book);
                            }

                        }



                        // Runs after all four lists are filled because getdetails reads index 0 of
                        // each.
                        getdetails();
                        saveDeviceToken();

                    }

                } catch (Exception e) {
                    // onResponse has already stopped the spin; stop it here only if it still runs.
                    if(isRotating) spinAction();
                    e.printStackTrace();
                    Log.d("page", "exception ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the spin and shows a retry message; the status code is read only when a
                // network response exists.
                spinAction();
                VolleyLog.d("Error: " + error.getMessage());
                UtilitiesWorx.Alerting("Σφάλμα", "Τα στοιχεία δεν φορτώθηκαν. Δοκιμάστε ξανά.", activity);
                NetworkResponse response = error.networkResponse;
                if(response!=null && response.statusCode != 401){
                    int statusCode = response.statusCode;
                }


            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Allows 10000 ms per attempt and uses Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Paints the header from the lists filled by fetchData, always taking element 0 of each as the
     * item to show. It must run after those lists exist, because it reads their sizes directly.
     */
    public void getdetails() throws WriterException {




        // The QR content is the stored customer UID, not an image URL.
        String imgurl=pref.getString("appUserUID","");

        // A 120x120 encode is used only to check that encoding succeeds; the shown QR is a second
        // 150x150 encode.
        if(encodeAsBitmap(imgurl, 120, 120) !=null) {
            Bitmap qr=encodeAsBitmap(imgurl, 150, 150);
            img_qrcode.setImageBitmap(qr);
        }

        lbl_name.setText(pref.getString("appUserFName","")+" "+pref.getString("appUserLName",""));

        if(memberships.size()>0){
            lbl_syndomi_title.setText(memberships.get(0).getMembershipTitle());
            // Server timestamps arrive as yyyy-MM-dd'T'HH:mm:ss and are reformatted to
            // day-month-year for the validity label.
            String isxys = "Ισχύς έως "+UtilitiesWorx.getStringDatetoDateString(memberships.get(0).getEnds(),
                    "yyyy-MM-dd'T'HH:mm:ss","dd-MM-yyyy");
            lbl_syndromi_isxis.setText(isxys);
            img_qrcode.setVisibility(View.VISIBLE);
        }
        else{
            lbl_syndomi_title.setText("Δεν υπάρχει ενεργή συνδρομή");
            lbl_syndromi_isxis.setText("");
            // Without an active membership the QR code is hidden until a load returns one.
            img_qrcode.setVisibility(View.INVISIBLE);
        }

        if(bookings.size()>0){
            // booking is assigned only here, and goBooking reads this field to choose which
            // reservation to open.
            booking=bookings.get(0);
            // The label is weekday name, day/month and the start-end time range; for a 18:30 start
            // and a 19:30 end the time part is "18:30-19:30".
            String date=UtilitiesWorx.getStringDatetoDateString(booking.getReservationStarts(),
                    "yyyy-MM-dd'T'HH:mm:ss","dd/MM");
            String day=UtilitiesWorx.getStringDatetoDateString(booking.getReservationStarts(),"yyyy-MM-dd'T'HH:mm:ss","EEEE");

            String starts=UtilitiesWorx.getStringDatetoDateString(booking.getReservationStarts(),"yyyy-MM-dd'T'HH:mm:ss","HH:mm");
            String ends=UtilitiesWorx.getStringDatetoDateString(booking.getReservationEnds(),"yyyy-MM-dd'T'HH:mm:ss","HH:mm");

            lbl_next_booking.setText(booking.getServiceName());
            lbl_next_booking_date.setText(day+" "+date+" "+starts+"-"+ends);

        }
        else{
            lbl_next_booking.setText("");
            lbl_next_booking_date.setText("");

        }


        if(news.size()>0){

            neo=news.get(0);
            lbl_news.setText(neo.getNameEl());

            // News timestamps include milliseconds, so they need a different input pattern from
            // bookings and memberships.
            String date=UtilitiesWorx.getStringDatetoDateString(neo.getDatein(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS","dd/MM/yyyy");

            lbl_news_date.setText("Ημ/νία: "+date);

            // Picasso shows the placeholder drawable while the image loads and the same drawable
            // if loading fails; with no image URL the view keeps its current image.
            if(neo.getImg1()!=null){
                Picasso.with(activity)
                        .load(neo.getImg1())
                        .placeholder(R.drawable.cross).error( R.drawable.cross)
                        .into(lbl_news_small_img);
            }
        }
        else{
            lbl_news.setText("");
            lbl_news_date.setText("");

        }



    }

    // Toggles the refresh button's rotation: starts it, or stops it after a short delay.
    public void spinAction(){
        // If loading the animation throws, the catch is empty but the flag still flips below, so
        // the next call takes the other branch.
        try{
            if(!isRotating){
                Animation rotation = AnimationUtils.loadAnimation(this,R.anim.rotate);
                // fillAfter keeps the button in its last rotated position until clearAnimation
                // runs.
                rotation.setFillAfter(true);
                btn_refresh.startAnimation(rotation);
            }
            else{

                // The Handler is created on the calling thread, and the animation is cleared 2000
                // ms after the stop request.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        btn_refresh.clearAnimation();
                    }
                }, 2000);

            }
        }
        catch (Exception e){

        }
        isRotating=!isRotating;
    }
    /**
     * Bound to the refresh button; this starts a new load, which starts the spin again.
     */
    public void goRefresh(View view){
        fetchData();
    }
    public void goCustomer(View view){
        Intent resultIntent = new Intent(MainActivity.this,DetailsActivity.class);
        // Each navigation handler sets RESULT_OK on this activity and starts the child with
        // request code 1; onActivityResult reloads whenever a child returns RESULT_OK.
        setResult(RESULT_OK,resultIntent);
        startActivityForResult(resultIntent,1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void goNews(View view){
        Intent resultIntent = new Intent(MainActivity.this,NewsListActivity.class);
        setResult(RESULT_OK,resultIntent);
        startActivityForResult(resultIntent,1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void goMembership(View view){
        // Does nothing until a load has returned at least one membership; without a connection
        // fetchData never creates the list.
        if(memberships!=null && memberships.size()>0){
        Intent resultIntent = new Intent(MainActivity.this,MemberShipActivity.class);
        setResult(RESULT_OK,resultIntent);
        startActivityForResult(resultIntent,1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void goBooking(View view){
        if(booking!=null){
        Intent resultIntent = new Intent(MainActivity.this,BookingActivity.class);
        // Passes the reservation UID of the first booking from the last load so BookingActivity
        // can show it.
        resultIntent.putExtra("reservationuid",booking.getRESERVATIONUID());
        setResult(RESULT_OK,resultIntent);
        startActivityForResult(resultIntent,1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void goBookings(View view){
        Intent resultIntent = new Intent(MainActivity.this,BookingsActivity.class);
        setResult(RESULT_OK,resultIntent);
        startActivityForResult(resultIntent,1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void goNewBooking(View view){
        Intent resultIntent = new Intent(MainActivity.this,AvailableDatesActivity.class);
        setResult(RESULT_OK,resultIntent);
        startActivityForResult(resultIntent,1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }



    /**
     * Clears the stored session keys and sets the login flag to 0, so the next onCreate goes to
     * the login screen. Some keys are removed twice, which has no extra effect.
     */
    public void logout(){

        SharedPreferences.Editor edit = pref.edit();
        edit.remove("appUserUID") ;
        edit.remove("appUserName") ;
        edit.remove("appUserToken") ;
        edit.remove("appUserEmployeeId");
        edit.remove("appUserUsername") ;
        edit.remove("appUserPassword");
        edit.remove("appUserName");
        edit.remove("appUserPassword");
        edit.remove("appUserToken");
        edit.remove("COMUID");
        edit.remove("scenario");
        edit.remove("company");
        edit.remove("scenarios");
        edit.remove("companies");
        edit.remove("ScenarioisMoney");
        edit.remove("loyaldigits");
        edit.putInt("isLogged", 0);
        // commit writes synchronously, so the cleared values are stored before LoginActivity
        // starts.
        edit.commit();
        finish();
        startActivity(new Intent(activity, LoginActivity.class));

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }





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
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
     * printed, so the call never throws.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Encodes cnt as a QR code and converts the BitMatrix to an ARGB bitmap: set modules become
     * the black colour resource and the rest white. Any failure, including a WriterException, is
     * caught and returns null, so callers test for null rather than catching.
     */
    Bitmap encodeAsBitmap(String cnt,Integer width,Integer height) throws WriterException {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();

            BitMatrix result = writer.encode(cnt, BarcodeFormat.QR_CODE, width, height, null);

            final int w = result.getWidth();
            final int h = result.getHeight();
            // Pixels are stored row by row at index y*w + x; a 150x150 matrix gives 22500 entries.
            final int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                final int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? activity.getResources().getColor(R.color.black):activity.getResources().getColor(R.color.itw_white);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            fetchData();
        }

    }

    /**
     * Callback pair for a click and a long click on an item, given its position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, final int position);
    }

    /**
     * METHOD TO SEND DEVICE TOKEN
     */
    public void saveDeviceToken() {
        // The current token is read before the check below, so a changed token can be detected.
        final String deviceToken = FirebaseInstanceId.getInstance().getToken();

        Map<String, String> params = new HashMap<String, String>();
        params.put("pushuseruid", "");
        params.put("deviceToken", deviceToken);
        params.put("deviceID", android.provider.Settings.Secure.getString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));
        params.put("platform", "Android");
        params.put("AccessKey", "YOUR_ACCESS_KEY");
        params.put("misc1", pref.getString("appUserUsername", ""));
        params.put("misc2",Build.MANUFACTURER + " " + Build.MODEL);

        //TO AVOID EXCESS
        if (!(!pref.getString("deviceToken", "").equals(deviceToken) || !pref.getBoolean("hasDeviceToken", false)))
            return;

        // Without a connection nothing is sent, and the stored token stays unchanged, so the next
        // load will try again.
        if (UtilitiesWorx.haveNetworkConnection(activity, mContext)) {
            CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET, "https://backend.example/push/pushtokenv2", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        System.out.println("response: " + response);

                        int statusCode = response.getInt("StatusCode");
                        String msg = response.getString("msg");
                        // Only a 200 status marks the token as saved, which suppresses later
                        // requests until the token changes; apply writes the values
                        // asynchronously.
                        if (statusCode == 200) {
                            pref.edit().putBoolean("hasDeviceToken", true).apply();
                            pref.edit().putString("deviceToken", deviceToken).apply();
                            System.out.println("token saved");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, so a failed send is retried on the next load.
                    VolleyLog.d("Error: " + error.getMessage());
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.statusCode != 401) {

                        final int statusCode = response.statusCode;
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "json_req");

        }
    }

}
