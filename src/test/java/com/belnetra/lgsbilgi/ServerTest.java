package com.belnetra.lgsbilgi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import backend.BackendServer;

import com.belnetra.lgsbilgi.UI.MainActivity;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test against a fresh backend stand-in on a free port, signed in as user 1.
 */
public abstract class ServerTest {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        startServer(Paths.get("stubs", "server", "backend"));
        signIn("1");
        // ShadowMediaPlayer needs info for each data source; this gives every source a 200 ms
        // length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void startServer(Path dataDir) throws Exception {
        // A test that restarts with other data stops the running server first.
        if (server != null) server.stop();
        // Port 0 takes any free port. Both URLs are static and rebuilt from the port actually
        // bound, so later requests in this test reach this server.
        server = new BackendServer(dataDir, 0);
        server.start();
        AppUtils.BaseUrl = AppUtils.SiteUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    /** The sign-in stand-in: stores the signed-in user's id as sign-in would. */
    protected static void signIn(String userId) {
        try (Database database = new Database(RuntimeEnvironment.getApplication())) {
            database.getWritableDatabase().execSQL("DELETE FROM User");
            database.getWritableDatabase().execSQL("INSERT INTO User (UserId) VALUES (?)", new Object[]{userId});
        }
    }

    /** The start, as a user opens the app: waits until the user and the categories are loaded. */
    protected MainActivity startMain() throws InterruptedException {
        // AppUtils.user is static. A user left by an earlier test would satisfy the wait below at
        // once.
        AppUtils.user = null;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView categories = main.findViewById(R.id.categoryList);
        waitFor(() -> AppUtils.user != null && categories.getAdapter() != null);
        return main;
    }

    /** The user's row as the server holds it now. */
    protected JSONObject serverUser(String userId) {
        try {
            return new JSONObject(server.reply("userInfo.php", Map.of("UserId", userId))).getJSONArray("data").getJSONObject(0);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes a step that sends a request while the server holds its reply: the loading dialog must show. */
    protected <T> T whileLoading(Supplier<T> step) {
        // AsyncTasks run inline on the calling thread, so their work is done before the dialog
        // check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Holding the server's lock keeps its reply back until the dialog has been checked.
        synchronized (server) {
            T result = step.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            return result;
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
