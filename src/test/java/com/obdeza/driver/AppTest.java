package com.obdeza.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the server stand-in, started once in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
            // Another test JVM on this machine may hold the port: wait for it to end.
            long end = System.currentTimeMillis() + 900000;
            while (server == null) {
                try {
                    server = StubServer.start(port, "stubs/server/seed");
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) throw e;
                    Thread.sleep(1000);
                }
            }
        }
        server.state.reset();
    }

    /** Stores the server's user as the logged-in driver, as LoginActivity does. */
    protected User loginAs(int userId) throws Exception {
        JSONObject row = server.state.find("users", "user_id", userId);
        User u = new User();
        u.setUserId(userId);
        u.setUsername(row.getString("email"));
        u.setEmail(row.getString("email"));
        u.setFullName(row.getString("full_name"));
        u.setPhone(row.getString("phone"));
        u.setDriverType(row.getInt("driver_type"));
        DBUser db = new DBUser(RuntimeEnvironment.getApplication());
        db.delete();
        db.save(u);
        return u;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there), at most 10 s. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The newest dialog that is showing, or null. */
    protected static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a dialog to show and returns the text of its view id. */
    protected static String dialogText(int id) {
        await(() -> shownDialog() != null && shownDialog().findViewById(id) != null);
        return ((TextView) shownDialog().findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static View view(Activity a, int id) {
        return a.findViewById(id);
    }
}
