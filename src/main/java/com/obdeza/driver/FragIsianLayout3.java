/*
 * Shows a driver's completed orders from a server history endpoint, with an order count, an income
 * total and a horizontal strip of period entries. onCreateView builds the formatter, local user,
 * request queue and adapters. Then setLayout finds the views, getData posts the first request and
 * setKlik wires item taps to an order detail screen. The list, adapter, views, queue, Website and
 * user sit in static fields so that the static getDataNa can rerun the request with a filter,
 * which means it works only after a view of this fragment has been created. Both loaders parse the
 * same reply shape and skip entries whose is_fake is not 0.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.obdeza.driver.adapter.OrderRiwayatNewAdapter;
import com.obdeza.driver.adapter.PeriodAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.OrderRiwayatNewModel;
import com.obdeza.driver.model.OrderRiwayatPeriodeModel;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragIsianLayout3 extends Fragment {
    private View view;
    /**
     * Static backing list shared by both loaders and the click handler; each load clears it before
     * filling, so it holds only the orders from the latest reply.
     */
    public static List<OrderRiwayatNewModel > listRiwayat = new ArrayList<>();
    public static OrderRiwayatNewAdapter adapter;
    public static ExpandableHeightListView lvList;
    private HurlStack hurlStack ;
    public static RequestQueue queue;
    public static Website web;
    public static DecimalFormat dFormat;
    public static DBUser dbUser;
    public static User userModel;
    public static TextView tvJumlahOrder,tvTotalPendapatan;
    private List<OrderRiwayatPeriodeModel> listPeriod = new ArrayList<>();
    private RecyclerView rvTanggalPeriode;
    private PeriodAdapter adapterP;
    /**
     * Set at the end of onCreateView, after the first request has already been queued.
     */
    public static Activity actNa;

    public static RelativeLayout rlMain;

    /**
     * Chooses the request stack in onCreateView: true uses Volley's default stack, false uses
     * hurlStack.
     */
    private boolean is_development_mode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_frag_isian_layout, container, false);

        // Groups digits in threes with no decimals, so a total of 1500000 is shown as 1,500,000 in
        // a locale that groups with commas.
        dFormat = new DecimalFormat("###,###,###");
        dbUser = new DBUser(getActivity());
        // The found user is read later inside getParams without a null check, so a user must
        // already be stored locally.
        userModel = dbUser.findUser();

        is_development_mode = true;     //set untuk keperluan development

        // Casts each connection to HTTPS, then installs the socket factory and hostname verifier
        // taken from ClientSSLSocketFactory. If that setup throws, the stack trace is printed and
        // the connection goes out with its default settings. A plain http URL would fail the cast.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory sslSocketFactory = new ClientSSLSocketFactory(getActivity());
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(sslSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // With development mode on, requests use Volley's default stack and never pass through
        // hurlStack.
        if (is_development_mode) {

            queue = Volley.newRequestQueue(getActivity());

        } else {

            queue = Volley.newRequestQueue(getActivity(), hurlStack);

        }

        web = new Website();

        adapter = new OrderRiwayatNewAdapter(getActivity(), listRiwayat,1);
        adapter.notifyDataSetChanged();

        adapterP = new PeriodAdapter(listPeriod,3);
        adapterP.notifyDataSetChanged();

        // Order matters: setLayout must find the views before getData touches rlMain and before
        // setKlik attaches its listener to lvList.
        setLayout();
        getData();
        setKlik();
        actNa = getActivity();

        return view;
    }

    private void setKlik() {
        // The tapped position indexes listRiwayat directly, which holds because lvList's adapter
        // is built over that same list.
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderRiwayatNewModel model = listRiwayat.get(position);
                Intent i = new Intent(getActivity(), OrderDetail.class);
                i.putExtra("order_transport_id",  model.getOrderId());
                // The detail screen receives the order id plus is_bid set to 0.
                i.putExtra("is_bid",  0);
                getActivity().startActivity(i);
            }
        });
    }

    /**
     * Reloads the order list with an optional filter and leaves the period strip as it is. A
     * filter of 0 adds no filter parameter, so the request matches the one getData sends.
     */
    public static void getDataNa(int filter) {
        rlMain.setVisibility(View.VISIBLE);

        listRiwayat.clear();
        adapter.notifyDataSetChanged(); // the list shown is emptied: tell it before the next layout
        // Domain and hash come from Website, while the user and grouping travel in the POST body
        // built by getParams.
        String URL = web.getNewDomain() + "/ordertransport/getListHistoryNew?hash="+web.getHash();
        Log.d("test", URL);
        // Post params to be sent to the server
        StringRequest req = new StringRequest(Request.Method.POST, URL,

                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("test",response+"");
                        try {
                            // The overlay is hidden before parsing, so it goes away on success as
                            // well as when parsing throws.
                            rlMain.setVisibility(View.GONE);
                            JSONObject jo = new JSONObject(response);
                            // The reply nests status, message and data inside a prilude object; a
                            // missing key throws and lands in the catch below.
                            JSONObject obj = jo.getJSONObject("prilude");
                            String status = obj.getString("status");
                            String message = obj.getString("message");

                            if (status.equalsIgnoreCase("success")) {
                                JSONArray ja = obj.getJSONArray("data");
                                int jmlOrder = 0;
                                int totalPen = 0;
                                for (int i = 0; i<ja.length();i++) {

                                    JSONObject job = ja.getJSONObject(i);
                                    // Entries whose is_fake is not 0 stay out of the list, the
                                    // count and the total.
                                    if (job.getInt("is_fake")==0){
                                        OrderRiwayatNewModel model = new OrderRiwayatNewModel();

                                            model.setAlamatTujuan(job.getString("alamatTujuan"));
                                            model.setOrderId(job.getInt("order_transport_id"));
                                            model.setPaymentMethod(1);
                                            model.setPrice(job.getInt("total_price"));
                                            model.setWaktu(job.getString("order_time"));
                                            model.setPayByCash(job.getInt("pay_by_cash"));
                                            model.setPayByBalance(job.getInt("pay_by_balance"));
                                            // The running sum is an int; prices of 15000 and 20000
                                            // give 35000, which is shown as 35,000.
                                            totalPen = totalPen + job.getInt("total_price");

                                        jmlOrder = jmlOrder + 1;
                                        listRiwayat.add(model);
                                    }
                                }
                                tvJumlahOrder.setText("Anda menyelesaikan "+jmlOrder+" Order");
                                tvTotalPendapatan.setText(dFormat.format(totalPen));
                                // Setting the adapter again makes the list redraw from the freshly
                                // filled listRiwayat.
                                lvList.setAdapter(adapter);

                            } else {
                                // On a non-success status only the message is logged. The list
                                // stays empty after the clear above, and the count and total
                                // labels keep their previous text.
                                Log.d("errorNa",message);
                            }
                        } catch (Exception e) {
                            rlMain.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts only hide the overlay and print the error;
                        // the user sees no message.
                        rlMain.setVisibility(View.GONE);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("userId", ""+userModel.getUserId());
                // Both loaders send groupById as 3.
                params.put("groupById", ""+3);
                if (filter!=0){
                    params.put("filter",""+filter);
                }
                return params;
            }

            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }


        };
        // 20 seconds is 20000 ms. With one retry, a request is tried at most twice before the
        // error listener runs.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        queue.add(req);
    }

    /**
     * Stores the views in the static fields, expands the list to its full height and gives the
     * period strip a horizontal layout manager.
     */
    void setLayout(){
        lvList = view.findViewById(R.id.lvList);
        lvList.setExpanded(true);
        tvJumlahOrder = view.findViewById(R.id.tvJumlahOrder);
        tvTotalPendapatan = view.findViewById(R.id.tvTotalPendapatan);
        rvTanggalPeriode = view.findViewById(R.id.rvTanggalPeriode);
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        rvTanggalPeriode.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the strip does not hand its scroll gestures to an enclosing
        // scrolling parent.
        rvTanggalPeriode.setNestedScrollingEnabled(false);

        rlMain = view.findViewById(R.id.rlMain);
    }

    /**
     * First load: clears both the order list and the period list, then fills both from one
     * unfiltered request.
     */
    void getData(){
        rlMain.setVisibility(View.VISIBLE);
        // No adapter notify is needed here, because lvList and the strip receive their adapters
        // only inside the response handler.
        listRiwayat.clear();
        listPeriod.clear();
        String URL = web.getNewDomain() + "/ordertransport/getListHistoryNew?hash="+web.getHash();
        Log.d("test", URL);
        // Post params to be sent to the server
        StringRequest req = new StringRequest(Request.Method.POST, URL,

                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("test",response+"");
                        try {
                            rlMain.setVisibility(View.GONE);
                            JSONObject jo = new JSONObject(response);
                            JSONObject obj = jo.getJSONObject("prilude");
                            String status = obj.getString("status");
                            String message = obj.getString("message");

                            if (status.equalsIgnoreCase("success")) {
                                JSONArray ja = obj.getJSONArray("data");
                                int jmlOrder = 0;
                                int totalPen = 0;
                                // On a successful reply, the strip always starts with an entry
                                // whose fields are all 0, added before any order is read.
                                OrderRiwayatPeriodeModel mP = new OrderRiwayatPeriodeModel();
                                mP.setNoBulan(0);
                                mP.setTanggal(0);
                                mP.setNoHari(0);
                                mP.setHariInt(0);
                                mP.setPekanInt(0);
                                mP.setBulanInt(0);
                                listPeriod.add(mP);

                                // Because this starts at 0, the first kept order adds a period
                                // entry unless its bulan is 0.
                                int lastBulan = 0;
                                for (int i = 0; i<ja.length();i++) {

                                    JSONObject job = ja.getJSONObject(i);
                                    if (job.getInt("is_fake")==0) {
                                        OrderRiwayatNewModel model = new OrderRiwayatNewModel();
                                        model.setAlamatTujuan(job.getString("alamatTujuan"));
                                        model.setOrderId(job.getInt("order_transport_id"));
                                        model.setPaymentMethod(1);
                                        model.setPrice(job.getInt("total_price"));
                                        model.setWaktu(job.getString("order_time"));
                                        model.setPayByCash(job.getInt("pay_by_cash"));
                                        model.setPayByBalance(job.getInt("pay_by_balance"));
                                        totalPen = totalPen + job.getInt("total_price");

                                        // Compares only with the previous kept order, so an entry
                                        // is added each time bulan changes between neighbours. For
                                        // bulan values 3, 3, 2, 3 this adds entries for 3, 2 and 3
                                        // after the zero entry.
                                        if (lastBulan != job.getInt("bulan")) {
                                            OrderRiwayatPeriodeModel m = new OrderRiwayatPeriodeModel();
                                            m.setNoBulan(job.getInt("bulan"));
                                            m.setTanggal(job.getInt("tgl"));
                                            m.setNoHari(job.getInt("hari"));
                                            m.setHariInt(job.getInt("hariInt"));
                                            m.setPekanInt(job.getInt("pekanTahun"));
                                            m.setBulanInt(job.getInt("bulan"));
                                            lastBulan = job.getInt("bulan");
                                            listPeriod.add(m);
                                        }

                                        jmlOrder = jmlOrder + 1;
                                        listRiwayat.add(model);
                                    }
                                }
                                tvJumlahOrder.setText("Anda menyelesaikan "+jmlOrder+" Order");
                                tvTotalPendapatan.setText(dFormat.format(totalPen));
                                lvList.setAdapter(adapter);
                                // The strip gets its adapter only here, once listPeriod is filled.
                                rvTanggalPeriode.setAdapter(adapterP);

                            } else {
                                Log.d("errorNa",message);
                            }
                        } catch (Exception e) {
                            rlMain.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rlMain.setVisibility(View.GONE);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // The user id is sent as text, built by string concatenation.
                params.put("userId", ""+userModel.getUserId());
                params.put("groupById", ""+3);
                return params;
            }

            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }


        };
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        queue.add(req);
    }
}
