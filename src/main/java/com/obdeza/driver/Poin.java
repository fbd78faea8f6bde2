/*
 * Shows the driver's point balance and point history, and lets the driver exchange points for
 * money. onCreate builds a shared Volley queue, which uses a custom TLS socket stack unless the
 * app runs in development mode. It then sends separate requests for the exchange rate, the balance
 * and the history, and wires the input and button listeners. The rate PENUKARAN_PER_POINT and the
 * balance poin are fields filled by asynchronous callbacks and read later by the text watcher and
 * the exchange button, so both hold 0 until their responses arrive. A successful exchange reopens
 * this activity so every value is fetched again.
 */
package com.obdeza.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.obdeza.driver.adapter.HistoryPoinAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.HistoryPoinModel;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class ini mengatur halaman riwayat poin
 */

public class Poin extends Activity {

    private DBUser dbUser;
    private User user;
    private TextView tv_poin;
    private AVLoadingIndicatorView loading_poin;
    private AVLoadingIndicatorView loading_tarik;
    private ExpandableHeightListView lv_withdraw;
    private HistoryPoinAdapter adapter;
    /**
     * Backing list given to the adapter at creation; getDataHistory appends parsed rows to this
     * same instance, so the adapter shows them without being handed a new list.
     */
    private List<HistoryPoinModel> listPoin = new ArrayList<>();
    /**
     * Current balance as last set by findPoin; it is the upper limit that both the text watcher
     * and the exchange button compare the typed amount against.
     */
    private int poin = 0;

    /**
     * Last integer parsed from etPoint by the text watcher; simpanData sends it as the "poin" form
     * field.
     */
    private int pointNa;

    /**
     * Money value of one point, parsed from the plain-text response in findPenukaranPoin; it stays
     * 0 if that request fails or the body is not an integer.
     */
    private int PENUKARAN_PER_POINT;
    private EditText etPoint;
    private TextView tvJumlah;
    private LinearLayout llJumlah;
    private Button btnTukar;
    /**
     * Exchange amount computed by the text watcher as pointNa times PENUKARAN_PER_POINT;
     * simpanData sends it as "poin_uang".
     */
    private int hasilNa;

    private Toolbar toolbar;
    private RequestQueue queue;

