/*
 * Lists the class slots the backend returns for the stored customer and membership, and opens the
 * booking screen for a tapped slot. onCreate wires the list, marks the result as OK and calls
 * fetchData. fetchData checks connectivity, shows the spinner and queues a GET through the shared
 * Volley queue. The response listener hides the spinner, rebuilds items and the visible rows in
 * the same loop, and swaps in a new adapter. The click listener depends on those two lists sharing
 * indexes.
 */
package gr.valrorio.crossgenerarion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import gr.valrorio.crossgenerarion.Models.Calendars;
import gr.valrorio.crossgenerarion.Rest.AppController;
import gr.valrorio.crossgenerarion.Rest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class slots the customer's membership can book; a tap opens ReserveActivity for that slot.
 */
public class AvailableDatesActivity extends AppCompatActivity {
    Activity activity;
    protected Context mContext;
    SharedPreferences pref;
    RelativeLayout rview;
    private View mProgressView;
    ListView list;
    /**
     * Slots in the order the last successful reply listed them; row i of the adapter is built from
     * element i, so a tap's position indexes straight into this list.
     */
    ArrayList<Calendars> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mProgressView = findViewById(R.id.login_progress);
        rview = findViewById(R.id.rview);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        activity = this;
        mContext = getApplicationContext();
        items = new ArrayList<Calendars>();
        list = findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ReserveActivity.class);
                // Calendars is Serializable, so the whole slot travels as the extra rather than
                // just its id.
                intent.putExtra("item", items.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Home reloads on return, as it does after the other screens that can change bookings.
        setResult(RESULT_OK);
        fetchData();
    }

    public void fetchData() {
        // With no connected network the request is never queued and the spinner never shows; the
        // list keeps whatever it had.
        if (!UtilitiesWorx.haveNetworkConnection(activity, mContext)) {
            UtilitiesWorx.Alerting("Σφάλμα Internet :(", "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.", activity);
            return;
        }
        showProgress(true);
        Map<String, String> params = new HashMap<String, String>();
        // An absent preference sends an empty string rather than dropping the parameter, because
        // CustomRequest skips only null values.
        params.put("customeruid", pref.getString("appUserUID", ""));
        params.put("apitoken", "YOUR_API_TOKEN");
        params.put("membershipuid", pref.getString("membershipUID", ""));
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                "https://www.booking-api.example/api/api/SpotableGetCalendar", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showProgress(false);
                        try {
                            // StatusCode is compared as text; Android's JSONObject.getString turns
                            // a numeric code into its string form, while a missing key throws into
                            // the catch below.
                            if (response.getString("StatusCode").equals("200")) {
                                // Clearing happens only on success, so a failed reply leaves the
                                // previous items and rows together.
                                items.clear();
                                ArrayList<String> rows = new ArrayList<String>();
                                JSONArray arr = response.getJSONArray("list_calendar");
                                for (int i = 0; i < arr.length(); i++) {
                                    Calendars slot = new Gson().fromJson(String.valueOf(arr.get(i)), Calendars.class);
                                    items.add(slot);
                                    // Only the first 16 characters, the date plus hours and
                                    // minutes, are parsed, so seconds and anything after them are
                                    // dropped.
                                    String starts = slot.getStarts().substring(0, 16);
                                    // Each row reads as weekday day/month start-end title, the end
                                    // showing only its time; a piece that fails to parse becomes
                                    // an empty string rather than an error.
                                    rows.add(UtilitiesWorx.getStringDatetoDateString(starts, "yyyy-MM-dd'T'HH:mm", "EEEE dd/MM HH:mm")
                                            + "-" + UtilitiesWorx.getStringDatetoDateString(slot.getEnds().substring(0, 16), "yyyy-MM-dd'T'HH:mm", "HH:mm")
                                            + " " + slot.getTitle());
                                }
                                // A new adapter replaces the whole list instead of appending to
                                // it.
                                list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
                            } else {
                                // A non-200 reply shows the backend's msg in a snackbar, with 0
                                // giving the long duration.
                                UtilitiesWorx.snackEm(response.getString("msg"), "Attention", 0, rview, activity);
                            }
                        } catch (Exception e) {
                            // Parse failures such as a missing key or array are only logged; the
                            // spinner is already hidden by then.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                // Network failures and the ParseError from CustomRequest arrive here and are only
                // logged, so the user sees no message.
                VolleyLog.d("Error: " + error.getMessage());
            }
        });
        // Every screen queues under this same tag, so it does not tell this request apart from the
        // others.
        AppController.getInstance().addToRequestQueue(jsonReq, "json_req");
    }

    private void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
