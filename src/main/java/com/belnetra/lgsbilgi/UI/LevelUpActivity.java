/*
 * Shows one congratulation line built from the levelRank, levelName and levelPoint string extras
 * of the intent that opened it.
 */
package com.belnetra.lgsbilgi.UI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnetra.lgsbilgi.R;

public class LevelUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra prints as the word null, because string concatenation renders null
        // references that way.
        setContentView(R.layout.activity_level_up);

        ((TextView) findViewById(R.id.tLevel)).setText("Tebrikler! " + getIntent().getStringExtra("levelRank")
                + ". seviye: " + getIntent().getStringExtra("levelName")
                + "\n" + getIntent().getStringExtra("levelPoint") + " Puan");
    }
}
