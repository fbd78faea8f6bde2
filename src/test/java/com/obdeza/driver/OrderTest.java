/*
 * Robolectric tests of the driver's order flow, run against a fake backend whose rows
 * (server.state) the tests read and edit directly to steer the app. The flows covered are viewing
 * an order, taking it, moving its status, cancelling, finishing, the food cart, the status watch,
 * and contact and chat. Each test logs in as a driver, opens screens with launch or Robolectric
 * controllers, and drives the paused main looper by hand, so timed work runs only when idleFor
 * advances the clock. Where work crosses to other threads, a real Thread.sleep comes before a
 * short idle so that callbacks posted back get delivered. The helpers at the top build intents,
 * set balances, place the simulated GPS fix and read Firebase rooms once.
 */
package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obdeza.driver.adapter.RestaurantCartAdapter;
import com.obdeza.driver.model.FoodOrderMenu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Leans on the AppTest helpers (loginAs, launch, await, click, text, shownDialog, dialogText,
 * nextStarted, volleyThreads, balance, server) in every test. The fixtures as the tests use them:
 * driver 1 is on order 2, order 1 is open at status 1, order 3 is driver 2's food order, order 4
 * is at status 5, and user 6 is the customer who gets the notifications.
 */
public class OrderTest extends AppTest {

    /** Ends view animations at once: EndOrderActivity's map rings repeat for hours otherwise. */
    @Before
    public void noAnimations() {
        // The scale is a static, process-wide setting, so it is set again before each test rather
        // than trusted to carry over.
        ValueAnimator.setDurationScale(0f);
    }

    // ---- helpers ----

    static JSONObject order(int id) {
        // Returns the row the server answers from, so a put on it changes the next response; the
        // tests use this to act as the customer or another driver meanwhile.
        return server.state.find("order_transport", "order_transport_id", id);
    }

