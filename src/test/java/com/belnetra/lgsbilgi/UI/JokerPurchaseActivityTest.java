/*
 * Robolectric tests of JokerPurchaseActivity against the ServerTest backend. openShop signs a user
 * in and loads MainActivity so AppUtils.user is set. It then opens the shop while the server holds
 * its reply, to catch the loading dialog, and waits for the grid. The tests click grid items and
 * check toasts, started screens and the server's user row.
 */
package com.belnetra.lgsbilgi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnetra.lgsbilgi.R;
import com.belnetra.lgsbilgi.ServerTest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JokerPurchaseActivityTest extends ServerTest {

    private JokerPurchaseActivity openShop(String userId) throws Exception {
        // The stored id must be set before startMain, because MainActivity posts it to load the
        // user.
        signIn(userId);
        startMain();
        JokerPurchaseActivity shop = whileLoading(() -> Robolectric.setupActivity(JokerPurchaseActivity.class));
        GridView grid = shop.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shop;
    }

    private static View item(JokerPurchaseActivity shop, int position) {
        GridView grid = shop.findViewById(R.id.grid);
        // Builds the item view from the adapter with no recycled view, so its texts and clicks
        // work without a laid-out grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void enoughGoldBuysFiveJokers() throws Exception {
        JokerPurchaseActivity shop = openShop("1");
        View audience = item(shop, 0);
        assertEquals("Seyirci Joker", ((TextView) audience.findViewById(R.id.tTitle)).getText().toString());
        assertEquals("30", ((TextView) audience.findViewById(R.id.tAmount)).getText().toString());

        whileLoading(audience::performClick);
        waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Joker başarılı bir şekilde satın alındı", ShadowToast.getTextOfLatestToast());
        // Item 0 lists 30 and gold ends at 90; the second purchase below brings it to 65, so item
        // 2 costs 25.
        assertEquals("90", serverUser("1").getString("GoldAmount"));
        assertEquals("7", serverUser("1").getString("WatcherJoker"));

        item(shop, 2).performClick();
        waitFor(() -> serverUser("1").optString("FiftyJoker").equals("7"));
        assertEquals("65", serverUser("1").getString("GoldAmount"));
    }

    @Test
    public void tooLittleGoldOrAServerRefusalGivesAnErrorToast() throws Exception {
        JokerPurchaseActivity shop = openShop("2");
        item(shop, 1).performClick();
        // User 2 is refused before any request is sent: the toast is already there right after the
        // click.
        assertEquals("Yeteri kadar altının yok :(", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        // After a pause there is still only one toast, and the server's gold stays at 15.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("15", serverUser("2").getString("GoldAmount"));

        shop = openShop("1");
        for (int i = 0; i < 4; i++) {
            // Direct calls for user 1 change its server row behind the open shop, and the click
            // after them must end in the server's refusal toast.
            server.reply("jokerInsert.php", Map.of("UserId", "1", "Joker", "1"));
        }
        item(shop, 1).performClick();
        waitFor(() -> "Bir sorun oluştu lütfen tekrar deneyin".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(shop).getNextStartedActivity());

        shop.findViewById(R.id.backPress).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }
}
