/*
 * Checks the order-history screen and the earnings-by-period screen against the seeded StubServer
 * state. Each test edits seeded order rows through OrderTest.order before launching, then polls
 * with await until the texts filled in by the server's answers appear. The helpers tap a chip of
 * the period strip, lay a list out again in the middle of a refresh, and detach then reattach the
 * shown tab's fragment. AppTest resets the server state before every test, so each edit of a
 * seeded row lasts only for the test that makes it.
 */
package com.obdeza.driver;

import static com.obdeza.driver.OrderTest.idleFor;
import static com.obdeza.driver.OrderTest.order;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryTest extends AppTest {

    /**
     * Formats the current time in the same pattern as the server's finished_at values, so an order
     * stamped with it counts as finished today.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Works on any view root, such as a list row or a fragment's view, where AppTest.text only
     * works on an activity.
     */
    static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps chip i of the period strip once it is laid out. */
    static void chip(RecyclerView strip, int i) {
        // The strip's rows exist only after the looper has run, so each poll first lets 20 ms of
        // looper time pass; asking for child i before that would return null from getChildAt.
        await(() -> {
            idleFor(20);
            return strip.getChildCount() > i;
        });
        strip.getChildAt(i).performClick();
    }

    // ---- 1. order history ----

    @Test
    public void historyShowsTodaysEarningsAndFinishedOrders() throws Exception {
        loginAs(1);
        // Stamping seeded order 4 with the current time puts it into today's totals: its 9,000
        // fare gives an admin fee of 900 (10%) and a net of 8,100, which the next asserts check.
        order(4).put("finished_at", now());      // a 9,000 cash ride over 1.2 km, today
        OrderRiwayat a = launch(OrderRiwayat.class);
        await(() -> text(a, R.id.tv_total_jarak).equals("1.20 KM"));
        assertEquals("Rp 9,000", text(a, R.id.tv_total_penghasilan));
        assertEquals("Rp 900", text(a, R.id.tv_biaya_admin));
        assertEquals("Rp 8,100", text(a, R.id.tv_penghasilan_bersih));
        ListView lv = (ListView) view(a, R.id.lv_order);
        await(() -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount());            // orders 4, 7 and 6, newest first
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("Ke : Istiqlal", shown(first, R.id.tv_alamat_tujuan));
        // The click goes to the row's llAll container, which is the view that starts OrderDetail
        // with the order id as the order_transport_id extra.
        first.findViewById(R.id.llAll).performClick();
        Intent next = nextStarted(a);
        assertEquals(OrderDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("order_transport_id", 0));

        // With order 2 also finished today, the gross rises from 9,000 to 45,000, so order 2 adds
        // 36,000, and the 10% fee becomes 4,500.
        order(2).put("status", 5).put("finished_at", now());   // another order ends today
        // Each request queue adds four network threads, so an unchanged count after the pull shows
        // that the refresh did not build a new queue.
        long threads = volleyThreads();
        pull(view(a, R.id.refreshLayout));
        // The list is laid out again while it is emptied and waiting for the answers; the awaits
        // below require the fourth row to arrive anyway.
        shift(lv);
        await(() -> text(a, R.id.tv_total_penghasilan).equals("Rp 45,000"));
        assertEquals("Rp 4,500", text(a, R.id.tv_biaya_admin));
        await(() -> lv.getAdapter().getCount() == 4);
        assertEquals(threads, volleyThreads());   // the refresh's requests went through the queue there was
    }

    @Test
    public void dayWithoutFinishedOrdersShowsZeros() throws Exception {
        // Driver 7 has no order finished today, so the distance, the totals and the net all read
        // zero.
        loginAs(7);
        OrderRiwayat a = launch(OrderRiwayat.class);
        await(() -> text(a, R.id.tv_total_jarak).equals("0.00 KM"));
        assertEquals("Rp 0", text(a, R.id.tv_penghasilan_bersih));
    }

    // ---- 2. earnings by day, week and month ----

    @Test
    public void earningsByDayWeekAndMonthWithPeriodChips() throws Exception {
        loginAs(1);
        // A fixed past finish time moves order 4 out of today and into a chip of its own in the
        // period strip.
        order(4).put("finished_at", "2026-12-01 07:20:00");
        RiwayatPendapatan a = launch(RiwayatPendapatan.class);
        View day = fragment(a).getView();
        // The first chip covers every period: 31,000 over two orders. Chip 2 alone later shows
        // 22,000, which leaves 9,000 for order 4's period.
        await(() -> shown(day, R.id.tvJumlahOrder).equals("Anda menyelesaikan 2 Order"));   // order 7 was flagged
        assertEquals("31,000", shown(day, R.id.tvTotalPendapatan));
        ListView lv = (ListView) day.findViewById(R.id.lvList);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Istiqlal", shown(row, R.id.tvDestination));
        assertEquals("Rp 9,000", shown(row, R.id.tvPrice));
        assertEquals("Tunai", shown(row, R.id.tvMethod));

        RecyclerView strip = (RecyclerView) day.findViewById(R.id.rvTanggalPeriode);
        assertEquals(3, strip.getAdapter().getItemCount());      // Semua, 1 Dec, 2 Nov
        // Index 2 is the third chip; choosing it narrows both the count and the total to that
        // single period.
        chip(strip, 2);
        await(() -> shown(day, R.id.tvJumlahOrder).equals("Anda menyelesaikan 1 Order"));
        assertEquals("22,000", shown(day, R.id.tvTotalPendapatan));
        chip(strip, 0);
        await(() -> shown(day, R.id.tvJumlahOrder).equals("Anda menyelesaikan 2 Order"));
        // Position 1 is the second row, and its click must start the detail screen for order 6, so
        // the rows keep their order ids.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals(6, nextStarted(a).getIntExtra("order_transport_id", 0));

        ((TabLayout) view(a, R.id.tabs)).getTabAt(1).select();
        // Selecting a tab puts a different fragment in the container, so the view is fetched again
        // and not reused from the day tab.
        View week = fragment(a).getView();
        await(() -> shown(week, R.id.tvJumlahOrder).equals("Anda menyelesaikan 2 Order"));
        RecyclerView weeks = (RecyclerView) week.findViewById(R.id.rvTanggalPeriode);
        assertEquals(3, weeks.getAdapter().getItemCount());
        chip(weeks, 1);
        // The shift happens right after the chip tap, while the list is still waiting for the
        // narrowed answer.
        shift((ListView) week.findViewById(R.id.lvList));
        await(() -> shown(week, R.id.tvJumlahOrder).equals("Anda menyelesaikan 1 Order"));
        assertEquals("9,000", shown(week, R.id.tvTotalPendapatan));
        // A rebuilt view on the same fragment must load the whole strip again, all three chips,
        // and not only the chosen one.
        assertEquals(3, remade(a).getAdapter().getItemCount());

        ((TabLayout) view(a, R.id.tabs)).getTabAt(2).select();
        View month = fragment(a).getView();
        await(() -> shown(month, R.id.tvJumlahOrder).equals("Anda menyelesaikan 2 Order"));
        RecyclerView months = (RecyclerView) month.findViewById(R.id.rvTanggalPeriode);
        chip(months, 2);
        shift((ListView) month.findViewById(R.id.lvList));
        await(() -> shown(month, R.id.tvJumlahOrder).equals("Anda menyelesaikan 1 Order"));
        assertEquals("22,000", shown(month, R.id.tvTotalPendapatan));
        assertEquals(3, remade(a).getAdapter().getItemCount());
    }

    /** Emptied while the new answers are on their way, the list is laid out anew (as when a view above it changes height). */
    static void shift(ListView lv) {
        // Moving the bounds down by one pixel forces a layout pass over whatever the adapter holds
        // at that moment.
        lv.layout(lv.getLeft(), lv.getTop() + 1, lv.getRight(), lv.getBottom() + 1);
    }

    /** Makes the shown tab's view again on the same fragment (detach, attach) and returns its loaded period strip. */
    static RecyclerView remade(RiwayatPendapatan a) {
        Fragment f = fragment(a);
        // commitNow runs each transaction at once, so the old view is gone before attach makes a
        // new one, and f.getView() below returns the new view.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        RecyclerView strip = (RecyclerView) f.getView().findViewById(R.id.rvTanggalPeriode);
        // The rebuilt strip gets its adapter only when the server's answer arrives, so the strip
        // is returned after that.
        await(() -> strip.getAdapter() != null);
        return strip;
    }

    static Fragment fragment(RiwayatPendapatan a) {
        // Returns whichever fragment the last tab selection placed in R.id.container.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
