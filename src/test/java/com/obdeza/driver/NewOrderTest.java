/*
 * Drives the driver app under Robolectric against the fake server in server.state, covering the
 * background poller, the periodic waiting-order service, the order popup and the list of open
 * orders. Static helpers build the popup intent, write the online flag into the settings table,
 * read posted notifications, fake a horizontal drag and render list rows. The poll helper starts
 * the poller, waits on a condition and then destroys the service in a finally block. Tests share
 * the inherited server and login helpers and the static MainActivity.statusNaStatic, so each test
 * sets what it needs before starting a service or screen. Thread snapshots taken before a service
 * starts are compared afterwards to see which threads it left running.
 */
package com.obdeza.driver;

import static com.obdeza.driver.OrderTest.idleFor;
import static com.obdeza.driver.OrderTest.order;
import static com.obdeza.driver.OrderTest.placeDriverAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.CacheDispatcher;
import com.obdeza.driver.db.DBSetting;
import com.obdeza.driver.service.ServiceForNotification;
import com.obdeza.driver.service.autostart;
import com.obdeza.driver.util.SingletonVolley;

import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class NewOrderTest extends AppTest {

    /**
     * Runs before every test: a duration scale of zero makes value animators end at once, so view
     * animations do not hold up the waits below.
     */
    @Before
    public void noAnimations() {
        ValueAnimator.setDurationScale(0f);
    }

    /**
     * The popup reads its order from the "order_transport_id" extra, so popup(1) opens the offer
     * for order 1.
     */
    static Intent popup(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), NotifikasiDriverPopUp.class).putExtra("order_transport_id", id);
    }

    /**
     * Stores the online flag as the text "true" or "false" under the name IS_ONLINE in the setting
     * table; the two TimeService tests use it to make that service count orders or stay quiet.
     */
    static void setOnline(String value) {
        ContentValues v = new ContentValues();
        v.put("name", "IS_ONLINE");
        v.put("value", value);
        new DBSetting(RuntimeEnvironment.getApplication()).getWritableDatabase().replace("setting", null, v);
    }

    /**
     * Returns every notification the shadowed NotificationManager holds right now, so tests can
     * count them and read title, text, sound and content intent.
     */
    static Notification[] notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().toArray(new Notification[0]);
    }

    /**
     * Fakes one drag along the vertical middle of v: down at fromX, a single move to toX 50 ms
     * later, and up at toX 100 ms after the down. All three events share the same down time, so
     * the view treats them as one gesture. Idling the main looper afterwards runs whatever the
     * view posted in reaction, such as starting an activity, before the caller checks.
     */
    static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the adapter for a new row with no convertView, so the row is built on its own rather
     * than taken from the list's on-screen children, and its listeners can be clicked directly.
     */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    // ---- 1. background polling ----

    /** Runs the poller, the driver online (1) or not (0), until cond holds, then stops it (its timer would run on otherwise). */
    static void poll(int online, java.util.function.BooleanSupplier cond) {
        MainActivity.statusNaStatic = online;  // offline, offers go through the auto-bid rule only when it is on
        // Gives the shadow MediaPlayer a 500 ms clip with no preparation delay for any data
        // source, so the poller can play its alert sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // startCommand(0, 1) passes flags 0 and start id 1, which starts the poller's periodic
        // work.
        ServiceController<ServiceForNotification> c = Robolectric.buildService(ServiceForNotification.class).create().startCommand(0, 1);
        try {
            await(cond);
        } finally {
            // Destroying in finally stops the service even when await fails, so no timer keeps
            // polling into the next test.
            c.destroy();
        }
    }

    /** The threads of that kind started since before that still run. */
    static long newThreads(Set<Thread> before, Predicate<Thread> kind) {
        // Counts threads alive now that were not in the snapshot and match kind. A thread that
        // started and already ended is not counted, so the result covers only threads still
        // running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && kind.test(t)).count();
    }

    static Intent startedActivity() {
        // Peeking leaves the intent queued, unlike getNextStartedActivity, so a wait condition can
        // look at it again and again and the test can still take it afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /**
     * Offline (0), the poller must open the popup for order 1, post one notification with the
     * order sound, and get user 7's notification marked read on the server.
     */
    @Test
    public void pollingOffersNewOrderWithSoundAndMarksItRead() throws Exception {
        loginAs(7);
        SingletonVolley.getInstance(RuntimeEnvironment.getApplication());   // the app's one queue, made once
        // The snapshot is taken after the app's queue exists, so the one CacheDispatcher counted
        // later can only come from a queue the poller made.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Waiting on both conditions together makes sure the popup launch and the notification
        // have both happened before the intent is taken off the queue.
        poll(0, () -> startedActivity() != null && notifications().length == 1);
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotifikasiDriverPopUp.class.getName(), popup.getComponent().getClassName());
        assertEquals(1, popup.getIntExtra("order_transport_id", 0));
        Notification n = notifications()[0];
        assertEquals("Order Baru", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Ada order baru, silakan untuk mengambilnya", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The sound URI carries a raw resource id; the next line checks that this id resolves to
        // the resource named notifikasi_order.
        assertEquals("android.resource://com.obdeza.driver/2131689473", String.valueOf(n.sound));
        assertEquals("notifikasi_order", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2131689473));
        // Marking read is a separate request that follows the popup, so the test waits for it
        // instead of asserting at once.
        await(() -> server.state.where("notifications", x -> x.optInt("user_id") == 7 && x.optInt("is_read") == 1).size() == 1);
        assertEquals(1, newThreads(before, t -> t instanceof CacheDispatcher));   // the poller's own: marking read starts none

        // Online, a message that carries no order shows too, when the balance isn't 0.
        OrderTest.setBalance(7, 5000);
        // The test keeps the returned row as msg, and the wait below reads it directly, so it sees
        // is_read change once the poller marks the message.
        JSONObject msg = server.state.insert("notifications", "notification_id", new JSONObject().put("user_id", 7).put("title", "Info")
                .put("message", "Jalan Thamrin ditutup").put("is_read", 0).put("timestamp", "2026-12-17 08:00:00"));
        // Online this time (1): a second notification shows that the poller posts plain messages
        // too, not only order offers.
        poll(1, () -> notifications().length == 2 && msg.optInt("is_read") == 1);
    }

    /**
     * Auto-bid must take an offer only when the balance covers its fee. With 1,000 against order
     * 1's 1,500 fee, the offer is only marked read. With 5,000, order 3's 1,200 fee is covered,
     * and the order detail opens with is_bid 1.
     */
    @Test
    public void autoBidTakesOnlyOrdersTheBalanceCovers() throws Exception {
        loginAs(7);
        server.state.find("users", "user_id", 7).put("enable_autobid", 1);
        OrderTest.setBalance(7, 1000);    // under the 1,500 admin fee of the 15,000 cash ride
        // The test waits on the read mark because a skipped offer opens no screen and posts no
        // notification.
        poll(0, () -> server.state.where("notifications", x -> x.optInt("user_id") == 7 && x.optInt("is_read") == 1).size() == 1);
        assertEquals(null, startedActivity());
        assertEquals(0, notifications().length);

        order(3).put("status", 1).put("driver_id", 0);   // a new food order, 12,000 cash: fee 1,200
        OrderTest.setBalance(7, 5000);
        poll(0, () -> startedActivity() != null);
        Intent detail = startedActivity();
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("order_transport_id", 0));
        assertEquals(1, detail.getIntExtra("is_bid", 0));

        // A second offer leaves the first one's notification opening its own order.
        order(4).put("status", 1).put("driver_id", 0);   // a new ride, 9,000 cash: fee 900
        // Each offer is posted with its order id as the notification id, so ids 3 and 4 are both
        // looked up. Each content intent must still carry its own order after the second one is
        // posted.
        poll(0, () -> notifications().length == 2);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[]{3, 4}) {
            assertEquals(id, shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent().getIntExtra("order_transport_id", 0));
        }
    }

    @Test
    public void aFailedPaymentCheckIsMadeAgain() throws Exception {
        loginAs(7);
        server.state.find("users", "user_id", 7).put("enable_autobid", 1);
        OrderTest.setBalance(7, 5000);
        Object cash = order(1).remove("pay_by_cash");   // the server can't answer the first payment check (500)
        // The poll helper is not used here because the field has to be restored partway through
        // the run, between two waits.
        MainActivity.statusNaStatic = 0;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ServiceController<ServiceForNotification> c = Robolectric.buildService(ServiceForNotification.class).create().startCommand(0, 1);
        try {
            // The fake server's failure shows up as a log line under the tag "error", which marks
            // the moment the first check has failed.
            await(() -> !ShadowLog.getLogsForTag("error").isEmpty());
            order(1).put("pay_by_cash", cash);
            await(() -> startedActivity() != null);   // a later check (the next tick at the latest) takes it again
        } finally {
            c.destroy();
        }
        assertEquals(1, startedActivity().getIntExtra("order_transport_id", 0));
    }

    @Test
    public void aSecondStartLeavesNoOldTimer() throws Exception {
        // Two start commands reach one service instance before it is destroyed, so a timer left
        // over from the first start would still show up in the count below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // MainActivity starts the poller each time it is created: once stopped, none of its timers runs on.
        Robolectric.buildService(ServiceForNotification.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        // java.util.Timer names its threads "Timer-" plus a number. The wait passes only once
        // every such thread started since the snapshot has ended.
        await(() -> newThreads(before, t -> t.getName().startsWith("Timer-")) == 0);
    }

    @Test
    public void noStoredDriverNoPollingNoCrash() throws Exception {
        // With no stored driver, the poller has nothing to poll with, and the boot receiver starts
        // no service until someone logs in.
        new com.obdeza.driver.db.DBUser(RuntimeEnvironment.getApplication()).delete();
        ServiceController<ServiceForNotification> c = Robolectric.buildService(ServiceForNotification.class).create().startCommand(0, 1);
        // Sleeping in real time lets background threads run; idling the looper then delivers
        // anything they posted before the count.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        c.destroy();
        assertEquals(0, notifications().length);

        Application app = RuntimeEnvironment.getApplication();
        new autostart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(null, shadowOf(app).getNextStartedService());
        loginAs(7);
        new autostart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ServiceForNotification.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // ---- 2. TimeService ----

    @Test
    public void timeServiceCountsWaitingOrdersWhileOnline() throws Exception {
        // Online and placed near order 1, the driver must get one notification counting one
        // waiting order, and tapping it must open the order list.
        loginAs(7);
        placeDriverAt(-6.1760, 106.8270);
        setOnline("true");
        SingletonVolley.getInstance(RuntimeEnvironment.getApplication());   // the app's one queue, made once
        // The snapshot is taken after the app's queue exists, so zero new CacheDispatcher threads
        // means each tick's requests use that queue.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<TimeService> c = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        await(() -> notifications().length == 1);
        Notification n = notifications()[0];
        assertEquals("Ada 1 order sedang menunggu driver.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrderBaru.class.getName(), open.getComponent().getClassName());
        assertEquals(0, newThreads(before, t -> t instanceof CacheDispatcher));   // the tick's requests start no queue
        c.destroy();                      // stops cleanly
    }

    @Test
    public void timeServiceIsQuietWhileOffline() throws Exception {
        // Only create runs here, with no start command. After 300 ms of real time no notification
        // may exist, and destroying the service must end any timer thread it started.
        loginAs(7);
        setOnline("false");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<TimeService> c = Robolectric.buildService(TimeService.class).create();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().length);
        c.destroy();
        await(() -> newThreads(before, t -> t.getName().startsWith("Timer-")) == 0);   // its timer stops with it
    }

    // ---- 3. the order popup ----

    @Test
    public void popupShowsOrderAcceptsAndSwipesToDetail() throws Exception {
        // With a balance far over the fee and the driver beside the pick-up, the popup must sound,
        // show order 1, accept it, stop its countdown and move on to the detail after a full
        // swipe.
        loginAs(7);
        OrderTest.setBalance(7, 50000);
        placeDriverAt(-6.17550, 106.82730);  // about 20 m from the pick-up
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // EMULATE makes the shadow player react to calls in the wrong state as a device player
        // would. The listener collects each created player so the first one can be checked as
        // STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {   // a player that fails as a device does
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        NotifikasiDriverPopUp p = launch(NotifikasiDriverPopUp.class, popup(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());   // the alert sounds
        await(() -> text(p, R.id.tvNamaPelanggan).equals("Ani Pelanggan"));
        assertEquals("Monas, Gambir", text(p, R.id.tvAlamatAwal));
        assertEquals("15,000", text(p, R.id.tvHarga));
        // About 20 m away the travel time reads 1, against 30 for about 20 km in the next test:
        // half an hour at 40 km/h.
        assertEquals("1", text(p, R.id.tvTime));
        assertEquals(View.VISIBLE, view(p, R.id.labelTunai).getVisibility());
        // One second in, the countdown reads 20. With the 21,000 ms expiry in the next test, this
        // pins it to one step per second.
        idleFor(1000);
        assertEquals("20 Detik", text(p, R.id.tvWaktuTolak));

        click(p, R.id.btnTerima);
        await(() -> view(p, R.id.llDiterima).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(p, R.id.llBelumDiterima).getVisibility());
        // Accepting writes status 2 and driver 7 onto order 1 on the server, and one "Order
        // Diambil" notification is counted for user 6.
        assertEquals(2, order(1).optInt("status"));
        assertEquals(7, order(1).optInt("driver_id"));
        await(() -> OrderTest.notifications(6, "Order Diambil") == 1);
        // Idling 30 s, longer than the 21 s expiry, shows that accepting stopped the countdown.
        idleFor(30000);
        assertTrue(!p.isFinishing());    // the countdown stopped

        View swipe = view(p, R.id.start_stop);
        // A drag to half the width must start nothing. Only a drag to 5 px from the right end
        // opens the detail and finishes the popup.
        swipe(swipe, 5, swipe.getWidth() / 2f);   // half way: nothing
        assertEquals(null, shadowOf(p).peekNextStartedActivity());
        swipe(swipe, 5, swipe.getWidth() - 5);
        Intent next = nextStarted(p);
        assertEquals(OrderDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("order_transport_id", 0));
        assertTrue(p.isFinishing());
    }

    @Test
    public void popupRejectExpiryAndTakenByOther() throws Exception {
        // Covers rejecting, expiry, a failed take with its retry, a popup closed early, and an
        // order already held by another driver.
        loginAs(7);
        NotifikasiDriverPopUp a = launch(NotifikasiDriverPopUp.class, popup(1));
        await(() -> text(a, R.id.tvNamaPelanggan).length() > 0);
        click(a, R.id.btnTolak);
        assertTrue(a.isFinishing());
        // Rejecting closes the popup but leaves the order open at status 1 on the server.
        assertEquals(1, order(1).optInt("status"));

        placeDriverAt(-6.357392, 106.827156);   // about 20 km south of the pick-up: half an hour at 40 km/h
        NotifikasiDriverPopUp b = launch(NotifikasiDriverPopUp.class, popup(1));
        await(() -> text(b, R.id.tvNamaPelanggan).length() > 0);
        assertEquals("30", text(b, R.id.tvTime));
        // 21 s passes the end of the countdown, so the popup finishes by itself.
        idleFor(21000);
        assertTrue(b.isFinishing());

        // A failed take's retry reloads the order: the countdown goes on, one second at a time.
        NotifikasiDriverPopUp r = launch(NotifikasiDriverPopUp.class, popup(1));
        await(() -> text(r, R.id.tvNamaPelanggan).length() > 0);
        // Status 6 makes the take fail. Status 1 is restored before OK, so the retry's reload
        // finds the order open again.
        order(1).put("status", 6);
        click(r, R.id.btnTerima);
        assertEquals("Gagal mengambil order, silakan coba lagi dalam beberapa saat", dialogText(R.id.tv_pesan_error));
        order(1).put("status", 1);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> view(r, R.id.llLoading).getVisibility() == View.GONE);
        idleFor(1000);
        assertEquals("20 Detik", text(r, R.id.tvWaktuTolak));

        ActivityController<NotifikasiDriverPopUp> gone = Robolectric.buildActivity(NotifikasiDriverPopUp.class, popup(1)).create();
        gone.get().finish();              // closed before its order came: it takes no answer, nor shows a dialog
        gone.destroy();
        // Sleeping and idling give a late answer time to arrive and run its callback on the closed
        // screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(gone.get(), R.id.tvNamaPelanggan));

        NotifikasiDriverPopUp c = launch(NotifikasiDriverPopUp.class, popup(2));   // driver 1's order
        // The dialog is up right after launch, because order 2 already belongs to driver 1.
        assertEquals("Order Sudah Di Ambil Oleh Orang Lain", dialogText(R.id.tv_pesan_error));
        shownDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(c.isFinishing());
    }

    // ---- 4. the order list ----

    @Test
    public void listShowsNearbyOrdersOfTheDriversKind() throws Exception {
        loginAs(7);                       // motorbike, at Monas
        placeDriverAt(-6.1760, 106.8270);
        // Only order 1 is near enough and of the motorbike kind, so the list shows one row, and
        // clicking it opens that order's detail.
        OrderBaru a = launch(OrderBaru.class);
        ListView lv = (ListView) view(a, R.id.lv_order);
        await(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        row(lv, 0).findViewById(R.id.llAll).performClick();
        Intent next = nextStarted(a);
        assertEquals(OrderDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("order_transport_id", 0));

        order(1).put("status", 6);        // cancelled meanwhile: a refresh empties the list
        // The adapter shown before the refresh is kept. Both it and the adapter the list holds
        // afterwards must end up empty.
        android.widget.ListAdapter shown = lv.getAdapter();
        pull(view(a, R.id.refreshLayout));
        await(() -> shown.getCount() == 0);
        HistoryTest.shift(lv);
        await(() -> lv.getAdapter().getCount() == 0);

        order(1).put("status", 1);
        placeDriverAt(-6.5950, 106.8160);  // Bogor: too far
        OrderBaru far = launch(OrderBaru.class);
        ListView lv2 = (ListView) view(far, R.id.lv_order);
        await(() -> lv2.getAdapter() != null);
        assertEquals(0, lv2.getAdapter().getCount());
    }

    @Test
    public void courierOrderOpensCourierDetailAndIsTaken() throws Exception {
        loginAs(2);                       // car driver; free once her food order is done
        // Status 5 on order 3 ends driver 2's food order, so the list does not treat her as busy.
        order(3).put("status", 5);
        OrderTest.setBalance(2, 0);
        placeDriverAt(-6.2440, 106.8000);
        OrderBaru a = launch(OrderBaru.class);
        ListView lv = (ListView) view(a, R.id.lv_order);
        await(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());   // order 5; order 1 is a motorbike ride
        row(lv, 0).findViewById(R.id.llAll).performClick();
        Intent next = nextStarted(a);
        assertEquals(CourierDetail.class.getName(), next.getComponent().getClassName());

        CourierDetail c = launch(CourierDetail.class, next);
        await(() -> text(c, R.id.tv_nama).equals("Ani Pelanggan"));
        // The courier detail shows order 5's price and note. Taking it finishes the screen, opens
        // the order detail and sets driver 2 on order 5 on the server.
        assertEquals("Rp 30,000", text(c, R.id.tv_harga));
        assertEquals("Dua koper", text(c, R.id.tv_note));
        click(c, R.id.btn_ambil);         // M-Pay order: no admin fee to cover up front
        await(() -> c.isFinishing());
        assertEquals(OrderDetail.class.getName(), nextStarted(c).getComponent().getClassName());
        assertEquals(2, order(5).optInt("driver_id"));
    }

    @Test
    public void busyDriverIsSentToTheActiveOrder() throws Exception {
        loginAs(1);                       // order 2 is still running
        ActivityController<OrderBaru> left = Robolectric.buildActivity(OrderBaru.class).create();
        left.get().finish();              // left before the answer: no dialog on the closed screen
        left.destroy();
        // Sleeping and idling let the late answer arrive; no dialog may be shown for the destroyed
        // screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shownDialog());

        OrderBaru a = launch(OrderBaru.class);
        // With order 2 still running, the list shows this dialog. Its top button opens OrderAktif,
        // which finishes by itself and opens the detail of order 2.
        assertEquals("Sedang Menerima Order", dialogText(R.id.tv_dialog_title));
        shownDialog().findViewById(R.id.btn_top).performClick();
        Intent next = nextStarted(a);
        assertEquals(OrderAktif.class.getName(), next.getComponent().getClassName());

        OrderAktif b = launch(OrderAktif.class, next);
        await(() -> b.isFinishing());
        Intent detail = nextStarted(b);
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("order_transport_id", 0));
    }
}
