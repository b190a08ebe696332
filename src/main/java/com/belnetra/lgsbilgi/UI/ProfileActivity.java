/*
 * Shows gold and the three joker counts from AppUtils.user as four lines without making any
 * request, so it reflects whatever the last user reply or setter left there.
 */
package com.belnetra.lgsbilgi.UI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnetra.lgsbilgi.AppUtils;
import com.belnetra.lgsbilgi.R;

public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Before the user loads, the text view keeps its layout text.
        if (AppUtils.user != null) {
            ((TextView) findViewById(R.id.tProfile)).setText("Altın: " + AppUtils.user.getGoldAmount()
                    + "\nSeyirci Joker: " + AppUtils.user.getWatcherJoker()
                    + "\nYarı-Yarıya Jokeri: " + AppUtils.user.getFiftyJoker()
                    + "\nDeğiştirme Joker: " + AppUtils.user.getChangeJoker());
        }
    }
}
