/*
 * Tests the driver's home screen and the screens reached from it against the seeded StubServer.
 * Each test edits rows in server.state, opens activities through open so that closeScreens can end
 * them, and then awaits the texts, server rows, notifications, dialogs or started intents the app
 * produces. home logs a driver in, grants fine location and waits for the dashboard's first
 * answer, so tests start with loaded data. order and overdueBill insert rows with fresh ids, and
 * answer presses a button of the latest alert dialog. The final test follows one order from the
 * splash screen through login, going online and the notification, to picking up and ending the
 * ride.
 */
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.obdeza.driver.db.DBSetting;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.service.ServiceForNotification;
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

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {
    /**
     * Holds every controller opened through open, in opening order, so closeScreens can take each
     * activity through pause, stop and destroy.
     */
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
        // The overlay permission and the animator duration scale are static and outlive a test, so
        // the tests that change them are undone here for the next one.
        ShadowSettings.setCanDrawOverlays(false);
        android.animation.ValueAnimator.setDurationScale(1f);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so the returned activity is
        // already on screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The driver's home, logged in as userId, once the dashboard has loaded. */
    private MainActivity home(int userId) throws Exception {
        loginAs(userId);
        // Fine location is granted before the activity starts so that its location requests can
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity a = open(MainActivity.class);
        // A non-empty name shows that the dashboard's first server answer has been handled.
        await(() -> text(a, R.id.tv_fullname).length() > 0);
        return a;
    }

    private static String rupiah(long amount) {
        // %,d groups by the default locale, so 18000 becomes "Rp 18,000" under an English locale.
        return "Rp " + String.format("%,d", amount);
    }

    private static JSONObject user(int userId) {
        return server.state.find("users", "user_id", userId);
    }

    private static JSONObject profile(int userId) {
        return server.state.find("driver_profile", "user_id", userId);
    }

    /** An order of driverId (0: waiting for one) in the server's state. */
    private static JSONObject order(int driverId, int status, int type, String finishedAt) throws Exception {
        // insert gives the row a fresh order_transport_id and returns the stored row; every such
        // order belongs to customer 6, covers 2.5 km and costs 20,000.
        return server.state.insert("order_transport", "order_transport_id", new JSONObject().put("user_id", 6).put("driver_id", driverId)
                .put("status", status).put("order_type", type).put("pick_up_address", "Monas").put("destination_address", "Bundaran HI")
                .put("note", "").put("pick_up_loc_lat", -6.1754).put("pick_up_loc_lng", 106.8272).put("destination_loc_lat", -6.195)
                .put("destination_loc_lng", 106.823).put("distance", 2.5).put("total_price", 20000).put("finished_at", finishedAt));
    }

    /** A bill of userId with an instalment long overdue. */
    private static void overdueBill(int userId) throws Exception {
        // The payment row points to the bill by the id that insert has just given it; is_paid 0
        // and a due date long past make it overdue.
        JSONObject bill = server.state.insert("receivable", "receivable_id", new JSONObject().put("user_id", userId).put("type", "Cicilan Helm")
                .put("total_installment", 60000));
        server.state.insert("receivable_payment", "receivable_payment_id", new JSONObject().put("receivable_id", bill.getInt("receivable_id"))
                .put("amount", 60000).put("is_paid", 0).put("payment_method_id", 0).put("payment_date", "").put("due_date", "2020-01-10")
                .put("proof_of_payment", ""));
    }

    /**
     * Idling after the click runs the button's handler and anything it posts before the test
     * checks the result.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardShowsTheDriversDay() throws Exception {
        // These two rows change driver 1's balance by 50,000 − 12,500 = 37,500 on top of any
        // seeded rows, so the check uses balance(1), which sums all of them, and no fixed figure.
        server.state.insert("balance_ledger", "id", new JSONObject().put("user_id", 1).put("amount", 50000));
        server.state.insert("balance_ledger", "id", new JSONObject().put("user_id", 1).put("amount", -12500));
        // Only this order finishes today; the one below has a fixed past date and shows in the
        // recent list but not in today's figures.
        order(1, 5, 1, LocalDate.now() + " 09:15:00");
        JSONObject latest = order(1, 5, 1, "2026-01-02 10:00:00");
        overdueBill(1);
        MainActivity a = home(1);

        assertEquals("Budi Santoso", text(a, R.id.tv_fullname));
        assertEquals(rupiah(balance(1)), text(a, R.id.tv_saldo));
        assertEquals(text(a, R.id.tv_saldo), text(a, R.id.tvMpayDriver));
        assertEquals(rupiah(25000), text(a, R.id.tv_wecare));
        assertEquals("4.5", text(a, R.id.tvRatingDriver));
        assertEquals("120 Poin", text(a, R.id.tv_poin));
        assertEquals("Vario 125", text(a, R.id.tv_tipe_kendaraan));
        assertEquals("B 1234 XYZ", text(a, R.id.tv_plat_nomor));
        // One order today at 20,000 shows as 18,000 earned, which is the fare less the 10% fee
        // seen on the history screen.
        assertEquals("1 Orderan", text(a, R.id.tv_jumlah_order));
        assertEquals(rupiah(18000), text(a, R.id.tv_jumlah_pendapatan));
        assertEquals(String.format("%.2f", 2.5) + " KM", text(a, R.id.tv_jarak));
        assertEquals(View.VISIBLE, view(a, R.id.LL_receivable).getVisibility());
        // The expected count comes from the state itself: unpaid payments due before today whose
        // bill belongs to user 1, so seeded bills count as well.
        int overdue = server.state.where("receivable_payment", i -> i.optInt("is_paid") == 0 && i.optString("due_date").compareTo(LocalDate.now().toString()) < 0
                && server.state.find("receivable", "receivable_id", i.optInt("receivable_id")).optInt("user_id") == 1).size();
        assertEquals("Anda mempunyai " + overdue + " tagihan yang belum dibayar. Klik untuk melihat detail", text(a, R.id.tv_receivable));

        // The five latest orders, newest first; a row opens the order.
        ListView history = (ListView) view(a, R.id.lv_daftar_history);
        // The list holds at most five rows, so the expected count is the smaller of 5 and the
        // driver's number of orders.
        assertEquals(Math.min(5, server.state.where("order_transport", o -> o.optInt("driver_id") == 1).size()), history.getAdapter().getCount());
        history.getAdapter().getView(0, null, history).performClick();
        Intent detail = nextStarted(a);
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        // Row 0 must open the order inserted last.
        assertEquals(latest.getInt("order_transport_id"), detail.getIntExtra("order_transport_id", 0));

        // A refresh shows what changed on the server, the status too, and keeps the recent orders.
        server.state.insert("balance_ledger", "id", new JSONObject().put("user_id", 1).put("amount", 2500));
        // status_driver 1 is the value the app shows as online, as goingOnlineAndOffline checks.
        profile(1).put("status_driver", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the dashboard is laid out
        // pull calls the refresh layout's listener directly; no touch gesture is simulated.
        pull(view(a, R.id.refreshLayout));
        await(() -> text(a, R.id.tv_saldo).equals(rupiah(balance(1))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the switch's animation ends
        assertTrue(((SwitchButton) view(a, R.id.switch_button)).isChecked());
        assertEquals("Anda Sedang Online", text(a, R.id.tv_status));
        // After the refresh the recent list must still show the same number of rows.
        assertEquals(Math.min(5, server.state.where("order_transport", o -> o.optInt("driver_id") == 1).size()), history.getAdapter().getCount());
    }

    @Test
    public void goingOnlineAndOffline() throws Exception {
        MainActivity a = home(1);
        SwitchButton sw = (SwitchButton) view(a, R.id.switch_button);
        assertEquals("Anda Sedang Offline", text(a, R.id.tv_status));
        assertEquals("Non Aktif", text(a, R.id.tvStatusNa));

        // toggle flips the switch as a tap would, so the app's listener sends the status change to
        // the server.
        sw.toggle(false);
        // The snackbar text "Online" shows that the server's answer was handled, and not only that
        // the request went out.
        await(() -> profile(1).optInt("status_driver") == 1 && "Online".equals(snackbar(a)));
        assertEquals("Anda Sedang Online", text(a, R.id.tv_status));
        assertEquals("Aktif", text(a, R.id.tvStatusNa));
        // switchNa and statusNaStatic are static fields of MainActivity, and IS_ONLINE is a local
        // setting; all three must follow the new status.
        assertTrue(MainActivity.switchNa.isChecked());
        assertEquals(1, MainActivity.statusNaStatic);
        assertEquals("true", new DBSetting(a).findSetting("IS_ONLINE").getValue());

        // Off asks first; "Tidak" keeps the driver online.
        sw.toggle(false);
        // Idling first lets the confirmation dialog show, so answer finds it as the latest alert
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(sw.isChecked());
        assertEquals(1, profile(1).optInt("status_driver"));
        assertEquals("Anda Sedang Online", text(a, R.id.tv_status));

        sw.toggle(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sends status_driver 2, which the app shows as offline, and stores "false" in
        // the local setting.
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> profile(1).optInt("status_driver") == 2 && "Offline".equals(snackbar(a)));
        assertEquals("Anda Sedang Offline", text(a, R.id.tv_status));
        assertEquals("Non Aktif", text(a, R.id.tvStatusNa));
        assertEquals(0, MainActivity.statusNaStatic);
        assertEquals("false", new DBSetting(a).findSetting("IS_ONLINE").getValue());
    }

    @Test
    public void anOnlineDriverOpensTheAppOnline() throws Exception {
        // Driver 2 is already online on the server, so the switch starts checked without any
        // toggle.
        MainActivity a = home(2);
        assertTrue(((SwitchButton) view(a, R.id.switch_button)).isChecked());
        assertEquals("Anda Sedang Online", text(a, R.id.tv_status));
        assertEquals("Aktif", text(a, R.id.tvStatusNa));
    }

    @Test
    public void aRefusedStatusChangeShowsTheServersMessage() throws Exception {
        MainActivity a = home(1);
        // With the account suspended, the server refuses the change: status_driver stays 2 and the
        // snackbar shows the server's message.
        server.state.find("users", "user_id", 1).put("status", "suspended");
        ((SwitchButton) view(a, R.id.switch_button)).toggle(false);
        await(() -> "Akun Anda tidak aktif. Silakan hubungi admin.".equals(snackbar(a)));
        assertEquals(2, profile(1).optInt("status_driver"));
        assertEquals("Non Aktif", text(a, R.id.tvStatusNa));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the switch's animation ends
        // The switch is read only after its animation, when it has gone back to unchecked.
        assertFalse(((SwitchButton) view(a, R.id.switch_button)).isChecked());
    }

    @Test
    public void onlineTheLocationGoesUpAndWaitingOrdersNotify() throws Exception {
        // A waiting order with no driver gives the notification something to count.
        order(0, 1, 1, "");
        // Driver 1 is made online at a nearby position, so it shows as a marker on driver 7's map.
        profile(1).put("status_driver", 1);
        server.state.insert("driver_location", "id", new JSONObject().put("user_id", 1).put("lat", -6.1758).put("lng", 106.8275));
        MainActivity a = home(7);
        // The row for driver 7 changing to this exact latitude shows that the app has posted the
        // device's position.
        await(() -> server.state.find("driver_location", "user_id", 7).optDouble("lat") == -6.175392);

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The expected count uses the filter the notification must match: waiting (status 1),
        // unassigned, and of an order type other than 2 and 5.
        int waiting = server.state.where("order_transport", o -> o.optInt("status") == 1 && o.optInt("driver_id") == 0
                && o.optInt("order_type") != 2 && o.optInt("order_type") != 5).size();
        assertEquals("Ada " + waiting + " order sedang menunggu driver.", shadowOf(n).getContentText().toString());
        // The notification's content intent must open the OrderBaru list.
        assertEquals(OrderBaru.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Nearby drivers of the same type become markers, beside the driver's own.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(a, R.id.location_map)).getMapAsync(m -> map[0] = m);
        // Two markers are expected: the driver's own, titled "Saya", and the nearby driver's,
        // titled with that driver's name.
        await(() -> map[0] != null && map[0].getMarkers().size() == 2);
        List<String> titles = new ArrayList<>();
        for (Marker m : map[0].getMarkers()) titles.add(m.getTitle());
        assertTrue(titles.toString(), titles.contains("Saya") && titles.contains("Budi Santoso"));
    }

    @Test
    public void offlineThePositionIsLoggedAndABlockedDriverIsSentOut() throws Exception {
        MainActivity a = home(1);
        // Even while offline, driver 1's position is written to gps_log.
        await(() -> !server.state.where("gps_log", g -> g.optInt("user_id") == 1).isEmpty());

        // Suspending the account while the dashboard runs makes its periodic check finish the
        // activity and start ErrorUser with the server's message.
        server.state.find("users", "user_id", 1).put("status", "suspended");
        await(() -> a.isFinishing());
        Intent error = nextStarted(a);
        assertEquals(ErrorUser.class.getName(), error.getComponent().getClassName());
        assertEquals("Akun Anda sedang ditangguhkan. Silakan hubungi admin.", error.getStringExtra("pesan_error"));

        ErrorUser e = open(ErrorUser.class, error);
        assertEquals(error.getStringExtra("pesan_error"), text(e, R.id.tv_pesan_error));
        // The login button on the error screen must open LoginActivity and clear the locally saved
        // user.
        click(e, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), started(e));
        assertTrue(new DBUser(e).isNull());
    }

    @Test
    public void qrCodeIsMadeWhenMissingThenShown() throws Exception {
        MainActivity a = home(2);
        // Driver 2 has no barcode yet, so the tap has the server make one whose prefix holds the
        // user id, and the screen then restarts MainActivity.
        click(a, R.id.llQrcode);
        await(() -> a.isFinishing());
        assertTrue(profile(2).getString("barcode").startsWith("MOVE-2-"));
        assertEquals(MainActivity.class.getName(), started(a));

        // Once the barcode exists, the same tap shows the image straight away without restarting
        // the screen.
        MainActivity again = home(2);
        click(again, R.id.llQrcode);
        ImageView qr = again.getWindow().getDecorView().findViewById(R.id.iv_barcode);
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void sliderItemsOpenTheirDetail() throws Exception {
        MainActivity a = home(1);
        SliderLayout slider = (SliderLayout) view(a, R.id.slideImage);
        // Slides arrive from the server later, so the test polls until a current slide exists.
        await(() -> {
            try {
                return slider.getCurrentSlider() != null;
            } catch (ArithmeticException noSlidesYet) {   // the library divides by the slide count
                return false;
            }
        });
        slider.getCurrentSlider().getView().performClick();
        Intent detail = nextStarted(a);
        assertEquals(ImageSliderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The url extra is the server domain followed by the slide image's path.
        assertEquals(new Website().getDomain() + "/img/slider_welcome.jpg", detail.getStringExtra("url"));

        ImageSliderDetailActivity d = open(ImageSliderDetailActivity.class, detail);
        assertEquals("Selamat datang di Move", text(d, R.id.tv_web_title));
        assertEquals("Terima kasih telah bergabung sebagai mitra driver Move.", text(d, R.id.tv_slider));
        // Pressing up on the detail screen must finish it.
        AccountTest.navigateUp(d);
        assertTrue(d.isFinishing());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        overdueBill(1);
        MainActivity a = home(1);
        // Tile i must start screens[i]; started removes each intent it reads, so every tile is
        // checked against its own start. Both balance tiles lead to Saldo.
        int[] tiles = {R.id.llMpay, R.id.LL_saldo, R.id.LL_poin, R.id.iv_profile, R.id.llRating, R.id.LL_receivable};
        Class<?>[] screens = {Saldo.class, Saldo.class, Poin.class, Profile.class, FeedBack.class, ReceivableActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(a, tiles[i]);
            assertEquals(screens[i].getName(), started(a));
        }

        // nav_mpay switches to the wallet tab; its history entry must also pass lewatMana 1.
        click(a, R.id.nav_mpay);
        int[] mpay = {R.id.LL_tarik, R.id.LL_history, R.id.LL_topup, R.id.LL_transfer};
        Class<?>[] wallet = {SaldoTarik.class, SaldoHistory.class, SaldoTopup.class, TransferSaldo.class};
        for (int i = 0; i < mpay.length; i++) {
            click(a, mpay[i]);
            Intent next = nextStarted(a);
            assertEquals(wallet[i].getName(), next.getComponent().getClassName());
            if (i == 1) assertEquals(1, next.getIntExtra("lewatMana", 0));
        }
    }

    @Test
    public void ratingsListTheCustomersStars() throws Exception {
        loginAs(1);
        FeedBack f = open(FeedBack.class);
        ListView list = (ListView) view(f, R.id.lv_feedback);
        // Driver 1 has two ratings, and the summary reports their average, 4.5.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Rata-rata 4.5 dari 2 penilaian", text(f, R.id.tv_rata_rata));
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Ani Pelanggan", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Helm bersih", ((TextView) newest.findViewById(R.id.tv_message)).getText().toString());
        // The newest rating fills stars 1 to 4 and leaves star 5 empty, so it is a four-star
        // rating.
        assertEquals(R.drawable.ic_star_fill, shadowOf(((ImageView) newest.findViewById(R.id.iv_star_4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_star_unfill, shadowOf(((ImageView) newest.findViewById(R.id.iv_star_5)).getDrawable()).getCreatedFromResId());

        loginAs(2);
        FeedBack none = open(FeedBack.class);
        // Driver 2 has no ratings, so the empty-state view shows instead of rows.
        await(() -> view(none, R.id.tv_kosong).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsRowsFollowTheDriverType() throws Exception {
        // Bike drivers get six rows and car drivers seven; passenger capacity appears only for
        // cars, as the second row.
        Class<?>[] bike = {EditBidOrder.class, FloatingSetting.class, EditPassword.class, BankAccountData.class, WebBrowser.class, WebBrowser.class};
        Class<?>[] car = {EditBidOrder.class, EditPassengerCapacity.class, FloatingSetting.class, EditPassword.class, BankAccountData.class,
                WebBrowser.class, WebBrowser.class};
        for (int user : new int[]{1, 2}) {
            MainActivity a = home(user);
            click(a, R.id.nav_setting);
            ListView rows = (ListView) view(a, R.id.lv_menu_list);
            Class<?>[] expected = user == 1 ? bike : car;
            assertEquals(expected.length, rows.getAdapter().getCount());
            for (int i = 0; i < expected.length; i++) {
                // The list itself stands in as the clicked view; only the position and id decide
                // which screen opens.
                rows.performItemClick(rows, i, i);
                Intent next = nextStarted(a);
                assertEquals(expected[i].getName(), next.getComponent().getClassName());
                // The last row opens the web browser on the privacy-policy setting page.
                if (i == expected.length - 1) assertTrue(next.getStringExtra("url").endsWith("/setting/find_setting_baru/KEBIJAKAN_PRIVASI"));
            }
        }
    }

    @Test
    public void autoBidTurnsOnAtOnceAndOffAfterConfirming() throws Exception {
        loginAs(1);
        EditBidOrder e = open(EditBidOrder.class);
        SwitchCompat sw = (SwitchCompat) view(e, R.id.switchNa);
        await(() -> text(e, R.id.statusNa).equals("Aktifkan"));

        // Turning auto-bid on takes effect at once, while turning it off waits for the
        // confirmation dialog.
        sw.performClick();
        await(() -> user(1).optInt("enable_autobid") == 1 && text(e, R.id.statusNa).equals("Non-aktifkan"));

        sw.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(sw.isChecked());
        assertEquals(1, user(1).optInt("enable_autobid"));

        sw.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> user(1).optInt("enable_autobid") == 0 && text(e, R.id.statusNa).equals("Aktifkan"));

        // Opened again, the screen shows what the server keeps.
        user(1).put("enable_autobid", 1);
        EditBidOrder again = open(EditBidOrder.class);
        await(() -> ((SwitchCompat) view(again, R.id.switchNa)).isChecked());
    }

    @Test
    public void passengerCapacityIsKeptForCarsOnly() throws Exception {
        loginAs(2);
        EditPassengerCapacity e = open(EditPassengerCapacity.class);
        // Driver 2 drives a car, so the screen loads with rbMobil checked; choosing rbMobil2
        // stores passenger 3.
        await(() -> ((RadioButton) view(e, R.id.rbMobil)).isChecked());
        click(e, R.id.rbMobil2);
        await(() -> profile(2).optInt("passenger") == 3);

        loginAs(1);
        EditPassengerCapacity bike = open(EditPassengerCapacity.class);
        click(bike, R.id.rbMobil);
        // For a bike driver the choice is refused with a toast, and passenger stays 0 on the
        // server.
        await(() -> "Kapasitas penumpang hanya untuk driver mobil".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, profile(1).optInt("passenger"));
    }

    @Test
    public void widgetMoveNeedsTheOverlayPermission() throws Exception {
        loginAs(1);
        FloatingSetting f = open(FloatingSetting.class);
        SwitchCompat sw = (SwitchCompat) view(f, R.id.switchWidget);
        // Without the overlay permission the switch stays off and the system's overlay-permission
        // settings screen opens.
        sw.performClick();
        assertFalse(sw.isChecked());
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(f).getAction());

        // With the permission granted, the switch stays on, starts FloatingWidgetService, and a
        // newly opened screen shows it still on.
        ShadowSettings.setCanDrawOverlays(true);
        sw.performClick();
        assertTrue(sw.isChecked());
        assertEquals(FloatingWidgetService.class.getName(), shadowOf(f).getNextStartedService().getComponent().getClassName());
        assertTrue(open(FloatingSetting.class).<SwitchCompat>findViewById(R.id.switchWidget).isChecked());
    }

    @Test
    public void theHostStartsTheServicesAndReachesTheOtherScreens() throws Exception {
        // Timer threads present before the home opens are removed from the later list, leaving
        // only the timers the dashboard started.
        List<Thread> others = timers();
        MainActivity a = home(1);
        List<Thread> dashboard = timers();
        dashboard.removeAll(others);
        assertEquals("Budi Santoso", text(a, R.id.tv_nama));
        // Started services are taken in order: the notification service first, then TimeService.
        assertEquals(ServiceForNotification.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(TimeService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        int[] menus = {R.id.nav_pendapatan, R.id.menu_inbox, R.id.menu_notifikasi, R.id.menu_tabungan, R.id.menu_pengaturan};
        Class<?>[] screens = {RiwayatPendapatan.class, InboxMessage.class, Notifikasi.class, TabunganDriver.class, Pengaturan.class};
        for (int i = 0; i < menus.length; i++) {
            click(a, menus[i]);
            assertEquals(screens[i].getName(), started(a));
        }
        // Back on the dashboard from another tab, it loads again; the dashboard left ends its 5 s timer.
        click(a, R.id.nav_setting);
        click(a, R.id.nav_beranda);
        assertEquals("Beranda", text(a, R.id.tv_judul));
        await(() -> text(a, R.id.tv_fullname).equals("Budi Santoso"));
        // After leaving the dashboard and coming back, at least one of the first dashboard's timer
        // threads must have ended.
        await(() -> dashboard.stream().anyMatch(t -> !t.isAlive()));
    }

    private static List<Thread> timers() {
        List<Thread> out = new ArrayList<>();
        // java.util.Timer names its thread "Timer-" plus a number by default, so the name prefix
        // picks those threads out.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) out.add(t);
        return out;
    }

    @Test
    public void aNewDriverGoesFromTheSplashToAFinishedOrder() throws Exception {
        // A scale of 0 makes animations end at once; closeScreens puts the scale back to 1.
        android.animation.ValueAnimator.setDurationScale(0f);   // the order screens' endless animations end at once
        // Budi has nothing in progress and stands at Monas, where the seed's ride waits.
        for (JSONObject o : server.state.where("order_transport", o -> o.optInt("driver_id") == 1)) {
            // Orders of driver 1 in statuses 2, 3, 8, 9 and 10 are set to 5, the finished status
            // used in the history tests, so the driver has nothing in progress.
            if (java.util.Arrays.asList(2, 3, 8, 9, 10).contains(o.optInt("status"))) o.put("status", 5);
        }
        // Deleting the saved user makes the splash screen lead to the landing screen and not to
        // the home.
        new DBUser(RuntimeEnvironment.getApplication()).delete();
        // The device is placed at the pickup point of the seeded waiting order.
        OrderTest.placeDriverAt(-6.175392, 106.827156);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashScreen splash = open(SplashScreen.class);
        // Up to 10 s of looper time is allowed for the splash screen's delay.
        Intent landing = awaitNextStarted(splash, 10000);
        assertEquals(LandingImage.class.getName(), landing.getComponent().getClassName());
        LandingImage l = open(LandingImage.class, landing);
        click(l, R.id.btn_masuk);
        LoginActivity login = open(LoginActivity.class, nextStarted(l));
        ((EditText) view(login, R.id.et_email)).setText("budi@driver.test");
        ((EditText) view(login, R.id.et_password)).setText("rahasia1");
        click(login, R.id.btn_login);
        Intent[] main = new Intent[1];
        // The login answer arrives later; the assignment inside the lambda keeps the started
        // intent for the checks below.
        await(() -> (main[0] = nextStarted(login)) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());

        MainActivity a = open(MainActivity.class, main[0]);
        await(() -> text(a, R.id.tv_fullname).equals("Budi Santoso"));
        ((SwitchButton) view(a, R.id.switch_button)).toggle(false);
        await(() -> profile(1).optInt("status_driver") == 1);

        // Online, the next position report learns of the waiting order; its notification leads to the list.
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] offer = new Notification[1];
        // Every notification is scanned, because others, such as one from the notification
        // service, can be present beside the order offer.
        await(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (String.valueOf(shadowOf(n).getContentText()).endsWith("order sedang menunggu driver.")) offer[0] = n;
            }
            return offer[0] != null;
        });
        OrderBaru list = open(OrderBaru.class, shadowOf(offer[0].contentIntent).getSavedIntent());
        ListView rows = (ListView) view(list, R.id.lv_order);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.llAll).performClick();
        // The id of the first waiting order is taken from the detail intent that its row starts.
        int id = nextStarted(list).getIntExtra("order_transport_id", 0);

        // Taken, the customer picked up, and ended at the destination.
        click(OrderTest.open(id), R.id.btn_pick_order);
        // Taking the order sets status 2 and driver 1; picking up sets 3, and confirming the end
        // sets 4.
        await(() -> OrderTest.order(id).optInt("status") == 2 && OrderTest.order(id).optInt("driver_id") == 1);
        click(OrderTest.open(id), R.id.btn_menaikan);
        await(() -> OrderTest.order(id).optInt("status") == 3);
        // The device is moved to the destination before the drop-off button, so the detail screen
        // sees the driver there.
        OrderTest.placeDriverAt(OrderTest.order(id).getDouble("destination_loc_lat"), OrderTest.order(id).getDouble("destination_loc_lng"));
        OrderDetail there = OrderTest.open(id);
        click(there, R.id.btn_menurunkan);
        EndOrderActivity end = open(EndOrderActivity.class, nextStarted(there));
        click(end, R.id.btn_yes);
        await(() -> OrderTest.order(id).optInt("status") == 4);
    }
}
