/*
 * Robolectric tests of the three ranking screens, LeaderActivity, LeaderActivityay and
 * LeaderActivityhafta, against the ServerTest backend. ranking opens a screen while the server
 * holds its reply and waits for the own row. It then joins podium names, own row and grid size
 * into one string, so each case is a single assertEquals. Other tests check tab targets and the
 * failure path.
 */
package com.belnetra.lgsbilgi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belnetra.lgsbilgi.R;
import com.belnetra.lgsbilgi.ServerTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaderActivityTest extends ServerTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a ranking, loading until its reply; returns "leader1|leader2|leader3|own row|grid rows". */
    private String ranking(Class<? extends Activity> screen) throws Exception {
        Activity activity = whileLoading(() -> Robolectric.setupActivity(screen));
        // tMyName is filled from the reply, so non-empty text means the reply was shown.
        waitFor(() -> !text(activity, R.id.tMyName).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        GridView grid = activity.findViewById(R.id.grid);
        return text(activity, R.id.leader1Name) + " " + text(activity, R.id.leader1Rank) + "|"
                + text(activity, R.id.leader2Name) + "|" + text(activity, R.id.leader3Name) + "|"
                + text(activity, R.id.tMyRank) + " " + text(activity, R.id.tMyName) + " " + text(activity, R.id.tMyPoint) + "|"
                + (grid.getAdapter() == null ? 0 : grid.getAdapter().getCount());
    }

    @Test
    public void allTimeRankingShowsPodiumOwnRowAndGrid() throws Exception {
        // Read as: first place with its points text 65 Puan, then the second and third names, then
        // own rank 3 with 40 Puan, then 5 grid rows.
        assertEquals("Zeynep Demir 65 Puan|Mehmet Kaya|Ayşe Yılmaz|3 Ayşe Yılmaz 40 Puan|5", ranking(LeaderActivity.class));
    }

    @Test
    public void monthlyRankingSumsTheLastThirtyDays() throws Exception {
        assertEquals("Mehmet Kaya 45 Puan|Can Arslan|Ece Aydın|6 Ayşe Yılmaz 20 Puan|5", ranking(LeaderActivityay.class));
    }

    @Test
    public void weeklyRankingSumsTheLastSevenDays() throws Exception {
        assertEquals("Zeynep Demir 25 Puan|Elif Şahin|Mehmet Kaya|5 Ayşe Yılmaz 12 Puan|5", ranking(LeaderActivityhafta.class));
    }

    @Test
    public void shortListsFillOnlyTheirSlots() throws Exception {
        // A fresh data directory with three users. Each round appends one score line and restarts
        // the server on it, and expected[k] is the ranking after k lines.
        Path data = Files.createTempDirectory("ranking");
        Files.writeString(data.resolve("users.txt"), "1|Bir|p|0|0|0|0|0|1\n2|İki|p|0|0|0|0|0|1\n3|Üç|p|0|0|0|0|0|1\n");
        String[] expected = {
                "Bir 0 Puan|||1 Bir 0 Puan|0",
                "İki 9 Puan|||2 Bir 0 Puan|0",
                "İki 9 Puan|Üç||3 Bir 0 Puan|0",
                "İki 9 Puan|Üç|Bir|3 Bir 7 Puan|0"};
        // With no score lines, only leader1 and the own row are filled, both by Bir at 0 Puan.
        // After user 2's 9-point line, İki takes first place and Bir drops to rank 2.
        String[] scoreLines = {"", "2|9|1\n", "3|8|1\n", "1|7|1\n"};
        String scores = "";
        for (int rows = 0; rows < 4; rows++) {
            scores += scoreLines[rows];
            Files.writeString(data.resolve("scores.txt"), scores);
            // startServer stops the previous server and points BaseUrl at the new port.
            startServer(data);
            assertEquals(expected[rows], ranking(LeaderActivity.class));
        }
    }

    @Test
    public void tabsOpenTheOtherRankingsAndGoBack() {
        Class<?>[] targets = {LeaderActivity.class, LeaderActivityay.class, LeaderActivityhafta.class, MainActivity.class};
        for (Class<? extends Activity> screen : new Class[]{LeaderActivity.class, LeaderActivityay.class, LeaderActivityhafta.class}) {
            Activity activity = Robolectric.setupActivity(screen);
            // The tab row is the second child of title0's parent. Its four children open
            // LeaderActivity, LeaderActivityay, LeaderActivityhafta and MainActivity in that order
            // on every ranking screen, and nothing waits for a reply because only the started
            // screens are checked.
            ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.title0).getParent()).getChildAt(1);
            for (int i = 0; i < 4; i++) {
                tabs.getChildAt(i).performClick();
                assertEquals(targets[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void serverErrorGivesAnErrorToast() throws Exception {
        // With the server stopped, the toast reports NoConnectionError, the dialog is closed, and
        // the own row and grid stay empty.
        server.stop();
        Activity activity = Robolectric.setupActivity(LeaderActivityhafta.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NoConnectionError"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(activity, R.id.tMyName));
        assertNull(((GridView) activity.findViewById(R.id.grid)).getAdapter());
    }
}
