package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import java.time.Duration;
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

    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The started activity's class name, asserted. */
    protected static Intent started(Activity a, Class<?> type) {
        Intent i = nextStarted(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The class name of the screen a started, or null. */
    protected static String started(Activity a) {
        Intent i = nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Lets time pass on the main looper (the splash waits 3 s) until the activity starts another. */
    protected static Intent awaitNextStarted(Activity a, long maxVirtualMs) {
        Intent next = null;
        for (long t = 0; t <= maxVirtualMs && next == null; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            next = nextStarted(a);
        }
        return next;
    }

    protected static Intent with(Class<?> type, String extra, int value) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value);
    }

    /** Pulls to refresh: runs the listener SwipeRefreshLayout (and the SmartRefreshLayout stand-in) calls at the end of a pull. */
    protected static void pull(View layout) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The live network threads of Volley's request queues (each queue runs four). */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** The driver's balance in the server's ledger. */
    protected static long balance(int userId) {
        long sum = 0;
        for (JSONObject b : server.state.where("balance_ledger", b -> b.optInt("user_id") == userId)) sum += b.optLong("amount");
        return sum;
    }

    /** The text of the newest snackbar on the screen. */
    protected static String snackbar(Activity a) {
        String[] last = {null};
        findSnackbar(a.getWindow().getDecorView(), last);
        return last[0];
    }

    private static void findSnackbar(View v, String[] last) {
        if (v.getId() == R.id.snackbar_text) last[0] = ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findSnackbar(((ViewGroup) v).getChildAt(i), last);
        }
    }
}
