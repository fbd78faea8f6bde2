package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.obdeza.driver.db.DBUser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obdeza.driver.floating_touch.FloatingSetting;
import com.obdeza.driver.floating_touch.FloatingWidgetService;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Ends the screens a test opened, so the dashboard's 5 s timer stops working for them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        ShadowSettings.setCanDrawOverlays(false);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static long balance(int userId) {
        long sum = 0;
        for (JSONObject b : server.state.where("balance_ledger", b -> b.optInt("user_id") == userId)) sum += b.optLong("amount");
        return sum;
    }

    private static String rupiah(long amount) {
        return "Rp " + String.format("%,d", amount);
    }

    private static JSONObject user(int userId) {
        return server.state.find("users", "user_id", userId);
    }

    private static JSONObject profile(int userId) {
        return server.state.find("driver_profile", "user_id", userId);
    }

    /** The screen a started, by class. */
    private static String opened(Activity a) {
        Intent i = nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void ratingsListTheCustomersStars() throws Exception {
        loginAs(1);
        FeedBack f = open(FeedBack.class);
        ListView list = (ListView) view(f, R.id.lv_feedback);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Rata-rata 4.5 dari 2 penilaian", text(f, R.id.tv_rata_rata));
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Ani Pelanggan", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Helm bersih", ((TextView) newest.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(R.drawable.ic_star_fill, shadowOf(((ImageView) newest.findViewById(R.id.iv_star_4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_star_unfill, shadowOf(((ImageView) newest.findViewById(R.id.iv_star_5)).getDrawable()).getCreatedFromResId());

        loginAs(2);
        FeedBack none = open(FeedBack.class);
        await(() -> view(none, R.id.tv_kosong).getVisibility() == View.VISIBLE);
    }

    @Test
    public void passengerCapacityIsKeptForCarsOnly() throws Exception {
        loginAs(2);
        EditPassengerCapacity e = open(EditPassengerCapacity.class);
        await(() -> ((RadioButton) view(e, R.id.rbMobil)).isChecked());
        click(e, R.id.rbMobil2);
        await(() -> profile(2).optInt("passenger") == 3);

        loginAs(1);
        EditPassengerCapacity bike = open(EditPassengerCapacity.class);
        click(bike, R.id.rbMobil);
        await(() -> "Kapasitas penumpang hanya untuk driver mobil".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, profile(1).optInt("passenger"));
    }

    @Test
    public void widgetMoveNeedsTheOverlayPermission() throws Exception {
        loginAs(1);
        FloatingSetting f = open(FloatingSetting.class);
        SwitchCompat sw = (SwitchCompat) view(f, R.id.switchWidget);
        sw.performClick();
        assertFalse(sw.isChecked());
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(f).getAction());

        ShadowSettings.setCanDrawOverlays(true);
        sw.performClick();
        assertTrue(sw.isChecked());
        assertEquals(FloatingWidgetService.class.getName(), shadowOf(f).getNextStartedService().getComponent().getClassName());
        assertTrue(open(FloatingSetting.class).<SwitchCompat>findViewById(R.id.switchWidget).isChecked());
    }

    @Test
    public void theHostShowsTheDriverAndKeepsTheOnlineStatus() throws Exception {
        loginAs(1);
        MainActivity a = open(MainActivity.class);
        assertEquals("Budi Santoso", text(a, R.id.tv_nama));
        assertEquals("Non Aktif", text(a, R.id.tvStatusNa));
        MainActivity.switchNa.setChecked(true);
        assertEquals("Aktif", text(a, R.id.tvStatusNa));
        assertEquals(1, MainActivity.statusNaStatic);
        MainActivity.switchNa.setChecked(false);
        assertEquals(0, MainActivity.statusNaStatic);
        int[] menus = {R.id.menu_inbox, R.id.menu_pengaturan};
        Class<?>[] screens = {InboxMessage.class, Pengaturan.class};
        for (int i = 0; i < menus.length; i++) {
            click(a, menus[i]);
            assertEquals(screens[i].getName(), opened(a));
        }
    }

    @Test
    public void aBlockedDriverLogsOutToLogin() throws Exception {
        loginAs(1);
        Intent error = new Intent(RuntimeEnvironment.getApplication(), ErrorUser.class).putExtra("pesan_error", "Akun Anda diblokir.");
        ErrorUser e = open(ErrorUser.class, error);
        assertEquals("Akun Anda diblokir.", text(e, R.id.tv_pesan_error));
        click(e, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), opened(e));
        assertTrue(new DBUser(e).isNull());
    }

    @Test
    public void aSliderItemShowsInFull() throws Exception {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ImageSliderDetailActivity.class)
                .putExtra("url", new Website().getDomain() + "/img/slider_welcome.jpg").putExtra("title", "Selamat datang di Move")
                .putExtra("content", "Terima kasih telah bergabung.");
        ImageSliderDetailActivity d = open(ImageSliderDetailActivity.class, detail);
        assertEquals("Selamat datang di Move", text(d, R.id.tv_web_title));
        assertEquals("Terima kasih telah bergabung.", text(d, R.id.tv_slider));
        click(d, R.id.toolbar);
        assertTrue(d.isFinishing());
    }
}
