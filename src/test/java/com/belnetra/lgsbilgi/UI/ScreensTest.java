package com.belnetra.lgsbilgi.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetra.lgsbilgi.R;
import com.belnetra.lgsbilgi.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTest {

    private static final Class<?>[] SCREENS = {MainActivity.class, QuizActivity.class, JokerPurchaseActivity.class,
            LeaderActivity.class, LeaderActivityay.class, LeaderActivityhafta.class, NewsActivity.class};

    private static void goOffline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void offlineEachScreenShowsTheDialogThatOpensMainActivity() {
        goOffline();
        for (Class<?> screen : SCREENS) {
            Activity activity = Robolectric.setupActivity(screen.asSubclass(Activity.class));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("İnternet erişiminde bir problem olabilir...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.findViewById(android.R.id.button2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(".UI.MainActivity", started(activity));
        }
    }

    @Test
    public void bannerMenuOpensEachTarget() {
        goOffline();
        int[] items = {R.id.action_home, R.id.profil, R.id.siralama, R.id.market, R.id.duyuru,
                R.id.action_youtube, R.id.action_share, R.id.action_more, R.id.action_rate};
        String[] targets = {".UI.MainActivity", ".UI.ProfileActivity", ".UI.LeaderActivityhafta", ".UI.ShopActivity", ".UI.NewsActivity",
                "android.intent.action.VIEW https://www.youtube.com/", "android.intent.action.CHOOSER null",
                "android.intent.action.VIEW market://search?q=pub:Belnetra", "android.intent.action.VIEW market://details?id=com.belnetra.lgsbilgi"};
        for (int s = 0; s < 6; s++) {
            Activity activity = Robolectric.setupActivity(SCREENS[s].asSubclass(Activity.class));
            for (int i = 0; i < items.length; i++) {
                shadowOf(activity).clickMenuItem(items[i]);
                assertEquals(SCREENS[s].getSimpleName(), targets[i], started(activity));
            }
        }
    }

    @Test
    public void openedScreensShowTheirContent() throws Exception {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        shop.findViewById(R.id.jokerShop).performClick();
        assertEquals(".UI.JokerPurchaseActivity", started(shop));

        startMain();
        assertEquals("Altın: 120\nSeyirci Joker: 2\nYarı-Yarıya Jokeri: 2\nDeğiştirme Joker: 2",
                text(Robolectric.setupActivity(ProfileActivity.class), R.id.tProfile));

        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        ListView list = news.findViewById(R.id.newsList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Haftalık yarışma\nBu hafta en çok puan toplayan ilk üç kişi altın kazanır.", list.getAdapter().getItem(1));

        Intent result = new Intent().putExtra("totalPoint", "3").putExtra("id", "0");
        assertEquals("Puanın: 3", text(Robolectric.buildActivity(StopQuizActivity.class, result).setup().get(), R.id.tResult));
        result.putExtra("totalPoint", "-1").putExtra("id", "1");
        assertEquals("Dereceli yarışma bitti\nTüm soruları çözdün", text(Robolectric.buildActivity(StopQuizActivity.class, result).setup().get(), R.id.tResult));

        Intent level = new Intent().putExtra("levelRank", "2").putExtra("levelName", "Çalışkan").putExtra("levelPoint", "100");
        assertEquals("Tebrikler! 2. seviye: Çalışkan\n100 Puan", text(Robolectric.buildActivity(LevelUpActivity.class, level).setup().get(), R.id.tLevel));
    }
}
