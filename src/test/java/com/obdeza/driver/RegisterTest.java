/*
 * Robolectric tests for the driver sign-up screens: the two-step RegisterActivity and
 * RegisterDetail flow, and the paged RegisterActivityNew flow with its document uploads. Each test
 * types into fields, clicks, and answers the activities started for result. It then checks the
 * error dialogs, snackbars, navigation and the rows the test server's state holds after a
 * submission. The shared helpers support these steps: field reads private activity state so await
 * can poll it, picture and pickAndCrop feed a real image through the picker and the crop, and
 * fillPageOne fills the first page of the paged flow.
 */
package com.obdeza.driver;

import static com.obdeza.driver.AccountTest.http;
import static com.obdeza.driver.AccountTest.row;
import static com.obdeza.driver.AccountTest.started;
import static com.obdeza.driver.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdeza.driver.NewActivity.NewLoginActivity;
import com.obdeza.driver.NewActivity.NewRegisterActivity;
import com.shuhart.stepview.StepView;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RegisterTest extends AppTest {

    /**
     * Looks the field up only among those declared by o's runtime class, so an inherited field is
     * not found. Private access is opened before reading. Any reflection failure becomes an
     * AssertionError, so callers fail the test without declaring checked exceptions.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A real picture file, as the picker hands it over. */
    static Uri picture(Activity a, String name) throws Exception {
        // Files.copy with no options throws if the target exists, so each call within one test
        // needs its own name. The source path is relative, so the tests must run with the module
        // directory as working directory.
        File f = new File(a.getCacheDir(), name);
        Files.copy(Paths.get("src/main/res/drawable/ic_woman.png"), f.toPath());
        return Uri.fromFile(f);
    }

    /**
     * Walks one photo slot end to end: click the add button, answer the picker with a copied
     * picture, take the crop request the activity then starts, answer it, and wait for the
     * activity's encoded image. encodedField names that private field, for example "encodedString"
     * for the KTP slot and "encodedString2" for the one behind tv_add_stnk.
     */
    static void pickAndCrop(RegisterDetail a, int addId, String name, String encodedField) throws Exception {
        click(a, addId);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(a, name)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop's output file must already be on disk, because the answer below hands its path
        // straight back to the activity.
        assertTrue(new File(out.getPath()).exists());
        // The crop's file by its bare path: Robolectric's ImageDecoder can't read a file Uri on SDK 35.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.parse(out.getPath())));
        // The null check comes first, since the cast and isEmpty would throw while the field is
        // still unset.
        await(() -> field(a, encodedField) != null && !((String) field(a, encodedField)).isEmpty());
    }

    static void fillPageOne(RegisterActivityNew a, String email) throws Exception {
        // Snackbars queue in one manager for the whole JVM, whose timeouts a new test's looper has
        // lost: start each screen with a fresh one.
        java.lang.reflect.Field m = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        m.setAccessible(true);
        m.set(null, null);
        click(a, R.id.cbSetuju);
        type(a, R.id.etNama, "Andi Baru");
        type(a, R.id.etNoIdKtp, "3271010101900001");
        type(a, R.id.etNoHp, "081355550000");
        type(a, R.id.etAlamat, "Jl. Merdeka No. 10, Bandung");
        type(a, R.id.etPassword, "andi12345");
        type(a, R.id.etEmail, email);
    }

    @Test
    public void stepOneRefusesBadInputAndHandsOnWhatItHas() {
        RegisterActivity a = launch(RegisterActivity.class);
        // With every field empty, one dialog lists all the problems, so both the name and the
        // email messages must appear in it.
        click(a, R.id.btn_next);
        String pesan = dialogText(R.id.tv_pesan_error);
        assertTrue(pesan, pesan.contains("nama lengkap") && pesan.contains("mengisi alamat email"));
        type(a, R.id.et_fullname, "Andi Baru");
        type(a, R.id.et_email_address, "andi@");
        type(a, R.id.et_password, "1234567");
        click(a, R.id.btn_next);
        pesan = dialogText(R.id.tv_pesan_error);
        // The name is now filled, so its message drops out. A malformed email ("andi@") and a
        // 7-character password are each reported.
        assertTrue(pesan, pesan.contains("email valid") && pesan.contains("Minimal Password") && !pesan.contains("nama"));

        type(a, R.id.et_password, "andi1234");
        type(a, R.id.et_email_address, "budi@driver.test");
        await(() -> (boolean) field(a, "isError"));
        // Taken after the first availability check, so a second check that built a new request
        // queue would raise the count asserted below.
        long threads = volleyThreads();
        click(a, R.id.btn_next);
        assertEquals("Alamat email sudah terdaftar", dialogText(R.id.tv_pesan_error));
        type(a, R.id.et_email_address, "andi.baru@driver.test");
        await(() -> !(boolean) field(a, "isError"));
        assertEquals(threads, volleyThreads());   // the second check reuses the first one's queue

        click(a, R.id.et_gender);
        ViewGroup content = a.findViewById(android.R.id.content);
        // The gender chooser is the last view added to the content frame, where ivMan is found.
        // The field then shows "Pria", while the extra handed on below is "L".
        content.getChildAt(content.getChildCount() - 1).findViewById(R.id.ivMan).performClick();
        assertEquals("Pria", text(a, R.id.et_gender));
        type(a, R.id.et_phone, "081355550000");
        click(a, R.id.btn_next);
        Intent i = started(a, RegisterDetail.class);
        assertEquals("L", i.getStringExtra("gender"));
        assertEquals("081355550000", i.getStringExtra("phone"));
        assertEquals("andi.baru@driver.test", i.getStringExtra("email"));
    }

    @Test
    public void stepTwoCreatesAnInactiveDriver() throws Exception {
        // Starts RegisterDetail directly with the extras step one hands over, so this test does
        // not go through step one.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RegisterDetail.class)
                .putExtra("fullname", "Andi Baru").putExtra("email", "andi.baru@driver.test")
                .putExtra("password", "andi1234").putExtra("phone", "081355550000").putExtra("gender", "L");
        RegisterDetail a = launch(RegisterDetail.class, in);
        click(a, R.id.btn_send);
        String pesan = dialogText(R.id.tv_pesan_error);
        // An empty send lists the vehicle type, the licence plate and the photos together.
        assertTrue(pesan, pesan.contains("jenis kendaraan") && pesan.contains("plat nomor") && pesan.contains("foto"));

        click(a, R.id.et_driver_type);
        ListView lv = shownDialog().findViewById(R.id.lv_sub_menu);
        // The id passed is position+1. Position 1 in the driver-type menu shows as "M-Car" and is
        // saved as driver_type 2 further down.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 2);
        click(a, R.id.ib_vehicle_color);
        lv = shownDialog().findViewById(R.id.lv_sub_menu);
        lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 4);
        assertEquals("M-Car", text(a, R.id.et_driver_type));
        assertEquals("Putih", text(a, R.id.et_vehicle_color));
        // Typed in lower case. The vehicles row later holds "B 9999 XY", so the plate is
        // upper-cased before it is stored.
        type(a, R.id.et_licese_plat, "b 9999 xy");
        type(a, R.id.et_vehicle_brand, "Toyota");
        type(a, R.id.et_vehicle_type, "Avanza");

        pickAndCrop(a, R.id.tv_add_ktp, "ktp.png", "encodedString");
        click(a, R.id.btn_send);
        // With only the KTP photo given, exactly one line remains in the message, ending in a
        // newline.
        assertEquals("- Mohon untuk upload foto sim\n", dialogText(R.id.tv_pesan_error));
        pickAndCrop(a, R.id.tv_add_stnk, "stnk.png", "encodedString2");

        click(a, R.id.tv_kebijakan_privasi);
        assertTrue(started(a, WebBrowser.class).getStringExtra("url").endsWith("/setting/find_setting_baru/KEBIJAKAN_PRIVASI"));

        click(a, R.id.btn_send);
        // A successful send shows the activation notice. The rows below show the account was
        // created inactive, with the gender, plate and STNK file name taken from this screen.
        assertTrue(dialogText(R.id.tv_pesan).contains("aktifasi akun driver"));
        JSONObject u = row("users", "email", "andi.baru@driver.test");
        assertEquals("inactive", u.getString("status"));
        assertEquals(2, u.getInt("driver_type"));
        assertEquals("081355550000", u.getString("phone"));
        assertEquals("L", row("user_profiles", "user_id", u.getInt("user_id")).getString("gender"));
        assertEquals("B 9999 XY", row("vehicles", "user_id", u.getInt("user_id")).getString("license_plat"));
        assertEquals("stnk.png", server.state.where("driver_documents", d -> d.optString("jenis").equals("STNK")).get(0).getString("filename"));
        shownDialog().findViewById(R.id.btn_login).performClick();
        started(a, LoginActivity.class);
        // The new credentials are accepted by the login endpoint, which gives the asserted answer
        // even while the account is inactive.
        assertEquals("1", http("/klik_driver_login.php", "email=andi.baru@driver.test&password=andi1234&imei=x"));

        // Once the office activates the account, the dashboard finds the new driver, offline.
        u.put("status", "active");
        // The dashboard call takes the email and user_id in its path. Its "prilude" part must
        // report success and statusDriver 2 for the new driver.
        JSONObject dash = new JSONObject(http("/api/mainmenu/findAll/andi.baru@driver.test/" + u.getInt("user_id") + "?hash=x", "")).getJSONObject("prilude");
        assertEquals("success", dash.getString("status"));
        assertEquals(2, dash.getJSONObject("data").getJSONObject("dataDriver").getInt("statusDriver"));
    }

    @Test
    public void stepRegistrationPageOneRulesAndNavigation() throws Exception {
        RegisterActivityNew a = launch(RegisterActivityNew.class);
        StepView steps = a.findViewById(R.id.step_view);
        // Next stays disabled until page one is complete, agreement box included.
        assertFalse(view(a, R.id.btnSelanjutnya).isEnabled());
        fillPageOne(a, "budi@driver.test");
        assertTrue(view(a, R.id.btnSelanjutnya).isEnabled());
        type(a, R.id.etNama, "An");
        // "An" has 2 characters, one under the 3-character minimum, so next is refused with a
        // snackbar.
        click(a, R.id.btnSelanjutnya);
        assertEquals("Nama minimal 3 karakter", snackbar(a));
        type(a, R.id.etNama, "Andi Baru");
        // The availability label updates asynchronously after the email is typed, so the test
        // waits for the registered-email text.
        await(() -> text(a, R.id.tvKetersediaanEmail).equals("Alamat email sudah terdaftar"));
        // The first snackbar gives way to the next only once its own time has run out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        click(a, R.id.btnSelanjutnya);
        // One more second lets the queued snackbar appear before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Email telah digunakan user lain", snackbar(a));
        type(a, R.id.etEmail, "andi.baru@driver.test");
        await(() -> text(a, R.id.tvKetersediaanEmail).equals("Alamat email tersedia"));

        EditText password = a.findViewById(R.id.etPassword);
        click(a, R.id.btnShow);
        // btnShow toggles between no transformation (visible text) and a
        // PasswordTransformationMethod.
        assertNull(password.getTransformationMethod());
        click(a, R.id.btnShow);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(a, R.id.btnSelanjutnya);
        // Next moves to page two: ll2 shows, ll1 hides, the step view is on step 1 and cancel
        // becomes "Kembali".
        assertEquals(View.VISIBLE, view(a, R.id.ll2).getVisibility());
        assertEquals(View.GONE, view(a, R.id.ll1).getVisibility());
        assertEquals(1, steps.getCurrentStep());
        assertEquals("Kembali", text(a, R.id.btnBatal));
        click(a, R.id.btnBatal);
        assertEquals(View.VISIBLE, view(a, R.id.ll1).getVisibility());
        assertEquals(0, steps.getCurrentStep());
        // On page one, the same button cancels the whole registration and finishes the activity.
        click(a, R.id.btnBatal);
        assertTrue(a.isFinishing());
    }

    @Test
    public void stepRegistrationSendsDocumentsAndShowsLastPage() throws Exception {
        RegisterActivityNew a = launch(RegisterActivityNew.class);
        // A fresh email, so availability must come back as free before next leads to page two.
        fillPageOne(a, "andi.baru@driver.test");
        await(() -> text(a, R.id.tvKetersediaanEmail).equals("Alamat email tersedia"));
        click(a, R.id.btnSelanjutnya);
        // rbWanita is stored as gender "P" and rbMobil2 as driver_type 3, as the rows checked
        // below show.
        click(a, R.id.rbWanita);
        click(a, R.id.rbMobil2);
        type(a, R.id.etMerk, "Toyota");
        type(a, R.id.etTipe, "Innova");
        type(a, R.id.etPlatNomor, "B 1111 XL");
        type(a, R.id.etWarna, "Hitam");
        type(a, R.id.etTahun, "2020");
        type(a, R.id.etStnk, "12345678");
        type(a, R.id.etSim, "123456789012");
        click(a, R.id.btnSelanjutnya);
        // The vehicle fields alone are not enough: page two asks for the KTP photo first.
        assertEquals("Mohon untuk upload foto KTP terlebih dahulu", snackbar(a));

        click(a, R.id.cbKTP);
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("KTP", ask.getStringExtra("jenis"));
        // A cancelled upload leaves the KTP box unticked.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(((CheckBox) a.findViewById(R.id.cbKTP)).isChecked());

        // The same request intent now launches the upload screen for real, to get a genuine
        // result. Save stays disabled until a photo is picked.
        UploadDocumentRegisterActivity u = launch(UploadDocumentRegisterActivity.class, ask);
        assertFalse(view(u, R.id.btn_simpan).isEnabled());
        click(u, R.id.btn_pilih_foto);
        Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(u, "dokumen.png")));
        click(u, R.id.btn_simpan);
        assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
        Intent doc = shadowOf(u).getResultIntent();
        assertEquals("dokumen.png", doc.getStringExtra("filename"));

        // One upload result answers all four slots: KTP, SIM, STNK and the profile photo. This
        // yields the four driver_documents rows counted below.
        for (int id : new int[]{R.id.cbKTP, R.id.cbSIM, R.id.cbSTNK, R.id.btnUploadFoto}) {
            click(a, id);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, doc);
        }
        assertEquals("dokumen.png", text(a, R.id.etFotoText));
        click(a, R.id.btnSelanjutnya);
        // Sending page two is asynchronous. Page three shows once it is done, with the step view
        // on step 2 and the finish button visible.
        await(() -> view(a, R.id.ll3).getVisibility() == View.VISIBLE);
        assertEquals(2, ((StepView) a.findViewById(R.id.step_view)).getCurrentStep());
        assertEquals(View.VISIBLE, view(a, R.id.llBtnSelesai).getVisibility());

        JSONObject user = row("users", "email", "andi.baru@driver.test");
        assertEquals("inactive", user.getString("status"));
        assertEquals(3, user.getInt("driver_type"));
        assertEquals("Jl. Merdeka No. 10, Bandung", user.getString("address"));
        assertEquals("P", row("user_profiles", "user_id", user.getInt("user_id")).getString("gender"));
        assertEquals(4, server.state.where("driver_documents", d -> d.optInt("user_id") == user.optInt("user_id")).size());
        click(a, R.id.btnSelesai);
        assertTrue(a.isFinishing());
    }

    @Test
    public void landingOffersStepRegistrationAndNewScreensShowTheirLayouts() {
        LandingImage l = launch(LandingImage.class);
        click(l, R.id.btn_daftar);
        started(l, RegisterActivityNew.class);
        assertNotNull(launch(NewRegisterActivity.class).findViewById(R.id.et_fullname));
        assertNotNull(launch(NewLoginActivity.class).findViewById(R.id.et_email));
    }
}
