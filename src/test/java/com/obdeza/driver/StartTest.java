/*
 * Tests for app start-up. They cover the splash screen choosing the landing page, the main screen
 * or a forced update dialog, the landing page's route to login, and the login screen. The login
 * tests cover storage, token registration, each refusal message and the password eye icon.
 * grantAll grants the permissions up front so the splash goes straight on. The denied-permission
 * test leaves them out and answers the TedPermission request itself.
 */
package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.obdeza.driver.db.DBUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start of the app: splash, landing, login. */
public class StartTest extends AppTest {
    /**
     * The permissions grantAll gives the application before the splash is launched.
     */
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /**
     * Works only on explicit intents; an implicit one has no component and getComponent returns
     * null.
     */
    private static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void splashOpensLandingForNewUser() {
        grantAll();
        SplashScreen splash = launch(SplashScreen.class);
        assertEquals("Version 1.0", text(splash, R.id.tv_version));
        // Waits up to 6000 ms. With no stored driver, the splash opens the landing page and
        // finishes itself.
        Intent next = awaitNextStarted(splash, 6000);
        assertEquals(LandingImage.class.getName(), target(next));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRefreshesStoredDriverAndOpensMain() throws Exception {
        loginAs(1);
        // The server's name is changed after login, so the stored driver matches it only if the
        // splash refreshes it.
        server.state.find("users", "user_id", 1).put("full_name", "Budi S.");
        grantAll();
        SplashScreen splash = launch(SplashScreen.class);
        Intent next = awaitNextStarted(splash, 6000);
        assertEquals(MainActivity.class.getName(), target(next));
        // The flags must be exactly NEW_TASK|CLEAR_TASK, so Main replaces the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("Budi S.", new DBUser(splash).findUser().getFullName());
        assertNull(awaitNextStarted(splash, 4000));   // the splash's timer opens no second one
    }

    @Test
    public void outdatedVersionShowsUpdateDialogThatCannotBePassed() throws Exception {
        // A version_code 2 row makes the installed build outdated, so the splash shows an update
        // dialog instead of moving on.
        server.state.table("version_management").add(new JSONObject().put("id", 2).put("application_id", "2")
                .put("version_code", 2).put("notification_title", "Versi 2.0").put("changelog", "<b>Wajib update</b>")
                .put("url_to_update", "http://127.0.0.1:8089/download/driver2.apk"));
        grantAll();
        SplashScreen splash = launch(SplashScreen.class);
        assertEquals("Versi 2.0", dialogText(R.id.tv_dialog_title));
        // The changelog is HTML. Its tags are rendered, so the dialog text is the bare words.
        assertEquals("Wajib update", dialogText(R.id.tv_dialog_message));
        assertEquals(View.GONE, shownDialog().findViewById(R.id.btn_bottom).getVisibility());
        // The bottom button is hidden and back does not dismiss the dialog, so the update cannot
        // be skipped.
        shownDialog().onBackPressed();
        assertTrue(shownDialog() != null);
        shownDialog().findViewById(R.id.btn_top).performClick();
        // The top button opens the download URL with ACTION_VIEW, and nothing else is started
        // within 5 s.
        Intent update = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://127.0.0.1:8089/download/driver2.apk", update.getDataString());
        assertNull(awaitNextStarted(splash, 5000));
    }

    @Test
    public void deniedPermissionToastsAndStays() {
        SplashScreen splash = launch(SplashScreen.class);
        Intent ask = nextStarted(splash);
        assertEquals(TedPermissionActivity.class.getName(), target(ask));
        // The permission activity the splash started is built by hand so its request can be
        // answered: the first permission is denied, every other is granted.
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(asking).getLastRequestedPermission();
        int[] answers = new int[req.requestedPermissions.length];
        answers[0] = PackageManager.PERMISSION_DENIED;
        for (int i = 1; i < answers.length; i++) answers[i] = PackageManager.PERMISSION_GRANTED;
        asking.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, answers);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied\n"));
        // Drains every later start within 5 s, each up to 5000 ms apart. Any that comes must be
        // implicit, so the splash never moves on to another screen and is not finishing.
        for (Intent i; (i = awaitNextStarted(splash, 5000)) != null; ) {
            assertNull(i.getComponent());
        }
        assertFalse(splash.isFinishing());
    }

    @Test
    public void landingLeadsToLogin() {
        LandingImage landing = launch(LandingImage.class);
        click(landing, R.id.btn_masuk);
        assertEquals(LoginActivity.class.getName(), target(nextStarted(landing)));
    }

    private static LoginActivity typeLogin(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginStoresDriverRegistersTokenAndOpensMain() throws Exception {
        LoginActivity login = typeLogin("budi@driver.test", "rahasia1");
        // Logging in is asynchronous, so the test waits until the screen starts something or
        // finishes.
        await(() -> nextStarted(login) != null || login.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(1, new DBUser(login).findUser().getUserId());
        String tkn = login.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("tkn", "");
        // The token is kept in the "Settings" preferences under "tkn" as 64 lowercase hex digits.
        // The server row gets the same value later, hence the await.
        assertTrue(tkn.matches("[0-9a-f]{64}"));
        JSONObject row = server.state.find("users", "user_id", 1);
        await(() -> tkn.equals(row.optString("token")));
    }

    @Test
    public void loginRefusesEmptyFieldsAndEachAnswerCode() {
        typeLogin("", "");
        assertEquals("Silakan isi semua masukan!", dialogText(R.id.tv_pesan_error));
        shownDialog().findViewById(R.id.btn_ok).performClick();
        // Each pair of email and password must produce a dialog starting with its message. The ok
        // button clears it before the next try.
        String[][] cases = {
                {"budi@driver.test", "salah", "Email dan Password Tidak Cocok!"},
                {"joko@driver.test", "rahasia3", "Akun anda belum aktif"},
                {"rina@driver.test", "rahasia4", "Akun anda sedang disuspend"},
                {"dedi@driver.test", "rahasia5", "Akun anda sudah dihapus"},
                {"ani@customer.test", "rahasia6", "Anda bukan driver"},
                {"eko@driver.test", "rahasia7", "Login tidak dapat dilakukan karena akun ini masih digunakan pada device yang lain"}};
        for (String[] c : cases) {
            typeLogin(c[0], c[1]);
            String shown = dialogText(R.id.tv_pesan_error);
            assertTrue(shown, shown.startsWith(c[2]));
            shownDialog().findViewById(R.id.btn_ok).performClick();
        }
        // The screen is left while a login is under way: its answer shows nothing on the gone screen.
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.et_email)).setText("budi@driver.test");
        ((EditText) left.get().findViewById(R.id.et_password)).setText("salah");
        left.get().findViewById(R.id.btn_login).performClick();
        // The screen is destroyed before the answer arrives. Waiting up to 3000 ms lets that
        // answer come back, yet no dialog shows and no driver is stored.
        left.pause().stop().destroy();
        awaitNextStarted(left.get(), 3000);
        assertNull(shownDialog());
        assertTrue(new DBUser(RuntimeEnvironment.getApplication()).isNull());
    }

    @Test
    public void eyeIconShowsAndHidesPassword() {
        LoginActivity login = launch(LoginActivity.class);
        EditText password = login.findViewById(R.id.et_password);
        click(login, R.id.ivShowPassword);
        // Each tap of the eye switches between plain text input and the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(login, R.id.ivShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
