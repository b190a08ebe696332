package com.belnetra.lgsbilgi.UI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnetra.lgsbilgi.R;

/**
 * The result of a quiz: "totalPoint" is the score, or "-1" after a ranked round; "id" is "1" when
 * every question was asked.
 */
public class StopQuizActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_quiz);

        String totalPoint = getIntent().getStringExtra("totalPoint");
        // equals is called on the extra, so a missing totalPoint throws NullPointerException.
        String text = totalPoint.equals("-1") ? "Dereceli yarışma bitti" : "Puanın: " + totalPoint;
        // Written the other way round, so a missing "id" just skips the line.
        if ("1".equals(getIntent().getStringExtra("id"))) {
            text += "\nTüm soruları çözdün";
        }
        ((TextView) findViewById(R.id.tResult)).setText(text);
    }
}
