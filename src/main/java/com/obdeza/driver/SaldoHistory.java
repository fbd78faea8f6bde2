/*
 * Lists the user's history entries in a ListView, choosing one of two server endpoints from the
 * static lewatMana flag, which is read from the launching intent. onCreate loads the stored user,
 * builds one Volley queue (the plain default in development mode, otherwise one backed by a
 * HurlStack that installs ClientSSLSocketFactory's socket factory), and only then calls setLayout,
 * which starts the request. getHistory reads a bare JSON array; getHistory2 reads an object
 * wrapped in "prilude" with status, message and data. Both map entries into BalanceHistory objects
 * in the shared listHistory, bind them through a new HistorySaldoAdapter, and hide the loading
 * indicator.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.adapter.HistorySaldoAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.BalanceHistory;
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

public class SaldoHistory extends Activity{
    private Toolbar toolbar;
    private ListView lv_history;
    private User user;
    private RequestQueue queue;
    /**
     * Shared by both fetch methods and handed to every new adapter, so its contents are exactly
     * what the list shows after a successful response.
     */
    private List<BalanceHistory> listHistory = new ArrayList<>();
    private HistorySaldoAdapter adapter;
    private AVLoadingIndicatorView loading;
    private HurlStack hurlStack;
    /**
     * Decides, once in onCreate, whether the queue uses the custom HTTPS stack.
     */
    private boolean is_development_mode;
    /**
     * Static, so it holds the value from the most recently created instance; onCreate overwrites
     * it before setLayout reads it.
     */
    public static int lewatMana;

    //activity untuk halaman history saldo dari user

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_history);

        DBUser dbUser = new DBUser(this);
        user = dbUser.findUser();

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which leads to getHistory2.
        lewatMana = intent.getIntExtra("lewatMana", 0);

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();

        //buat https connection
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires the request URL to be https; the connection then gets the
                // socket factory and hostname verifier that ClientSSLSocketFactory supplies.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(SaldoHistory.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    // If building the factory throws, the error is only printed and the connection
                    // keeps its default SSL settings.
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);   //non ssl
        } else {
            queue = Volley.newRequestQueue(this, hurlStack); //ssl
        }

        // The queue must already exist at this point, because setLayout starts a network request
        // right away.
        setLayout();
        setKlik();
    }

    //inisialisasi semua komponen di layout
    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        lv_history = findViewById(R.id.lv_history);
        loading = findViewById(R.id.loading);

        // 1 loads the balance history (sent by Saldo's history button); any other value loads the
        // tabungan history through getHistory2.
        if (lewatMana == 1) {
            getHistory();
        }
        else {
            getHistory2();
        }
    }

    //untuk onclick listener
    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Registered with an empty body, so tapping a row does nothing.
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

            }
        });
    }

    //mengambil history saldo user
    public void getHistory(){
        // Cleared first so that a repeated call does not append duplicates to rows already shown.
        listHistory.clear(); //list di kosongi dlu

        String URL;
        Website website = new Website();
        URL = website.getNewDomain() + "/user_balance_history/find_by_user_id/" + user.getUserId() + "?hash=" + website.getHash();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                JSONObject jsonObject;

                try {
                    // getInt and getString throw JSONException on a missing key; rows parsed
                    // before the bad one stay in listHistory, but the adapter is not set.
                    for (int i = 0; i < response.length(); i++) {
                        jsonObject = response.getJSONObject(i);

                        BalanceHistory balanceHistory = new BalanceHistory();
                        balanceHistory.setUserBalanceHistoryId(jsonObject.getInt("user_balance_history_id"));
                        balanceHistory.setAmount(jsonObject.getInt("amount"));
                        balanceHistory.setBalanceChangeNote(jsonObject.getString("balance_change_note"));
                        balanceHistory.setChangeTime(jsonObject.getString("date"));
                        balanceHistory.setTransactionType(jsonObject.getString("transaction_type"));
                        balanceHistory.setUserId(jsonObject.getInt("user_id"));

                        listHistory.add(balanceHistory);
                    }

                    // A new adapter is built on each success rather than notifying an existing
                    // one.
                    adapter = new HistorySaldoAdapter(SaldoHistory.this, listHistory);
                    lv_history.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(SaldoHistory.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.tv_error))
                            .setContentText(getResources().getString(R.string.error_json)).show();
                }
                // Runs after both the parsed path and the JSONException path, so the spinner
                // always stops once a response arrives.
                loading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                new SweetAlertDialog(SaldoHistory.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.tv_error))
                        .setContentText(getResources().getString(R.string.no_internet_connection)).show();
            }
        });
        // Disables Volley's response cache, so each visit fetches fresh data instead of replaying
        // a stored reply.
        jsonArrayRequest.setShouldCache(false);
        queue.add(jsonArrayRequest);
    }

    //mengambil history tabungan user
    public void getHistory2(){

        Website website = new Website();
        String url = website.getNewDomain() + "/tabungan/getHistory/"+user.getUserId()+"?hash="+website.getHash();

        StringRequest strReq = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Logs the raw body under the tag "test" before parsing.
                        Log.d("test",response);
                        // Hidden before parsing, so even a malformed body stops the spinner.
                        loading.setVisibility(View.GONE);

                        try {
                            // The body is expected as {"prilude": {"status", "message", "data":
                            // [...]}}; any missing level throws and falls into the generic catch
                            // below.
                            JSONObject obj = new JSONObject(response);
                            JSONObject prilude = obj.getJSONObject("prilude");
                            String status = prilude.getString("status");
                            String message = prilude.getString("message");
                            // Compared case-insensitively, so "SUCCESS" or "Success" are also
                            // accepted.
                            if(status.equalsIgnoreCase("success")){
                                JSONArray array = prilude.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);

                                    BalanceHistory balanceHistory = new BalanceHistory();
                                    // The tabungan fields (user_tabungan_history_id,
                                    // tabungan_change_note, change_time) are mapped onto the same
                                    // BalanceHistory setters that getHistory uses, so one adapter
                                    // can show both kinds.
                                    balanceHistory.setUserBalanceHistoryId(jsonObject.getInt("user_tabungan_history_id"));
                                    balanceHistory.setAmount(jsonObject.getInt("amount"));
                                    balanceHistory.setBalanceChangeNote(jsonObject.getString("tabungan_change_note"));
                                    balanceHistory.setChangeTime(jsonObject.getString("change_time"));
                                    balanceHistory.setTransactionType(jsonObject.getString("transaction_type"));
                                    balanceHistory.setUserId(jsonObject.getInt("user_id"));

                                    listHistory.add(balanceHistory);
                                }

                                adapter = new HistorySaldoAdapter(SaldoHistory.this, listHistory);
                                lv_history.setAdapter(adapter);
                            }
                            else{
                                // Any non-success status shows the server's message as a short
                                // Toast and leaves the list unchanged.
                                Toast.makeText(SaldoHistory.this,""+message,Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception ex){
                            // Catches Exception, not just JSONException, so any parsing or mapping
                            // failure ends in the same Toast.
                            ex.printStackTrace();
                            Toast.makeText(SaldoHistory.this,"Gagal Mengambil Data",Toast.LENGTH_SHORT).show();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loading.setVisibility(View.GONE);
                Toast.makeText(SaldoHistory.this,"Gagal Menghubungi Server",Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map, so no form parameters are added to this request.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Sends a form-encoded Content-Type header with the request.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Sets the socket timeout to 20 seconds (20000 ms), with Volley's default retry count and
        // backoff multiplier applied to it.
        strReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);

    }
}
