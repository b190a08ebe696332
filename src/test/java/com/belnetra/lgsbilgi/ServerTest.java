package com.belnetra.lgsbilgi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * Runs each test against a fresh backend stand-in on a free port, signed in as user 1.
 */
public abstract class ServerTest {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        startServer(Paths.get("stubs", "server", "backend"));
        signIn("1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void startServer(Path dataDir) throws Exception {
        if (server != null) server.stop();
        server = new BackendServer(dataDir, 0);
        server.start();
        AppUtils.BaseUrl = AppUtils.SiteUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    /** The sign-in stand-in: stores the signed-in user's id as sign-in would. */
    protected static void signIn(String userId) {
        try (Database database = new Database(RuntimeEnvironment.getApplication())) {
            database.getWritableDatabase().execSQL("INSERT INTO User (UserId) VALUES (?)", new Object[]{userId});
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
