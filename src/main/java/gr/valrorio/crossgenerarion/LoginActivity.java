/*
 * Sends the typed username and password, together with the device id and the platform, to the
 * login endpoint as a GET through the shared Volley queue. On a 200 reply it maps the customer
 * object and stores its id, names, username and a logged-in flag in the default preferences. It
 * then closes itself and starts MainActivity. Any other status shows the backend's message, and
 * transport or parse failures are only logged.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import gr.valrorio.crossgenerarion.Models.Customer;
import gr.valrorio.crossgenerarion.Rest.AppController;
import gr.valrorio.crossgenerarion.Rest.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The way in: sends username and password to the backend and, when they are accepted, keeps the
 * customer in the preferences that the other screens read and opens the home screen.
 */
public class LoginActivity extends AppCompatActivity {
    Activity activity;
    protected Context mContext;
    SharedPreferences pref;
    RelativeLayout rview;
    private View mProgressView;
    EditText txt_username, txt_password;
    Button loginbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mProgressView = findViewById(R.id.login_progress);
        rview = findViewById(R.id.rview);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        activity = this;
        mContext = getApplicationContext();
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        loginbtn = findViewById(R.id.loginbtn);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                doLogin();
            }
        });
    }

    public void doLogin() {
        // Without a connection nothing is sent and the spinner stays hidden.
        if (!UtilitiesWorx.haveNetworkConnection(activity, mContext)) {
            UtilitiesWorx.Alerting("Σφάλμα Internet :(", "Δεν βρέθηκε ενεργή σύνδεση στο Internet, που είναι απαραίτητη για την λειτουργία της εφαρμογής.", activity);
            return;
        }
        showProgress(true);
        Map<String, String> params = new HashMap<String, String>();
        // Both fields go as typed, empty ones included; nothing is checked before sending.
        params.put("username", txt_username.getText().toString());
        params.put("password", txt_password.getText().toString());
        params.put("loginmodule", "spotable");
        // ANDROID_ID identifies this device to the backend.
        params.put("deviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("platform", "Android");
        params.put("apitoken", "YOUR_API_TOKEN");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET, "https://backend.example/api/api/SpotableLogin", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showProgress(false);
                        try {
                            // StatusCode is compared as text; a missing key throws into the catch
                            // below.
                            if (response.getString("StatusCode").equals("200")) {
                                // The nested customer object is turned back into JSON and mapped
                                // by Gson onto Customer by exact key name, so an absent key leaves
                                // that field null.
                                Customer customer = new Gson().fromJson(String.valueOf(response.getJSONObject("customer")), Customer.class);
                                SharedPreferences.Editor edit = pref.edit();
                                // For SharedPreferences, putString with a null value is the same
                                // as removing the key, so a missing field clears any earlier
                                // value.
                                edit.putString("appUserUID", customer.getCustomerUID());
                                edit.putString("appUserFName", customer.getFName());
                                edit.putString("appUserLName", customer.getLName());
                                edit.putString("appUserUsername", customer.getUsername());
                                edit.putInt("isLogged", 1);
                                // commit writes synchronously, so the values are stored before
                                // MainActivity, started next, can read them.
                                edit.commit();
                                // Finishing removes the login screen from the back stack, so Back
                                // from home does not return here.
                                finish();
                                startActivity(new Intent(activity, MainActivity.class));
                            } else {
                                // A rejected login shows the backend's msg in a long snackbar.
                                UtilitiesWorx.snackEm(response.getString("msg"), "Attention", 0, rview, activity);
                            }
                        } catch (Exception e) {
                            // A missing customer object or key is only logged, and the user stays
                            // on this screen.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                // Transport errors are logged only; the spinner is hidden so the user can retry.
                VolleyLog.d("Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonReq, "json_req");
    }

    private void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