    /**
     * With is_bid 1 the detail screen takes the order by itself once loaded, as the bid test
     * shows; with 0 taking is left to the pick button.
     */
    static Intent detail(int id, int isBid) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class)
                .putExtra("order_transport_id", id).putExtra("is_bid", isBid);
    }

    /** Opens an order and waits until its detail has been shown. */
    static OrderDetail open(int id) {
        OrderDetail a = launch(OrderDetail.class, detail(id, 0));
        // The title ends with a space and the id only after the detail response has been bound, so
        // waiting on it keeps later assertions from racing the load.
        await(() -> text(a, R.id.tv_title).endsWith(" " + id));
        return a;
    }

    /** Makes the driver's ledger sum to amount. */
    static void setBalance(int userId, double amount) throws Exception {
        // Inserts one ledger row for the difference, so the sum lands on amount: from a balance of
        // 30,000, amount 50,000 adds a row of 20,000; from 60,000 it adds -10,000. The cast to int
        // drops any fraction of the difference.
        server.state.insert("balance_ledger", "id", new JSONObject().put("user_id", userId).put("amount", (int) (amount - balance(userId)))
                .put("description", "test").put("created_at", "2026-12-01 00:00:00"));
    }

    static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due within
        // that time, postDelayed polling included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View decor(Activity a, int id) {
        // Searches from the window's decor view rather than the activity's content, which is where
        // the detail panels opened from the more button are looked up.
        return a.getWindow().getDecorView().findViewById(id);
    }

    static void tap(Activity a, int id) {
        decor(a, id).performClick();
        // The idle runs whatever the click posted, such as dialogs or panel changes, before the
        // test looks at the window.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the error dialog that shows. */
    static void ok() {
        // Needs a showing dialog with a btn_ok view; when none is shown, shownDialog() gives null
        // (as the first test asserts) and this line throws.
        shownDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int notifications(int userId, String title) {
        // Counts rows rather than checking for one, so a wait for exactly 1 catches a duplicate
        // send as well as a missing one.
        return server.state.where("notifications", n -> n.optInt("user_id") == userId && n.optString("title").equals(title)).size();
    }

    static void placeDriverAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // The location permissions are granted first, so the app can register for location updates
        // at all.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        // The provider is enabled before the fix is simulated; simulateLocation stores the fix as
        // the last known location and hands it to registered listeners, so screens opened after
        // this call still see it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    static Map<String, Object> room(String name) {
        final Map<String, Object> out = new HashMap<>();
        // Reads a Firebase child once: the listener copies the child's map into out when the
        // looper is idled, and is removed right after so later writes cannot change the returned
        // map. A missing room or a value that is not a map leaves out empty.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(name);
        ValueEventListener l = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clears first so only the newest snapshot is kept if more than one is delivered
                // during the idle.
                out.clear();
                if (snapshot.getValue() instanceof Map) out.putAll((Map<String, Object>) snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addValueEventListener(l);
        shadowOf(Looper.getMainLooper()).idle();
        ref.removeEventListener(l);
        return out;
    }

    // ---- 1. see an order, its dialogs, refresh ----

    @Test
    public void showsOrderWithDialogsAndRefresh() throws Exception {
        loginAs(1);
        OrderDetail a = open(2);
        assertEquals("Ani Pelanggan", text(a, R.id.tv_fullname_konsumen));
        assertEquals("Kemang Raya 10", text(a, R.id.tv_destination_address));
        assertEquals("Driver Menuju Lokasi", text(a, R.id.tv_status));
        assertEquals("Rp 40,000", text(a, R.id.tv_price));
        assertEquals("Rp 36,000", text(a, R.id.tv_price_disc));
        assertEquals("M-Pay", text(a, R.id.tv_pembayaran));
        assertEquals(View.VISIBLE, view(a, R.id.btn_menaikan).getVisibility());
        assertEquals("Menaikan Paket", text(a, R.id.btn_menaikan));
        assertEquals(View.GONE, view(a, R.id.btn_pick_order).getVisibility());
        // No dialog on a plain view, since order 2 belongs to the driver logged in.
        assertNull(shownDialog());

        click(a, R.id.ib_more);
        assertEquals("Pasar Baru", text(a, R.id.tv_pick_up_address));
        tap(a, R.id.llShowDetail);
        assertEquals(View.VISIBLE, decor(a, R.id.llDetailJasa).getVisibility());
        assertEquals("Bayu", text(a, R.id.tvNameReceiver));
        tap(a, R.id.ivCloseOrder);
        // One second of clock lets the panel's close finish; the close button is then no longer in
        // the window.
        idleFor(1000);
        assertNull(decor(a, R.id.ivCloseOrder));

        // The row changes before the pull, so only a real reload can show the new status.
        order(2).put("status", 3);
        long threads = volleyThreads();
        pull(view(a, R.id.refreshLayout));
        await(() -> text(a, R.id.tv_status).equals("Dalam Perjalanan"));
        assertEquals(threads, volleyThreads());   // the reload went through the queue there was
        assertEquals(View.VISIBLE, view(a, R.id.btn_menurunkan).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(a, R.id.location_map)).getMapAsync(m -> map[0] = m);
        idleFor(0);
        assertEquals(2, map[0].getMarkers().size());   // the pick-up and the destination, once
        idleFor(7000);                     // the location upload, without a fix
        // A real pause lets the upload's background work finish; the following idle delivers what
        // it posted.
        Thread.sleep(300);
        idleFor(100);
        assertNull(server.state.find("driver_location", "user_id", 1));   // the fixed fallback is no position
    }

    // ---- 2. take it ----

    @Test
    public void takesOrder() throws Exception {
        loginAs(7);
        // A balance far above the admin fee, so only the order's own checks decide the take.
        setBalance(7, 50000);
        OrderDetail a = open(1);
        assertEquals(View.VISIBLE, view(a, R.id.btn_pick_order).getVisibility());
        click(a, R.id.btn_pick_order);
        // A successful take closes this screen and opens a fresh detail screen for the same order.
        await(() -> a.isFinishing());
        assertEquals(OrderDetail.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(2, order(1).optInt("status"));
        assertEquals(7, order(1).optInt("driver_id"));
        // The customer, user 6, gets exactly one notification; await allows for it landing after
        // the status change has been seen.
        await(() -> notifications(6, "Order Diambil") == 1);
    }

    @Test
    public void refusedTakesGiveTheirDialogs() throws Exception {
        loginAs(1);                       // driver 1 is still on order 2
        OrderDetail a = open(1);
        click(a, R.id.btn_pick_order);
        assertEquals("Anda masih mempunyai order Aktif", dialogText(R.id.tv_pesan_error));
        ok();

        loginAs(7);
        setBalance(7, 1000);              // the admin fee of a 15,000 cash order is 1,500
        a = open(1);
        click(a, R.id.btn_pick_order);
        assertEquals("Saldo Anda Tidak Mencukupi Untuk Mengambil Order Ini", dialogText(R.id.tv_pesan_error));
        // A refused take leaves the order open at status 1.
        assertEquals(1, order(1).optInt("status"));
        ok();

        order(1).put("status", 6);        // the customer cancelled meanwhile
        click(a, R.id.btn_pick_order);
        assertEquals("Gagal mengambil order, silakan coba lagi dalam beberapa saat", dialogText(R.id.tv_pesan_error));
        ok();

        // Status 2 with another driver counts as taken, unlike status 6, and this refusal also
        // closes the screen.
        order(1).put("status", 2).put("driver_id", 2);
        click(a, R.id.btn_pick_order);
        assertEquals("Order Sudah Di Ambil Oleh Orang Lain", dialogText(R.id.tv_pesan_error));
        ok();
        assertTrue(a.isFinishing());
        assertEquals(2, order(1).optInt("driver_id"));
    }

    @Test
    public void orderOfAnotherDriverSaysSoOnLoad() throws Exception {
        loginAs(7);
        // Order 2 is driver 1's, so opening it as driver 7 shows the taken dialog at once, without
        // any click.
        OrderDetail a = open(2);
        assertEquals("Order Sudah Di Ambil Oleh Orang Lain", dialogText(R.id.tv_pesan_error));
        ok();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bidOrderIsTakenOnLoadAndShownInPopup() throws Exception {
        loginAs(7);
        setBalance(7, 50000);
        OrderDetail a = launch(OrderDetail.class, detail(1, 1));
        // The take starts from the load alone; the popup intent is then awaited before the started
        // activities are read in order.
        await(() -> order(1).optInt("status") == 2);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent popup = nextStarted(a), again = nextStarted(a);   // the popup, and the screen reloaded
        assertEquals(NotifikasiAutobidPopUp.class.getName(), popup.getComponent().getClassName());
        assertEquals(OrderDetail.class.getName(), again.getComponent().getClassName());
        assertTrue(a.isFinishing());       // the reloaded screen replaces it
        // A take from a bid intent marks the order itself with is_bid 1.
        assertEquals(1, order(1).optInt("is_bid"));

        NotifikasiAutobidPopUp p = launch(NotifikasiAutobidPopUp.class, popup);
        await(() -> text(p, R.id.tv_nama_konsumen).equals("Ani Pelanggan"));
        assertEquals("Monas, Gambir", text(p, R.id.tv_pick));
        // Ratings 4, 5 and 4 average about 4.33, and the stars show four filled with the fifth
        // left empty.
        await(() -> star(p, R.id.iv_star_4) == R.drawable.ic_star_fill);   // ratings 4, 5, 4
        assertEquals(R.drawable.ic_star_unfill, star(p, R.id.iv_star_5));
        click(p, R.id.bgHideung);
        assertTrue(p.isFinishing());

        // Closed before its answers have come, the popup takes none (a failed one would put its alert on a closed screen).
        ActivityController<NotifikasiAutobidPopUp> closed = Robolectric.buildActivity(NotifikasiAutobidPopUp.class, popup).create();
        // Finishing and destroying before any idle means none of the popup's answers has been
        // delivered yet.
        closed.get().finish();
        closed.destroy();
        Thread.sleep(500);
        idleFor(100);
        // After real time and an idle the name field is still empty, so the late answers were
        // dropped rather than bound.
        assertEquals("", text(closed.get(), R.id.tv_nama_konsumen));
    }

    /**
     * Reads the resource the ImageView's drawable was created from, so filled and empty stars can
     * be told apart without comparing bitmaps.
     */
    static int star(Activity a, int id) {
        ImageView iv = (ImageView) a.findViewById(id);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    // ---- 3. progress ----

    @Test
    public void progressMovesStatusByOrderTypeAndNotifies() throws Exception {
        loginAs(1);
        // Pairs of order_type and the status one press of btn_menaikan moves an order at status 2
        // to.
        int[][] typeToStatus = {{1, 3}, {3, 8}, {4, 9}};
        for (int[] t : typeToStatus) {
            // The status is reset to 2 each round, so every type starts from the same step.
            order(2).put("order_type", t[0]).put("status", 2);
            OrderDetail a = open(2);
            click(a, R.id.btn_menaikan);
            await(() -> a.isFinishing());
            assertEquals(t[1], order(2).optInt("status"));
        }
        // After the loop the order is type 4 at status 9; from there btnAntarkan is shown and
        // moves it to 10.
        OrderDetail a = open(2);
        assertEquals(View.VISIBLE, view(a, R.id.btnAntarkan).getVisibility());
        click(a, R.id.btnAntarkan);
        await(() -> a.isFinishing());
        assertEquals(10, order(2).optInt("status"));
        // One notification for the final step, and exactly one of the other title from the steps
        // before it.
        await(() -> notifications(6, "Diantar") == 1);
        assertEquals(1, notifications(6, "Membeli"));
    }

    @Test
    public void serverRefusesAStepOutOfOrder() throws Exception {
        loginAs(1);
        OrderDetail a = open(2);
        order(2).put("status", 6);         // the customer cancelled meanwhile
        click(a, R.id.btn_menaikan);
        // The screen still offered the step when clicked; the server refuses it and the status
        // stays at 6.
        assertEquals("Gagal Mengubah Data", dialogText(R.id.content_text));
        assertEquals(6, order(2).optInt("status"));
    }

    // ---- 4. cancel ----

    @Test
    public void cancelAfterConfirmLeadsToCancelScreenThenHistory() throws Exception {
        loginAs(1);
        OrderDetail a = open(2);
        click(a, R.id.ib_more);
        tap(a, R.id.ib_cancel);
        assertEquals("Yakin akan membatalkan?", dialogText(R.id.content_text));
        // Confirming sends the cancel; the order goes to status 7 and the screen hands over to
        // OrderCancelByDriver.
        shownDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> a.isFinishing());
        assertEquals(7, order(2).optInt("status"));
        Intent next = nextStarted(a);
        assertEquals(OrderCancelByDriver.class.getName(), next.getComponent().getClassName());

        OrderCancelByDriver c = launch(OrderCancelByDriver.class, next);
        // Its button leads on to the order history and closes the cancel screen.
        click(c, R.id.btn_lihat_order);
        assertEquals(OrderRiwayat.class.getName(), nextStarted(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void cancelIsOnlyForTheDriverBeforePickUp() throws Exception {
        loginAs(1);
        order(2).put("status", 3);
        OrderDetail a = open(2);
        click(a, R.id.ib_more);
        tap(a, R.id.ib_cancel);
        assertNull(shownDialog());         // no confirmation after the pick-up
        // Back at status 2 the cancel is offered again; the row changes after opening, so the
        // refusal comes from the server, not the screen.
        order(2).put("status", 2);
        a = open(2);
        order(2).put("status", 6);         // the customer cancelled meanwhile
        click(a, R.id.ib_more);
        tap(a, R.id.ib_cancel);
        shownDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("Gagal Mengubah Data", dialogText(R.id.content_text));
        assertEquals(6, order(2).optInt("status"));
    }

    // ---- 5. finish ----

    @Test
    public void finishSendsTheOrderPriceAndEndsIt() throws Exception {
        loginAs(1);
        order(2).put("status", 8);
        placeDriverAt(-6.2606, 106.8138);  // at the destination
        double before = balance(1);
        OrderDetail a = open(2);
        // The price handed to the end screen is the discounted 36000, not the list price of 40,000
        // shown in the first test.
        click(a, R.id.btn_menurunkan);
        Intent end = nextStarted(a);
        assertEquals("36000", end.getStringExtra("total_price"));

        long threads = volleyThreads();
        EndOrderActivity e = launch(EndOrderActivity.class, end);
        click(e, R.id.btn_yes);
        await(() -> e.isFinishing());
        assertEquals(threads, volleyThreads());   // no queue of its own for the end
        assertEquals(MainActivity.class.getName(), nextStarted(e).getComponent().getClassName());
        // Status 4 ends the order; the balance change, 36000 - 3600 = 32,400, shows an admin fee
        // of one tenth, the same share as 1,500 on 15,000 in the refused-take test.
        assertEquals(4, order(2).optInt("status"));
        // M-Pay order: the fare comes into the balance, less the admin fee
        assertEquals(36000 - 3600, balance(1) - before, 0.001);
        await(() -> notifications(6, "Menunggu Feedback") == 1);
    }

    @Test
    public void finishRefusedOrFlagged() throws Exception {
        loginAs(1);
        order(2).put("status", 8);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // no fix yet
        // Launched straight from an intent with no fix simulated, so the end check has no location
        // to send.
        EndOrderActivity nowhere = launch(EndOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), EndOrderActivity.class)
                .putExtra("orderTransportId", 2).putExtra("userId", 1).putExtra("total_price", "36000"));
        idleFor(7000);                     // the location refresh
        click(nowhere, R.id.btn_yes);
        assertEquals("Lokasi Anda belum diketahui. Aktifkan GPS, lalu coba lagi.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        idleFor(100);
        assertNull(server.state.find("driver_location", "user_id", 1));   // the map's fallback is no position
        // No attempt reached the server, so the order is not flagged.
        assertEquals(0, order(2).optInt("fake_flag"));

        placeDriverAt(-6.2606, 106.8138);
        Intent end = new Intent(RuntimeEnvironment.getApplication(), EndOrderActivity.class)
                .putExtra("orderTransportId", 2).putExtra("costumer_id", 6);
        EndOrderActivity e = launch(EndOrderActivity.class, end);          // no price: "2"
        click(e, R.id.btn_yes);
        // Without total_price the end is refused with an error dialog, and the progress dialog of
        // the send is closed again.
        assertEquals("Order Anda Belum Sesuai", dialogText(R.id.tv_pesan_error));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());   // the wait is over

        placeDriverAt(-6.175392, 106.827156);  // kilometres from the destination
        EndOrderActivity f = launch(EndOrderActivity.class, end.putExtra("total_price", "36000"));
        click(f, R.id.btn_yes);
        // Finishing kilometres from the destination shows a warning and sets fake_flag to 1; five
        // seconds later the screen closes with the flag at 2 and the order still at status 8, not
        // ended.
        assertTrue(dialogText(R.id.tv_pesan_warning).startsWith("Anda terindikasi"));
        assertEquals(1, order(2).optInt("fake_flag"));
        idleFor(5000);
        await(() -> f.isFinishing());
        assertEquals(2, order(2).optInt("fake_flag"));
        assertEquals(8, order(2).optInt("status"));
    }

    // ---- 6. food ----

    @Test
    public void foodDialogShowsEachLineWithItsOwnAddOns() throws Exception {
        loginAs(2);
        OrderDetail a = open(3);
        // The food lines sum to 80,000 and the total to 92,000, so 12,000 more is charged on top
        // of the food.
        await(() -> text(a, R.id.tvTotalFood).equals("Rp 80,000"));
        assertEquals("Rp 92,000", text(a, R.id.tvTotalPrice));
        click(a, R.id.ib_more);
        tap(a, R.id.llShowDetailFood);
        idleFor(1000);
        RecyclerView rv = (RecyclerView) decor(a, R.id.rv_item);
        // Waits both for the dialog's total and for its two food lines to be bound.
        await(() -> ((android.widget.TextView) decor(a, R.id.tvTotal)).getText().toString().equals("Rp 92,000")
                && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // Idling inside the wait lets the inner add-on lists bind between checks.
        await(() -> {
            idleFor(50);
            return rv.getChildCount() == 2 && addOns(rv, 0) == 2 && addOns(rv, 1) == 1;
        });
        idleFor(1000);
        assertEquals(2, addOns(rv, 0));
        assertEquals(1, addOns(rv, 1));

        rv.getChildAt(0).performClick();                                         // Sate Ayam, 2
        EditText qty = shownDialog().findViewById(R.id.et_qty);
        // Two plus presses from 2 give 4; five minus presses then stop at 0 instead of reaching
        // -1.
        for (int i = 0; i < 2; i++) shownDialog().findViewById(R.id.ib_plus).performClick();
        assertEquals("4", qty.getText().toString());
        for (int i = 0; i < 5; i++) shownDialog().findViewById(R.id.ib_min).performClick();
        assertEquals("0", qty.getText().toString());
    }

    @Test
    public void foodDialogRowsReboundShowTheirAddOns() throws Exception {
        loginAs(2);
        server.state.table("food_order_menu_addon").add(new JSONObject().put("id", 0).put("food_order_menu_id", 2)
                .put("name", "Tanpa tambahan").put("price", 0));               // id 0: not shown
        OrderDetail a = open(3);
        await(() -> text(a, R.id.tvTotalFood).equals("Rp 80,000"));
        click(a, R.id.ib_more);
        tap(a, R.id.llShowDetailFood);
        idleFor(1000);
        RecyclerView rv = (RecyclerView) decor(a, R.id.rv_item);
        for (int round = 0; round < 3; round++) {
            if (round > 0) {                                                      // bound again: add-on rows come back from the shared pool
                long threads = volleyThreads();
                // Notifying, measuring and laying out by hand forces the outer rows to bind again
                // within the same test.
                rv.getAdapter().notifyDataSetChanged();
                rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
                rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
                assertEquals(threads, volleyThreads());                           // and start no request queue
            }
            idleFor(1000);
            await(() -> {
                idleFor(50);
                // These counts include the hidden id-0 add-on, so row 1 has 2 here but shows 1
                // below.
                return rv.getChildCount() == 2 && addOns(rv, 0) == 2 && addOns(rv, 1) == 2;
            });
            idleFor(1000);
            assertEquals(2, shownAddOns(rv, 0));
            assertEquals(1, shownAddOns(rv, 1));
        }
    }

    /**
     * Counts only the visible rows of the inner list, unlike addOns, which counts what its adapter
     * holds.
     */
    static int shownAddOns(RecyclerView rv, int row) {
        RecyclerView sub = rv.getChildAt(row).findViewById(R.id.rv_sub_item);
        int shown = 0;
        for (int i = 0; i < sub.getChildCount(); i++) if (sub.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        return shown;
    }

    @Test
    public void cartRowEditSendsItsOwnQuantity() throws Exception {
        loginAs(2);
        OrderDetail a = open(3);
        List<FoodOrderMenu> menus = new ArrayList<>();
        for (JSONObject r : server.state.table("food_order_menu")) {
            FoodOrderMenu m = new FoodOrderMenu();
            m.setFoodOrderMenuId(r.getInt("food_order_menu_id"));
            m.setMenuName(r.getString("menu_name"));
            m.setRealPrice(r.getInt("real_price"));
            m.setQuantity(r.getInt("quantity"));
            menus.add(m);
        }
        // The adapter is built on the test's own list, so each edit is sent by the adapter itself
        // and then checked in the server row.
        RestaurantCartAdapter cart = new RestaurantCartAdapter(a, a, menus, null, null, null);
        ListView lv = new ListView(a);
        View sate = cart.getView(0, null, lv);                                   // quantity 2
        cart.getView(1, null, lv);                                               // quantity 1, bound last
        // The row's loading view shows while an edit is being sent; waiting for GONE marks the end
        // of each send.
        View spinner = sate.findViewById(R.id.loading);
        sate.findViewById(R.id.llAll).performClick();                            // OK as it opens: 2
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> spinner.getVisibility() == View.GONE);
        // The sent quantity is the Sate row's own 2, not the 1 of the row bound last.
        assertEquals(2, server.state.find("food_order_menu", "food_order_menu_id", 1).getInt("quantity"));
        sate.findViewById(R.id.llAll).performClick();                            // typed: 5
        ((EditText) shownDialog().findViewById(R.id.et_qty)).setText("5");
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> spinner.getVisibility() == View.GONE);
        assertEquals(5, server.state.find("food_order_menu", "food_order_menu_id", 1).getInt("quantity"));
        // The asserted 3 equals 2 + 1 + 1 - 1, so the dialog opens again at the row's 2, not at
        // the 5 sent before.
        sate.findViewById(R.id.llAll).performClick();                            // plus, plus, minus: 3
        for (int id : new int[]{R.id.ib_plus, R.id.ib_plus, R.id.ib_min}) shownDialog().findViewById(id).performClick();
        assertEquals("3", ((EditText) shownDialog().findViewById(R.id.et_qty)).getText().toString());
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> spinner.getVisibility() == View.GONE);
        assertEquals(3, server.state.find("food_order_menu", "food_order_menu_id", 1).getInt("quantity"));
        menus.get(1).setStatusNa(1);                                              // not editable, in Sate Ayam's view
        // Row 1 is bound into the Sate view with statusNa 1, and a click on it then opens no
        // dialog.
        cart.getView(1, sate, lv).findViewById(R.id.llAll).performClick();
        assertNull(shownDialog());
    }

    /**
     * Gives -1 while the inner list has no adapter, so waits keep polling instead of failing on
     * null.
     */
    static int addOns(RecyclerView rv, int row) {
        RecyclerView sub = rv.getChildAt(row).findViewById(R.id.rv_sub_item);
        return sub.getAdapter() == null ? -1 : sub.getAdapter().getItemCount();
    }

    // ---- 7. status watch ----

    @Test
    public void customerCancelReloadsTheScreen() throws Exception {
        loginAs(1);
        // Built by hand so the test can take the screen through pause, stop and destroy itself.
        ActivityController<OrderDetail> left = Robolectric.buildActivity(OrderDetail.class, detail(2, 0)).setup();
        await(() -> text(left.get(), R.id.tv_title).endsWith(" 2"));
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(left.get(), R.id.location_map)).getMapAsync(m -> map[0] = m);
        idleFor(0);
        int markers = map[0].getMarkers().size();
        left.pause().stop().destroy();     // left: its status watch and location loop end with it
        order(2).put("status", 6);
        idleFor(5000);
        Thread.sleep(500);
        idleFor(100);
        // After the poll interval plus real time, the destroyed screen neither starts a reload nor
        // adds markers to its map.
        assertNull(nextStarted(left.get()));
        assertEquals(markers, map[0].getMarkers().size());

        order(2).put("status", 2);
        // A live screen, by contrast, sees the cancel within five seconds of clock and reloads
        // itself.
        OrderDetail a = open(2);
        order(2).put("status", 6);
        idleFor(5000);
        await(() -> a.isFinishing());
        assertEquals(OrderDetail.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    // ---- 8. call, sms, navigation, chat ----

    @Test
    public void contactIntentsAndChat() throws Exception {
        loginAs(1);
        // CALL_PHONE is granted so the phone button can start its call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        OrderDetail a = open(2);
        click(a, R.id.ib_more);
        tap(a, R.id.ib_phone);
        assertEquals("tel:081377778888", nextStarted(a).getDataString());
        tap(a, R.id.ib_sms);
        assertEquals("sms:081377778888", nextStarted(a).getDataString());
        tap(a, R.id.ib_navigation);
        assertTrue(nextStarted(a).getDataString().endsWith("&daddr=-6.1615,106.8345"));
        tap(a, R.id.ib_chat);
        Intent chat = nextStarted(a);
        // The room name is MoveOrder_ followed by the order id.
        assertEquals("MoveOrder_2", chat.getStringExtra("room_name"));

        // Clears the whole database so the room holds only this test's messages.
        FirebaseDatabase.getInstance().getReference().removeValue();
        Chat c = launch(Chat.class, chat);
        assertEquals("Ani Pelanggan", text(c, R.id.tv_consumer_name));
        ((EditText) c.findViewById(R.id.et_message)).setText("Saya sudah di depan");
        click(c, R.id.btn_send);
        ListView lv = (ListView) c.findViewById(R.id.lv_chat);
        assertEquals(1, lv.getAdapter().getCount());
        Map<String, Object> msgs = room("MoveOrder_2");
        assertEquals(1, msgs.size());
        Map<?, ?> m = (Map<?, ?>) msgs.values().iterator().next();
        assertEquals("Saya sudah di depan", m.get("message"));
        assertEquals("budi@driver.test", m.get("user_name"));

        for (String text : new String[]{"Baik pak", "sedang mengetik..."}) {   // the customer answers, then types
            Map<String, Object> reply = new HashMap<>();
            reply.put("user_name", "ani@customer.test");
            reply.put("message", text);
            FirebaseDatabase.getInstance().getReference().child("MoveOrder_2").push().setValue(reply);
        }
        // Both pushes show up as list entries, making three with the driver's own message.
        await(() -> lv.getAdapter().getCount() == 3);
        lv.getAdapter().getView(1, null, lv);                                    // "Baik pak" bound again on a scroll
        // Binding the reply again leaves the read mark visible.
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_isread).getVisibility());
    }

    @Test
    public void chatRoomIsRemovedWhenOrderEnds() throws Exception {
        loginAs(1);
        Map<String, Object> msg = new HashMap<>();
        msg.put("message", "halo");
        // The message is written before the order is opened, so only opening can remove it.
        FirebaseDatabase.getInstance().getReference().child("MoveOrder_4").push().setValue(msg);
        assertEquals(1, room("MoveOrder_4").size());
        open(4);                           // status 5
        // Opening an order at status 5 deletes its chat room.
        assertTrue(room("MoveOrder_4").isEmpty());
    }
}
