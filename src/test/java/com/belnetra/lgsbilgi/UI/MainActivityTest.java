package com.belnetra.lgsbilgi.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetra.lgsbilgi.AppUtils;
import com.belnetra.lgsbilgi.R;
import com.belnetra.lgsbilgi.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void startLoadsTheUserAndOpensACategoryQuiz() throws Exception {
        MainActivity activity = startMain();
        ListView categories = activity.findViewById(R.id.categoryList);

        assertEquals("120", AppUtils.user.getGoldAmount());
        assertEquals("Ayşe Yılmaz - Çaylak - 120 Altın", ((TextView) activity.findViewById(R.id.tUser)).getText().toString());
        assertEquals(3, categories.getAdapter().getCount());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(9, menu.size());

        categories.performItemClick(null, 1, 0);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("2", quiz.getStringExtra("type"));
    }
}
