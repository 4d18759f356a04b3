/*
 * Lists the stored customer's bookings and opens BookingActivity for a tapped one, reloading when
 * that screen reports a change. fetchData sends the customer id, the device id and the platform as
 * a GET through the shared Volley queue. The listener fills items and the visible rows in the same
 * loop, so list position i matches items element i. BookingActivity is started for a result, and
 * any RESULT_OK answer repeats fetchData.
 */
package gr.valrorio.crossgenerarion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import gr.valrorio.crossgenerarion.Models.Booking;
import gr.valrorio.crossgenerarion.Rest.AppController;
import gr.valrorio.crossgenerarion.Rest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer's bookings; a tap opens BookingActivity for that booking.
 */
public class BookingsActivity extends AppCompatActivity {
    Activity activity;
    protected Context mContext;
    SharedPreferences pref;
    RelativeLayout rview;
    private View mProgressView;
    ListView list;
    /**
     * Bookings from the last successful reply, index-aligned with the adapter's rows.
     */
    ArrayList<Booking> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mProgressView = findViewById(R.id.login_progress);
        rview = findViewById(R.id.rview);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        activity = this;
        mContext = getApplicationContext();
        items = new ArrayList<Booking>();
        list = findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, BookingActivity.class);
                // Only the reservation id is passed, so the next screen works from that key alone.
                intent.putExtra("reservationuid", items.get(position).getRESERVATIONUID());
                // The request code is not checked on return; any child that answers RESULT_OK
                // triggers a reload.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Home reloads on return, as it does after the other screens that can change bookings.
        setResult(RESULT_OK);
        fetchData();
    }

    public void fetchData() {
        if (!UtilitiesWorx.haveNetworkConnection(activity, mContext)) {
            UtilitiesWorx.Alerting("Σφάλμα Internet :(", "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.", activity);
            return;
        }
        showProgress(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("customeruid", pref.getString("appUserUID", ""));
        params.put("loginmodule", "spotable");
        // ANDROID_ID identifies this device to the backend alongside the customer id.
        params.put("deviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("platform", "Android");
        params.put("apitoken", "YOUR_API_TOKEN");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                "https://www.backend.example/api/api/SpotableGetBookings", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showProgress(false);
                        try {
                            // StatusCode is compared as text; a missing key throws and ends in the
                            // catch below.
                            if (response.getString("StatusCode").equals("200")) {
                                // Items are cleared only on a successful reply, which keeps them
                                // matched to the rows that replace the adapter.
                                items.clear();
                                ArrayList<String> rows = new ArrayList<String>();
                                JSONArray arr = response.getJSONArray("spotablebookings");
                                for (int i = 0; i < arr.length(); i++) {
                                    Booking booking = new Gson().fromJson(String.valueOf(arr.get(i)), Booking.class);
                                    items.add(booking);
                                    // A row is the service name plus the formatted start.
                                    // SimpleDateFormat.parse reads a leading match and ignores
                                    // trailing text, so a fraction after the seconds still parses.
                                    // An unparsable start leaves just the name and a space.
                                    rows.add(booking.getServiceName() + " " + UtilitiesWorx.getStringDatetoDateString(booking.getReservationStarts(),
                                            "yyyy-MM-dd'T'HH:mm:ss", "EEEE dd/MM HH:mm"));
                                }
                                // A fresh adapter replaces every row at once.
                                list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
                            } else {
                                // The backend's msg is shown as a long snackbar when the status is
                                // not 200.
                                UtilitiesWorx.snackEm(response.getString("msg"), "Attention", 0, rview, activity);
                            }
                        } catch (Exception e) {
                            // A missing key or a bad element is only logged; the spinner is
                            // already hidden by then.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                // Transport and parse errors are logged without telling the user.
                VolleyLog.d("Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonReq, "json_req");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or checked booking shows in the list once it is reloaded.
        if (resultCode == RESULT_OK) {
            // Re-running fetchData rebuilds both items and rows from a fresh reply.
            fetchData();
        }
    }

    private void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
