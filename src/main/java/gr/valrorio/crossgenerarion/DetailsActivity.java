/*
 * Shows the logged-in customer's full name and username straight from the default preferences
 * written at login, without any network call.
 */
package gr.valrorio.crossgenerarion;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The logged-in customer: name and username, as login kept them.
 */
public class DetailsActivity extends AppCompatActivity {
    SharedPreferences pref;
    TextView lbl_name, lbl_username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        lbl_name = findViewById(R.id.lbl_syndomi_title);
        lbl_username = findViewById(R.id.lbl_syndromi_isxis);
        // Missing keys give empty strings, so with nothing stored the name label holds a lone
        // space and the username is blank.
        lbl_name.setText(pref.getString("appUserFName", "") + " " + pref.getString("appUserLName", ""));
        lbl_username.setText(pref.getString("appUserUsername", ""));
    }
}
