/*
 * Robolectric tests of the driver's account screens: profile, profile edit and photo upload,
 * password and email change, forgotten password, inbox and settings. Each test logs in with
 * loginAs, launches a screen, drives it with click and type, and uses await for results that
 * arrive after a network round trip. Checks read both the screen and server.state, whose tables
 * the tests also edit before a screen loads. A check made without await marks a rule the screen
 * enforces before sending anything.
 */
package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdeza.driver.db.DBUser;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AccountTest extends AppTest {

    /**
     * Returns the row server.state.find gives for that table and field value. Tests call put on it
     * to change data before a screen reads it.
     */
    static JSONObject row(String table, String field, Object value) {
        return server.state.find(table, field, value);
    }

    /**
     * Clicks every ImageButton in the toolbar, because the up arrow is found here as such a child,
     * not by id.
     */
    static void navigateUp(Activity a) {
        Toolbar t = a.findViewById(R.id.toolbar);
        for (int i = 0; i < t.getChildCount(); i++) {
            if (t.getChildAt(i) instanceof ImageButton) t.getChildAt(i).performClick();
        }
    }

    /** A form POST (or a GET when form is null) straight to the server stand-in. */
    static String http(String path, String form) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // setDoOutput(true) turns the request into a POST. Without a form the default GET is sent,
        // as the settings test does for the privacy page.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request, and an error status makes getInputStream
        // throw, so a failed call fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Takes the first code stored for that user and tag. get(0) throws if none exists yet, so
     * callers must wait for one first.
     */
    static String code(int userId, String tag) {
        return server.state.where("verification_codes", c -> c.optInt("user_id") == userId && c.optString("tag").equals(tag))
                .get(0).optString("code");
    }

    @Test
    public void profileShowsDriverAndVehicleAndLeadsToEmailCode() throws Exception {
        loginAs(1);
        // Set before launch so the profile shows the pending-email block and the verify button
        // carries this address.
        row("users", "user_id", 1).put("email_sementara", "budi.baru@driver.test");
        // Counted before the screen starts, so the last line can check that destroying it brings
        // the count back down.
        long threads = volleyThreads();
        ActivityController<Profile> profile = Robolectric.buildActivity(Profile.class).setup();
        Profile a = profile.get();
        await(() -> text(a, R.id.tv_name).equals("Budi Santoso"));
        assertEquals("Laki-Laki", text(a, R.id.tv_gender));
        assertEquals("M-Ride", text(a, R.id.tv_jenis_driver));
        assertEquals("B 1234 XYZ", text(a, R.id.tv_plat_nomor));
        assertEquals(View.VISIBLE, view(a, R.id.ll_sementara).getVisibility());

        // Changed on the server only, so the colour shows only after the pull-to-refresh loads it
        // again.
        row("vehicles", "user_id", 1).put("vehicle_color", "Putih");
        pull(view(a, R.id.refreshLayout));
        await(() -> text(a, R.id.tv_color_kendaraan).equals("Putih"));

        click(a, R.id.btn_verifikasi);
        Intent i = started(a, ValidateRegister.class);
        // The profile path passes throughWhich 3, while the forgotten-password path below passes
        // 4.
        assertEquals(3, i.getIntExtra("throughWhich", 0));
        assertEquals("budi.baru@driver.test", i.getStringExtra("emailAddress"));
        profile.pause().stop().destroy();
        await(() -> volleyThreads() == threads);   // the screen's request queue ends with it
    }

    @Test
    public void editProfileSavesNamePhoneAndGender() throws Exception {
        loginAs(1);
        EditProfileActivity a = launch(EditProfileActivity.class);
        await(() -> text(a, R.id.et_fullname).equals("Budi Santoso"));
        // The stored profile shows as "Pria". Picking the woman icon switches it, and saving
        // stores "P" in user_profiles.
        assertEquals("Pria", text(a, R.id.etGender));
        click(a, R.id.etGender);
        a.findViewById(R.id.ivWoman).performClick();
        assertEquals("Wanita", text(a, R.id.etGender));
        type(a, R.id.et_fullname, "Budi Santosa");
        type(a, R.id.etPhone, "081200001111");
        click(a, R.id.btn_simpan);
        assertEquals("Perubahan Telah Berhasil Dilakukan.", dialogText(R.id.tv_pesan));
        assertEquals("Budi Santosa", row("users", "user_id", 1).getString("full_name"));
        assertEquals("081200001111", row("users", "user_id", 1).getString("phone"));
        assertEquals("P", row("user_profiles", "user_id", 1).getString("gender"));
    }

    @Test
    public void editProfilePicksCropsAndUploadsPhoto() throws Exception {
        loginAs(1);
        EditProfileActivity a = launch(EditProfileActivity.class);
        await(() -> text(a, R.id.et_fullname).length() > 0);
        // A copy of a bundled PNG in the cache dir gives the pick and crop flow a real file to
        // read.
        File photo = new File(a.getCacheDir(), "foto_budi.jpg");
        java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/drawable/ic_man.png"), photo.toPath());
        click(a, R.id.ib_photo_profile);
        // The photo button starts a content picker for a result, and its answer below hands back
        // the file's Uri.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertNotEquals(Uri.fromFile(photo), out);   // the crop goes to a copy: the picked photo stays
        java.nio.file.Files.copy(photo.toPath(), java.nio.file.Paths.get(out.getPath()));   // as UCrop writes it
        // UCrop answers with a file Uri; Robolectric's ImageDecoder can't read one on SDK 35, so the
        // answer names the crop by its bare path, which ImageView decodes through BitmapFactory.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.parse(out.getPath())));
        // Awaited because the upload completes only after the crop result is handled. The stored
        // name is the picked file's.
        await(() -> row("user_profiles", "user_id", 1).optString("profile_pic").equals("foto_budi.jpg"));
        assertTrue(row("profile_pictures", "user_id", 1).getString("image").length() > 0);
    }

    @Test
    public void photoStaysForUserType3() throws Exception {
        loginAs(1);
        // Set before launch, so the screen refuses the photo change: an error dialog shows and no
        // picker starts.
        row("users", "user_id", 1).put("user_type", 3);
        EditProfileActivity a = launch(EditProfileActivity.class);
        await(() -> text(a, R.id.et_fullname).length() > 0);
        click(a, R.id.ib_photo_profile);
        assertEquals("Driver tidak bisa mengubah foto", dialogText(R.id.tv_pesan_error));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void changePasswordChecksFieldsAndOldPassword() throws Exception {
        loginAs(1);
        EditPassword a = launch(EditPassword.class);
        // With every field empty, the fill-all message shows before anything is sent.
        click(a, R.id.btn_simpan);
        assertEquals("Mohon untuk mengisi semua data.", dialogText(R.id.content_text));
        type(a, R.id.et_password_lama, "salah");
        type(a, R.id.et_password_baru, "baru12345");
        // The new and repeated passwords differ by one character, a mismatch also caught without a
        // request, so no await is needed.
        type(a, R.id.et_ulangi_password_baru, "baru1234");
        click(a, R.id.btn_simpan);
        assertEquals("Password dan Ulangi Password Tidak Cocok", dialogText(R.id.content_text));
        type(a, R.id.et_ulangi_password_baru, "baru12345");
        click(a, R.id.btn_simpan);
        // Only the server can reject the old password, so this message needs await.
        await(() -> "Password lama Anda salah, silakan coba lagi.".equals(dialogText(R.id.content_text)));
        type(a, R.id.et_password_lama, "rahasia1");
        click(a, R.id.btn_simpan);
        await(() -> "Berhasil!".equals(dialogText(R.id.title_text)));
        // The login endpoint answers "2" for the new password, and for a replaced one it answers
        // "0", as the forgotten-password test checks.
        assertEquals("2", http("/klik_driver_login.php", "email=budi@driver.test&password=baru12345&imei=x"));

        EditText baru = a.findViewById(R.id.et_password_baru);
        // The eye button toggles: the first click drops the masking, and the second puts a
        // PasswordTransformationMethod back.
        click(a, R.id.btn_eye);
        assertNull(baru.getTransformationMethod());
        click(a, R.id.btn_eye);
        assertTrue(baru.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void changeEmailChecksAddressThenConfirmsWithCode() throws Exception {
        loginAs(1);
        EditEmailAddress a = launch(EditEmailAddress.class);
        click(a, R.id.btnSend);
        assertEquals("Inputan Tidak Boleh Kosong", text(a, R.id.tvError));
        type(a, R.id.etNewEmailAddress, "siti@driver.test");
        // Availability is checked while typing, without a click, against addresses the server
        // already holds.
        await(() -> text(a, R.id.tvNewEmail).equals("Alamat email sudah terdaftar"));
        type(a, R.id.etNewEmailAddress, "budi.baru@driver.test");
        await(() -> text(a, R.id.tvNewEmail).equals("Alamat email tersedia"));
        click(a, R.id.btnSend);
        assertTrue(dialogText(R.id.tv_pesan).contains("kode verfikasi"));
        // The dialog's button moves on to code entry and passes its intent to ValidateRegister.
        shownDialog().findViewById(R.id.btn_login).performClick();
        Intent i = started(a, ValidateRegister.class);

        ValidateRegister v = launch(ValidateRegister.class, i);
        // The code is read from server state, so the test never has to guess it.
        type(v, R.id.et_kode, code(1, "VERIFIKASI_EMAIL"));
        click(v, R.id.btn_verifikasi);
        assertEquals("Alamat email berhasil diubah", dialogText(R.id.tv_pesan));
        assertEquals("budi.baru@driver.test", row("users", "user_id", 1).getString("email"));
        // The local user record takes the new email as its username too.
        assertEquals("budi.baru@driver.test", new DBUser(v).findUser().getUsername());
    }

    @Test
    public void forgotPasswordSendsCodeAndSavesNewPassword() throws Exception {
        LupaPassword a = launch(LupaPassword.class);
        click(a, R.id.btn_reset);
        assertEquals("Semua isian tidak boleh kosong", dialogText(R.id.tv_pesan_error));
        // The email field accepts this number, and it leads to user 1, whose code is read below.
        type(a, R.id.et_email, "81234567890");
        click(a, R.id.btn_reset);
        Intent i = started(a, ValidateRegister.class);
        assertEquals(4, i.getIntExtra("throughWhich", 0));

        ValidateRegister v = launch(ValidateRegister.class, i);
        // Waits until user 1 has a stored code, since code() throws while none exists.
        await(() -> !server.state.where("verification_codes", c -> c.optInt("user_id") == 1).isEmpty());
        String code = code(1, "RESET_PASSWORD");
        // Types a code sure to be wrong: a real "4821" gets "0000", and a real "0000" gets "1111".
        type(v, R.id.et_kode, code.equals("0000") ? "1111" : "0000");
        type(v, R.id.et_password_baru, "lupa12345");
        type(v, R.id.et_ulangi_password, "lupa1234");
        click(v, R.id.btn_verifikasi);
        // The repeat mismatch is caught on the device before the code is sent, so there is no
        // await.
        assertEquals("Password baru dan ulangi password tidak sama", dialogText(R.id.tv_pesan_error));
        type(v, R.id.et_ulangi_password, "lupa12345");
        click(v, R.id.btn_verifikasi);
        // Only the server rejects a wrong code, so this message needs await.
        await(() -> "Kode verifikasi salah".equals(dialogText(R.id.tv_pesan_error)));
        type(v, R.id.et_kode, code);
        click(v, R.id.btn_verifikasi);
        assertTrue(dialogText(R.id.tv_pesan).startsWith("Password berhasil diubah"));
        shownDialog().findViewById(R.id.btn_login).performClick();
        started(v, LoginActivity.class);
        assertEquals("0", http("/klik_driver_login.php", "email=budi@driver.test&password=rahasia1&imei=x"));
        assertEquals("2", http("/klik_driver_login.php", "email=budi@driver.test&password=lupa12345&imei=x"));
    }

    @Test
    public void inboxListsDeletesAndOpensMessages() throws Exception {
        loginAs(1);
        InboxMessage a = launch(InboxMessage.class);
        RecyclerView rv = a.findViewById(R.id.lv_my_order);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // RecyclerView creates row views only in a layout pass, so getChildAt returns no rows
        // without these two calls.
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        assertEquals("Promo akhir tahun", text(a, R.id.tv_title));

        // The second row holds notification 1, and confirming its delete in the alert dialog
        // removes that row from the server.
        rv.getChildAt(1).findViewById(R.id.ic_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> row("notifications", "notification_id", 1) == null);
        // The deleted row is hidden with GONE in place rather than taken out of the list.
        assertEquals(View.GONE, rv.getChildAt(1).getVisibility());

        rv.getChildAt(0).findViewById(R.id.tv_title).performClick();
        // Opening a message starts the detail screen for a result. The test launches that intent
        // itself to check the text and the read flag.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(InboxMessageDetail.class.getName(), i.getComponent().getClassName());
        InboxMessageDetail d = launch(InboxMessageDetail.class, i);
        assertEquals("Biaya admin turun 50% selama bulan Desember.", text(d, R.id.tv_message));
        await(() -> row("notifications", "notification_id", 2).optInt("is_read") == 1);
        navigateUp(d);
        started(d, InboxMessage.class);

        // An empty table makes the reload end on the no-data view.
        server.state.table("notifications").clear();
        rv.layout(0, 0, 1000, rv.getChildAt(0).getHeight());   // one row shows, the other is scrolled to
        pull(view(a, R.id.swipe_refresh_layout));
        rv.scrollBy(0, 10);   // while the reload is under way
        await(() -> view(a, R.id.ll_no_data).getVisibility() == View.VISIBLE);
        server.state.reset();   // the messages are back
        pull(view(a, R.id.swipe_refresh_layout));
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, view(a, R.id.ll_no_data).getVisibility());
    }

    @Test
    public void inboxRowReusedAfterADeleteShowsItsMessage() throws Exception {
        loginAs(1);
        for (int i = 0; i < 20; i++) {
            // Twenty more messages make 22 rows in all, far more than a list 500 pixels high shows
            // at once.
            server.state.insert("notifications", "notification_id", new JSONObject().put("user_id", 1).put("title", "Info " + i)
                    .put("message", "Pesan " + i).put("is_read", 0).put("timestamp", "2026-11-01 08:00:00"));
        }
        InboxMessage a = launch(InboxMessage.class);
        RecyclerView rv = a.findViewById(R.id.lv_my_order);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 22);
        // Exact specs pin the list at 1000 by 500, so only the first rows are bound and scrolling
        // must reuse their views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 500);
        rv.getChildAt(0).findViewById(R.id.ic_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rv.getChildAt(0).getVisibility() == View.GONE);
        long threads = volleyThreads();
        rv.scrollBy(0, 3000);                                   // the hidden view comes back for a later message
        assertEquals(threads, volleyThreads());                 // and binding the later rows starts no request queue
        // Every row bound after the scroll is visible, so a recycled view hidden by the delete
        // regains its visibility when it shows another message.
        for (int i = 0; i < rv.getChildCount(); i++) assertEquals(View.VISIBLE, rv.getChildAt(i).getVisibility());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        loginAs(1);
        Pengaturan a = launch(Pengaturan.class);
        ListView lv = a.findViewById(R.id.lv_menu_list);
        // Rows 0 to 5, in order, open these screens, and the last two both open WebBrowser.
        Class<?>[] screens = {EditProfileActivity.class, EditEmailAddress.class, EditPassword.class,
                BankAccountData.class, WebBrowser.class, WebBrowser.class};
        Intent last = null;
        for (int i = 0; i < screens.length; i++) {
            // Passes a fresh row view from the adapter along with its position and id.
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            last = started(a, screens[i]);
        }
        assertEquals("Kebijakan Privasi", last.getStringExtra("title"));
        WebBrowser w = launch(WebBrowser.class, last);
        // The WebView loads exactly the url extra that the settings row passed.
        assertEquals(last.getStringExtra("url"), shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
        // The scheme and host are cut off so http() can fetch the same path, as a GET since form
        // is null.
        assertTrue(http(last.getStringExtra("url").replaceFirst("^https?://[^/]+", ""), null).contains("tidak dibagikan"));
    }
}