    /**
     * Read once in onCreate; it picks between Volley's default network stack and hurlStack, both
     * here and in findPenukaranPoin.
     */
    private boolean is_development_mode;
    private HurlStack hurlStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poin);

        dbUser = new DBUser(Poin.this);
        // The stored user's id goes into the URL or form body of the balance, history and exchange
        // requests.
        user = dbUser.findUser();

        // The adapter starts over the still-empty list; it is attached to the ListView only after
        // getDataHistory has filled the list.
        adapter = new HistoryPoinAdapter(Poin.this,listPoin);

        is_development_mode =  ((MyApplication) Poin.this.getApplication()).getIsDevelopmentMode();

        // Every connection made through this stack is cast to HttpsURLConnection, so the stack
        // only works with https URLs. The socket factory and hostname verifier come from
        // ClientSSLSocketFactory.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory factory = new ClientSSLSocketFactory(Poin.this);
                    httpsURLConnection.setSSLSocketFactory(factory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(factory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // Development mode uses Volley's default stack, so the custom socket factory is not
        // applied.
        if(is_development_mode){
            queue = Volley.newRequestQueue(Poin.this);
        }
        else {
            queue = Volley.newRequestQueue(Poin.this, hurlStack);
        }

        // setLayout must run first, because getDataHistory calls loading_tarik.show() straight
        // away, setKlik attaches listeners to the views, and the response callbacks write to them.
        setLayout();
        findPenukaranPoin();
        findPoin();
        getDataHistory();
        setKlik();
    }


    public void setLayout(){

        tv_poin = findViewById(R.id.tv_poin);
        loading_poin = findViewById(R.id.loading_poin);
        loading_tarik = findViewById(R.id.loading_tarik);
        lv_withdraw = findViewById(R.id.lv_withdraw);
        etPoint = findViewById(R.id.etPoint);
        llJumlah = findViewById(R.id.llJumlah);
        tvJumlah = findViewById(R.id.tvJumlah);
        btnTukar = findViewById(R.id.btnTukar);

        // Expanded mode makes the list measure every row, so it can sit at full height inside a
        // scrolling parent.
        lv_withdraw.setExpanded(true);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
    }




    /**
     *
     * Fungsi ini menampilkan jumlah poin
     */
    public void findPoin(){


        Website website = new Website();
        // The user id is a path segment and the hash goes in the query string; the request is a
        // plain GET.
        String urls = website.getNewDomain()+ "/driver/find_poin/"+user.getUserId()+"?hash="+website.getHash();
        Log.d("test", urls);
        JsonArrayRequest jArr = new JsonArrayRequest(urls, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                tv_poin.setVisibility(View.VISIBLE);
                loading_poin.setVisibility(View.GONE);

                try {
                    // Every element overwrites poin, so the last element wins; for example
                    // [{"poin":5},{"poin":12}] leaves poin at 12.
                    for(int i = 0; i<response.length(); i++){
                        JSONObject obj = response.getJSONObject(i);

                        poin = obj.getInt("poin");
                    }
                    // An empty array is treated as a failed load: the error dialog shows and
                    // tv_poin keeps its layout text.
                    if(response.length()>0) {
                        tv_poin.setText(poin + " poin");

                    }
                    else{

                        new SweetAlertDialog(Poin.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.error_text))
                                .setContentText(getResources().getString(R.string.error_failed_json))
                                .show();

                    }
                } catch (JSONException e) {
                    // A missing or non-numeric "poin" key ends up here, after the spinner has
                    // already been swapped for the text view.
                    e.printStackTrace();
                    new SweetAlertDialog(Poin.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.error_text))
                            .setContentText(getResources().getString(R.string.error_failed_json))
                            .show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();



                // Failure also swaps the spinner for the text view, so the screen never stays in
                // the loading state.
                tv_poin.setVisibility(View.VISIBLE);
                loading_poin.setVisibility(View.GONE);

                new SweetAlertDialog(Poin.this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.error_text))
                        .setContentText("Gagal terhubung ke server")
                        .show();
            }
        });
        queue.add(jArr);
    }



    /**
     *
     * Fungsi ini menampilkan data riwayat poin
     */
    void getDataHistory(){

        loading_tarik.show();
        Website website = new Website();
        String url = website.getNewDomain()+ "/user/get_history_poin?hash="+website.getHash();
        Log.d("test", url);

        // POST whose form body comes from getParams below; the reply is parsed by hand as JSON.
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                // The spinner is hidden as soon as any response arrives, before parsing, so a
                // malformed body does not leave it spinning.
                loading_tarik.setVisibility(View.GONE);
                loading_tarik.hide();
                try {
                    JSONObject obj = new JSONObject(response);
                    // Replies are wrapped in a "prilude" object that carries status, message and,
                    // on success, the data array.
                    JSONObject objPrilude = obj.getJSONObject("prilude");
                    String status = objPrilude.getString("status");
                    String message = objPrilude.getString("message");
                    if(status.equalsIgnoreCase("success")){
                        JSONArray arrData = objPrilude.getJSONArray("data");
                        // Each history entry maps to one HistoryPoinModel; any missing or wrongly
                        // typed key throws and stops the loop, leaving earlier rows in the list.
                        for (int i=0; i<arrData.length(); i++){
                            JSONObject objData = arrData.getJSONObject(i);

                            HistoryPoinModel model = new HistoryPoinModel();
                            model.setChangeTime(objData.getString("tanggal"));
                            model.setPoinHistoryId(objData.getInt("id"));
                            model.setUserId(objData.getInt("user_id"));
                            model.setValue(objData.getInt("poin"));
                            model.setPoinUang(objData.getInt("poin_uang"));
                            model.setStatus(objData.getInt("status"));
                            listPoin.add(model);
                        }

                        // The adapter is attached only after the list is filled, so the first
                        // layout already has every row.
                        lv_withdraw.setAdapter(adapter);
                        loading_tarik.setVisibility(View.GONE);
                        loading_tarik.hide();
                    }
                    else{

                        // A non-success status shows the server's message, and the list stays
                        // empty.
                        Toast.makeText(Poin.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    loading_tarik.setVisibility(View.GONE);
                    loading_tarik.hide();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_tarik.setVisibility(View.GONE);
                loading_tarik.hide();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", String.valueOf(user.getUserId()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // 20-second timeout per attempt with Volley's default retry count; a repeated history read
        // has no side effect.
        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);
    }



    public void setKlik(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        btnTukar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check runs again at click time, because the balance may have loaded or
                // changed after the amount was typed.
                if(pointNa > poin){
                    llJumlah.setVisibility(View.GONE);
                    btnTukar.setVisibility(View.GONE);
                    Toast.makeText(Poin.this, "Poin Anda Tidak Cukup", Toast.LENGTH_SHORT).show();
                }else{
                    simpanData();
                }
            }
        });

        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field hides the result row and the button, so an exchange cannot be
                // sent without an amount.
                String point = etPoint.getText().toString();
                if(point.equalsIgnoreCase("")){
                    llJumlah.setVisibility(View.GONE);
                    btnTukar.setVisibility(View.GONE);
                }else{
                    pointNa = Integer.parseInt(point);

                    if(pointNa > poin){
                        llJumlah.setVisibility(View.GONE);
                        btnTukar.setVisibility(View.GONE);
                        Toast.makeText(Poin.this, "Poin Anda Tidak Cukup", Toast.LENGTH_SHORT).show();
                    }else {
                        llJumlah.setVisibility(View.VISIBLE);
                        btnTukar.setVisibility(View.VISIBLE);

                        // For example, 10 points at a rate of 100 gives hasilNa 1000, shown as "10
                        // x 100 = Rp 1,000", where the grouping separator comes from the default
                        // locale.
                        hasilNa = pointNa * PENUKARAN_PER_POINT;
                        String sText = String.format("%,d", hasilNa);
                        tvJumlah.setText(point + " x " + PENUKARAN_PER_POINT + " = Rp " + sText);
                    }
                }
            }
        });
    }


    public void simpanData(){
        Website website = new Website();
        // The exchange is a POST carrying user_id, poin and poin_uang; unlike the rate request,
        // the URL carries the hash.
        String url = website.getNewDomain()+ "/user/simpanPenukaran?hash="+website.getHash();
        Log.d("test", url);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject objPrilude = obj.getJSONObject("prilude");
                    String status = objPrilude.getString("status");
                    String message = objPrilude.getString("message");
                    // On success this activity starts a fresh copy of itself and finishes, so the
                    // balance and history are reloaded from the server.
                    if(status.equalsIgnoreCase("success")){
                        Intent i = new Intent(Poin.this, Poin.class);
                        startActivity(i);
                        finish();
                    }else{
                        try{
                            Toast.makeText(Poin.this, message, Toast.LENGTH_SHORT).show();
                        }catch (Exception e){

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", user.getUserId()+"");
                params.put("poin", pointNa+"");
                params.put("poin_uang", hasilNa+"");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry: a resend would exchange twice

        queue.add(sr);
    }

    public void findPenukaranPoin() {


        // The rate comes from a GET with no hash parameter, and the body is expected to be a bare
        // integer.
        String urls = new Website().getNewDomain()+ "/ordertransport/find_max_distance/PENUKARAN_PER_POINT";
        Log.d("test", urls);
        StringRequest postRequest = new StringRequest(urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{

                    // Only a body that parses as an int updates the rate; otherwise the previous
                    // value, initially 0, stays.
                    PENUKARAN_PER_POINT = Integer.parseInt(response);


                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failure shows the layout's own error dialog instead of a SweetAlert dialog;
                // its OK button hides it.
                final Dialog alertd = new Dialog(Poin.this);

                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);

                TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                Button btn_ok = alertd.findViewById(R.id.btn_ok);
                tv_pesan_error.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi");

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertd.hide();
                    }
                });

                // show it
                alertd.show();

            }
        });


        // This request gets a queue of its own, built with the same stack choice as the shared
        // queue in onCreate.
        RequestQueue postRequestQueue = (is_development_mode) ?
                Volley.newRequestQueue(Poin.this) : Volley.newRequestQueue(Poin.this, hurlStack);



        postRequestQueue.add(postRequest);
    }

}
