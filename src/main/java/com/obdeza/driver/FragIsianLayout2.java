/*
 * Shows the signed-in user's completed orders as a list, with an order count, a formatted total of
 * the prices and a horizontal strip of week periods. onCreateView loads the stored user, builds a
 * Volley queue and adapters over the shared static list, binds the views, sends one history POST
 * and sets the row click handler. getDataNa is a static reload that takes a filter value and works
 * through the same static fields, so it only works after onCreateView has set them. Both requests
 * read a "prilude" object, skip entries whose is_fake is not 0, and hide the loading overlay on
 * success, on a network error or when parsing fails.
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

public class FragIsianLayout2 extends Fragment {

    private View view;
    /**
     * Static so that getDataNa, which has no instance, can reach the queue, views, user and
     * adapter; each new onCreateView overwrites them.
     */
    public static RequestQueue queue;
    public static Website web;

    public static DecimalFormat dFormat;
    public static Activity actNa;

    /**
     * Loading overlay: made visible when a request is sent and hidden again in every response,
     * error and parse-failure path.
     */
    public static RelativeLayout rlMain;
    public static DBUser dbUser;
    public static User userModel;
    private HurlStack hurlStack;

    public static OrderRiwayatNewAdapter adapter;
    private PeriodAdapter adapterP;
    private List<OrderRiwayatPeriodeModel> listPeriod = new ArrayList<>();

    /**
     * Shared by both requests and by the adapter built in onCreateView, so clearing or filling it
     * changes what the list shows. Row click positions index into it directly.
     */
    public static List<OrderRiwayatNewModel> listRiwayat = new ArrayList<>();
    private boolean is_development_mode = false;

    public static ExpandableHeightListView lvList;
    public static TextView tvJumlahOrder, tvTotalPendapatan;
    private RecyclerView rvTanggalPeriode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_frag_isian_layout, container, false);
        // Groups thousands with the default locale's separator and drops decimals, so a total of
        // 1500000 shows as 1,500,000 in an English locale.
        dFormat = new DecimalFormat("###,###,###");

        dbUser = new DBUser(getActivity());
        // userModel supplies the userId posted by both requests; getParams runs when the request
        // is sent, so the user must be loaded by then.
        userModel = dbUser.findUser();


        is_development_mode = true;


        // Swaps in the socket factory and hostname verifier from ClientSSLSocketFactory on each
        // connection. If that setup throws, the stack trace is printed and the connection is
        // returned with the platform defaults.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes the URL is https; super.createConnection returns a plain
                // HttpURLConnection for other schemes.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);

                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(getActivity());
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                }catch (Exception e){
                    e.printStackTrace();
                }

                return  httpsURLConnection;
            }
        };


        // The flag was set to true just above, so this branch takes the queue with Volley's
        // default stack and hurlStack goes unused.
        if (is_development_mode){
            queue = Volley.newRequestQueue(getActivity());
        } else{
            queue = Volley.newRequestQueue(getActivity(), hurlStack);
        }

        web = new  Website();

        // The adapter wraps listRiwayat itself rather than a copy, which lets the requests refill
        // the list and then bind the same adapter.
        adapter = new OrderRiwayatNewAdapter(getActivity(), listRiwayat, 1);
        adapter.notifyDataSetChanged();

        adapterP = new PeriodAdapter(listPeriod, 2);
        adapterP.notifyDataSetChanged();

        // Order matters: setLayout binds rlMain, lvList and the text views that getData and
        // setKlik use right away, so calling them first would fail on unbound views.
        setLayout();
        getData();
        setKlik();


        actNa = getActivity();

        return  view;

    }

    private void setKlik() {
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to listRiwayat because the list view's adapter wraps that
                // same list. The order id is sent to OrderDetail, with is_bid set to 0.
                OrderRiwayatNewModel orderRiwayatNewModel = listRiwayat.get(position);

                Intent intenNa = new Intent(getActivity(), OrderDetail.class);
                intenNa.putExtra("order_transport_id", orderRiwayatNewModel.getOrderId());
                intenNa.putExtra("is_bid",0);
                getActivity().startActivity(intenNa);
            }
        });
    }

    /**
     * Reloads the history with a filter and leaves the period strip alone. A filterNa of 0 sends
     * no filter parameter, which matches the request getData sends.
     */
    public static  void getDataNa(int filterNa){
        rlMain.setVisibility(View.VISIBLE);

        listRiwayat.clear();
        adapter.notifyDataSetChanged(); // the list shown is emptied: tell it before the next layout

        String url = web.getNewDomain() + "/ordertransport/getListHistoryNew?hash=" + web.getHash();

        Log.d("test", url);
        Log.d("filterNa", ""+filterNa);

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("test", response);

                        try{
                            rlMain.setVisibility(View.GONE);

                            JSONObject jsObject = new JSONObject(response);
                            JSONObject jsPrilude = jsObject.getJSONObject("prilude");
                            String status = jsPrilude.getString("status");
                            String message = jsPrilude.getString("message");

                            // Any status other than "success", in any letter case, only logs the
                            // message, so the list stays empty from the clear above and the count
                            // and total keep their old text.
                            if (status.equalsIgnoreCase("success")){
                                int totalPendapatan = 0;

                                int jumlahOrder = 0;
                                JSONArray jsonArrayData = jsPrilude.getJSONArray("data");

                                for (int i=0;i<jsonArrayData.length();i++){

                                    JSONObject jObDetail = jsonArrayData.getJSONObject(i);

                                    // Entries with is_fake other than 0 are skipped completely:
                                    // they are not listed, counted or added to the total.
                                    if (jObDetail.getInt("is_fake") == 0) {

                                        OrderRiwayatNewModel mModel = new OrderRiwayatNewModel();
                                        mModel.setAlamatTujuan(jObDetail.getString("alamatTujuan"));
                                        mModel.setOrderId(jObDetail.getInt("order_transport_id"));
                                        mModel.setPaymentMethod(1);
                                        mModel.setPrice(jObDetail.getInt("total_price"));
                                        mModel.setWaktu(jObDetail.getString("order_time"));
                                        mModel.setPayByCash(jObDetail.getInt("pay_by_cash"));
                                        mModel.setPayByBalance(jObDetail.getInt("pay_by_balance"));

                                        totalPendapatan += jObDetail.getInt("total_price");

                                        jumlahOrder += 1;

                                        listRiwayat.add(mModel);
                                    }
                                }

                                tvJumlahOrder.setText("Anda menyelesaikan "+jumlahOrder+" Order");
                                tvTotalPendapatan.setText(dFormat.format(totalPendapatan));
                                // Setting the adapter again makes the list redraw with the rebuilt
                                // listRiwayat.
                                lvList.setAdapter(adapter);
                            } else{
                                Log.d("errorNa", message);
                            }
                        } catch (Exception e){
                            rlMain.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rlMain.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Form fields, sent as a URL-encoded body to match the Content-Type header below.
                // groupById is always "2".
                params.put("userId", userModel.getUserId()+"");
                params.put("groupById", "2");
                if (filterNa != 0){
                    params.put("filter", filterNa+"");
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        // Waits 20 seconds on the first try and allows one retry. Volley's DefaultRetryPolicy adds
        // timeout times the multiplier of 1.0 on each retry, so the retry waits 40 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));

        queue.add(stringRequest);
    }


    void setLayout(){
        lvList =  view.findViewById(R.id.lvList);
        // Expanded mode sizes the list to all its rows so it can sit inside a scrolling parent.
        lvList.setExpanded(true);
        tvJumlahOrder = view.findViewById(R.id.tvJumlahOrder);
        tvTotalPendapatan = view.findViewById(R.id.tvTotalPendapatan);


        rvTanggalPeriode = view.findViewById(R.id.rvTanggalPeriode);
        // Horizontal strip of week entries; nested scrolling is turned off so it does not take
        // vertical scrolling away from the parent.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvTanggalPeriode.setLayoutManager(linearLayoutManager);
        rvTanggalPeriode.setNestedScrollingEnabled(false);


        rlMain = view.findViewById(R.id.rlMain);
    }

    /**
     * First load: fills both the order list and the period strip. Unlike getDataNa, it sends no
     * filter and does not notify the adapter after clearing.
     */
    void getData(){
        rlMain.setVisibility(View.VISIBLE);

        listRiwayat.clear();
        listPeriod.clear();

        String url = web.getNewDomain() + "/ordertransport/getListHistoryNew?hash=" + web.getHash();

        Log.d("test", url);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("test", response);

                        try{
                            rlMain.setVisibility(View.GONE);

                            JSONObject jsObject = new JSONObject(response);
                            JSONObject jsPrilude = jsObject.getJSONObject("prilude");
                            String status = jsPrilude.getString("status");
                            String message = jsPrilude.getString("message");

                            if (status.equalsIgnoreCase("success")){
                                int totalPendapatan = 0;

                                int jumlahOrder = 0;
                                JSONArray jsonArrayData = jsPrilude.getJSONArray("data");

                                // week of the last period entry added; a new entry starts when it changes
                                int pekanLama = 0;

                                // An all-zero entry always comes first in the period strip, ahead
                                // of any week read from the data.
                                OrderRiwayatPeriodeModel orderModel = new OrderRiwayatPeriodeModel();
                                orderModel.setNoBulan(0);
                                orderModel.setTanggal(0);
                                orderModel.setNoHari(0);
                                orderModel.setHariInt(0);
                                orderModel.setPekanInt(0);
                                orderModel.setBulanInt(0);
                                listPeriod.add(orderModel);

                                for (int i=0;i<jsonArrayData.length();i++){

                                    JSONObject jObDetail = jsonArrayData.getJSONObject(i);

                                    if (jObDetail.getInt("is_fake") == 0) {

                                        OrderRiwayatNewModel mModel = new OrderRiwayatNewModel();
                                        mModel.setAlamatTujuan(jObDetail.getString("alamatTujuan"));
                                        mModel.setOrderId(jObDetail.getInt("order_transport_id"));
                                        mModel.setPaymentMethod(1);
                                        mModel.setPrice(jObDetail.getInt("total_price"));
                                        mModel.setWaktu(jObDetail.getString("order_time"));
                                        mModel.setPayByCash(jObDetail.getInt("pay_by_cash"));
                                        mModel.setPayByBalance(jObDetail.getInt("pay_by_balance"));

                                        totalPendapatan += jObDetail.getInt("total_price");

                                        // A period is added whenever pekanTahun differs from the
                                        // last one added, not from every earlier one. Weeks 12,
                                        // 12, 11, 12 in that order give entries for 12, 11 and 12
                                        // after the zero entry. A first order with pekanTahun 0
                                        // matches the starting value and adds no entry.
                                        if (pekanLama != jObDetail.getInt("pekanTahun")) {
                                            OrderRiwayatPeriodeModel oModel = new OrderRiwayatPeriodeModel();
                                            oModel.setNoBulan(jObDetail.getInt("bulan"));
                                            oModel.setTanggal(jObDetail.getInt("tgl"));
                                            oModel.setNoHari(jObDetail.getInt("hari"));
                                            oModel.setHariInt(jObDetail.getInt("hariInt"));
                                            oModel.setPekanInt(jObDetail.getInt("pekanTahun"));
                                            // The month number fills both the bulan and the month
                                            // fields of the period entry. The week-of-month value
                                            // goes into setNoPekan, which the zero entry above
                                            // never sets.
                                            oModel.setBulanInt(jObDetail.getInt("bulan"));
                                            oModel.setNoPekan(jObDetail.getInt("pekan"));

                                            pekanLama = jObDetail.getInt("pekanTahun");

                                            listPeriod.add(oModel);
                                        }

                                        jumlahOrder += 1;

                                        listRiwayat.add(mModel);
                                    }
                                }

                                tvJumlahOrder.setText("Anda menyelesaikan "+jumlahOrder+" Order");
                                tvTotalPendapatan.setText(dFormat.format(totalPendapatan));
                                lvList.setAdapter(adapter);
                                // The period adapter is bound only on success, so after a failed
                                // load the strip stays empty.
                                rvTanggalPeriode.setAdapter(adapterP);
                            } else{
                                Log.d("errorNa", message);
                            }
                        } catch (Exception e){
                            rlMain.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rlMain.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // The same form fields as getDataNa, but never with a filter.
                params.put("userId", userModel.getUserId()+"");
                params.put("groupById", "2");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));

        queue.add(stringRequest);
    }
}
