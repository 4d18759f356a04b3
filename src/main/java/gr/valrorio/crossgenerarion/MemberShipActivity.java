/*
 * Shows the title and end date of a membership kept as JSON in preferences, reusing the details
 * layout and its two labels.
 */
package gr.valrorio.crossgenerarion;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.Gson;

import gr.valrorio.crossgenerarion.Models.Membership;

/**
 * The membership that the home screen stored in the "spotablemembership" preference.
 */
public class MemberShipActivity extends AppCompatActivity {
    SharedPreferences pref;
    TextView lbl_syndomi_title, lbl_syndromi_isxis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        lbl_syndomi_title = findViewById(R.id.lbl_syndomi_title);
        lbl_syndromi_isxis = findViewById(R.id.lbl_syndromi_isxis);
        // Gson returns null for the empty default, so with nothing stored both labels keep their
        // layout text.
        Membership membership = new Gson().fromJson(pref.getString("spotablemembership", ""), Membership.class);
        if (membership != null) {
            lbl_syndomi_title.setText(membership.getMembershipTitle());
            // Ends is parsed to the second and shown as day-month-year; if it doesn't parse, the
            // label shows the prefix alone.
            lbl_syndromi_isxis.setText("Ισχύς έως " + UtilitiesWorx.getStringDatetoDateString(membership.getEnds(),
                    "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
        }
    }
}
