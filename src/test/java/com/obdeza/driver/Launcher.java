/*
 * Opens the activity that the manifest marks as the launcher, with every permission the app
 * requests already granted, and prints the visible texts of that first screen. It then advances
 * the main looper in 100 ms steps, for at most 10 s of wall time, and reports the class of the
 * activity the screen starts. It starts no server itself, so network answers arrive only if a
 * StubServer already listens on the configured port.
 */
package com.obdeza.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: runs the manifest's launcher activity against the
 * server stand-in that is already running and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // requestedPermissions is the app's full list from its manifest, so the screen runs as if
        // the user had allowed each one.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The launch intent resolves to the activity with the MAIN/LAUNCHER filter, so no class
        // name has to be written here.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        print(splash);
        // The limit is wall time; each pass moves the looper 100 ms and sleeps 50 ms so background
        // replies can land, which leaves room for a splash screen that waits several seconds.
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // If nothing was started before the limit, the run ends silently.
        if (next != null) {
            System.out.println("-> opens " + next.getComponent().getShortClassName());
        }
    }

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView());
    }

    private static void print(View v) {
        // Returning before the ViewGroup branch skips a hidden view's whole subtree, not just the
        // view itself.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels print as well; empty texts
        // are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
