/*
 * Shows the driver's completed orders and lets a chip strip narrow them to one day. onCreateView
 * keeps the activity, the user id and the views in static fields, then calls load with filter 0
 * and the strip, so the first answer fills both the list and the chips. getDataNa later calls load
 * without a strip, so only the list, the count and the total change. load skips orders flagged
 * is_fake, sums total_price and adds a chip each time hariInt differs from the previous order's.
 * Tapping an order opens OrderDetail with is_bid 0.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.obdeza.driver.adapter.OrderRiwayatNewAdapter;
import com.obdeza.driver.adapter.PeriodAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.OrderRiwayatNewModel;
import com.obdeza.driver.model.OrderRiwayatPeriodeModel;
import com.obdeza.driver.util.SingletonVolley;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's finished orders by day (getListHistoryNew, groupById 1), beside FragIsianLayout2
 * (week) and FragIsianLayout3 (month): the list, the count, the total and a strip of day chips,
 * "Semua" first. A chip calls the static getDataNa with the day (yyyyMMdd), 0 for all.
 */
public class FragIsianLayout extends Fragment {
    /**
     * Public so other code can reach the caption of the total; this class only looks it up.
     */
    public static TextView tvTextTotalPendapatan;
    /**
     * Static so that the static getDataNa can update the views of the fragment created most
     * recently.
     */
    private static TextView tvJumlahOrder, tvTotalPendapatan;
    private static RelativeLayout rlMain;
    private static ExpandableHeightListView lvList;
    private static Activity actNa;
    private static int userId;
    /**
     * Shared across instances. Item clicks index into it, so it must match the rows given to the
     * adapter in load.
     */
    private static final List<OrderRiwayatNewModel> listRiwayat = new ArrayList<>();
    /**
     * The chip data. load appends to it, adding a blank model as the first chip before the per-day
     * ones.
     */
    private final List<OrderRiwayatPeriodeModel> listPeriod = new ArrayList<>();
    private RecyclerView rvTanggalPeriode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frag_isian_layout, container, false);
        actNa = getActivity();
        userId = new DBUser(actNa).findUser().getUserId();
        lvList = view.findViewById(R.id.lvList);
        // Expanded so the list takes its full height inside the scrolling parent.
        lvList.setExpanded(true);
        tvJumlahOrder = view.findViewById(R.id.tvJumlahOrder);
        tvTotalPendapatan = view.findViewById(R.id.tvTotalPendapatan);
        tvTextTotalPendapatan = view.findViewById(R.id.tvTextTotalPendapatan);
        rlMain = view.findViewById(R.id.rlMain);
        rvTanggalPeriode = view.findViewById(R.id.rvTanggalPeriode);
        rvTanggalPeriode.setLayoutManager(new LinearLayoutManager(actNa, LinearLayoutManager.HORIZONTAL, false));
        // Keeps the horizontal strip out of nested scrolling with the enclosing view.
        rvTanggalPeriode.setNestedScrollingEnabled(false);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(actNa, OrderDetail.class);
                // position indexes listRiwayat, which holds only the non-fake orders, the same
                // rows the adapter shows.
                i.putExtra("order_transport_id", listRiwayat.get(position).getOrderId());
                i.putExtra("is_bid", 0);
                startActivity(i);
            }
        });
        // Cleared here because this list survives view recreation while load only appends to it.
        listPeriod.clear();
        load(0, listPeriod, rvTanggalPeriode);
        return view;
    }

    /** Reloads the list for one day (yyyyMMdd), or every day for 0; the chip strip stays. */
    public static void getDataNa(int filterNa) {
        // Passing null for both leaves the chips as they are.
        load(filterNa, null, null);
    }

    /** Loads the list; with a strip, also rebuilds its chips, one per day in the answer. */
    private static void load(final int filterNa, final List<OrderRiwayatPeriodeModel> periods, final RecyclerView strip) {
        // Shown during the request and hidden by both listeners.
        rlMain.setVisibility(View.VISIBLE);
        Website web = new Website();
        String url = web.getNewDomain() + "/ordertransport/getListHistoryNew?hash=" + web.getHash();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rlMain.setVisibility(View.GONE);
                try {
                    JSONObject prilude = new JSONObject(response).getJSONObject("prilude");
                    // A non-success status returns silently, keeping the previous list and totals.
                    if (!prilude.getString("status").equalsIgnoreCase("success")) return;
                    JSONArray data = prilude.getJSONArray("data");
                    listRiwayat.clear();
                    // hariLama starts at 0, so the first kept order always opens a chip unless its
                    // hariInt is 0.
                    int total = 0, hariLama = 0;
                    if (periods != null) periods.add(new OrderRiwayatPeriodeModel());
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        // Orders with a non-zero is_fake are left out of the list, the count, the
                        // total and the chips.
                        if (o.getInt("is_fake") != 0) continue;
                        OrderRiwayatNewModel m = new OrderRiwayatNewModel();
                        m.setAlamatTujuan(o.getString("alamatTujuan"));
                        m.setOrderId(o.getInt("order_transport_id"));
                        // The payment method is fixed at 1 for every row; the cash and balance
                        // amounts come from the answer.
                        m.setPaymentMethod(1);
                        m.setPrice(o.getInt("total_price"));
                        m.setWaktu(o.getString("order_time"));
                        m.setPayByCash(o.getInt("pay_by_cash"));
                        m.setPayByBalance(o.getInt("pay_by_balance"));
                        // Example: prices 15000 and 22500 give a total of 37500, shown as 37,500
                        // with grouping that follows the device locale.
                        total += o.getInt("total_price");
                        listRiwayat.add(m);
                        // A chip is added only when hariInt changes from the previous kept order,
                        // so each day gets a single chip only if the server sends that day's
                        // orders together.
                        if (periods != null && hariLama != o.getInt("hariInt")) {
                            OrderRiwayatPeriodeModel p = new OrderRiwayatPeriodeModel();
                            p.setNoBulan(o.getInt("bulan"));
                            p.setTanggal(o.getInt("tgl"));
                            p.setNoHari(o.getInt("hari"));
                            p.setHariInt(o.getInt("hariInt"));
                            p.setPekanInt(o.getInt("pekanTahun"));
                            // bulan fills both the month number and the month key.
                            p.setBulanInt(o.getInt("bulan"));
                            hariLama = o.getInt("hariInt");
                            periods.add(p);
                        }
                    }
                    tvJumlahOrder.setText("Anda menyelesaikan " + listRiwayat.size() + " Order");
                    tvTotalPendapatan.setText(new DecimalFormat("###,###,###").format(total));
                    // A new adapter on each answer, built over the same static list.
                    lvList.setAdapter(new OrderRiwayatNewAdapter(actNa, listRiwayat, 1));
                    // Only the first load, from onCreateView, sets the strip's adapter;
                    // PeriodAdapter gets the same 1 as groupById.
                    if (strip != null) strip.setAdapter(new PeriodAdapter(periods, 1));
                } catch (Exception e) {
                    // Any failure here is only logged; the counters and adapters are not touched.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rlMain.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(userId));
                params.put("groupById", "1");
                // Filter 0 leaves the key out, so the answer covers every day; any other value, a
                // yyyyMMdd day, is sent as its decimal text.
                if (filterNa != 0) params.put("filter", String.valueOf(filterNa));
                return params;
            }
        };
        // 20-second timeout and one retry. With multiplier 1, Volley doubles the timeout, so the
        // retry waits up to 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1.0f));
        // Uses the stored activity as the context for the shared queue.
        SingletonVolley.getInstance(actNa).addToRequestQueue(request);
    }
}
