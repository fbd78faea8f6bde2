/*
 * Shows the user's savings balance, withdrawal history and payout bank account, and sends a
 * withdrawal request after checking the typed amount locally. onCreate builds one Volley queue
 * (the default stack in development mode, otherwise an HTTPS stack with the app's client SSL
 * settings), wires the views, then starts three independent fetches. The minimum-withdrawal fetch
 * chains into the balance fetch, so balance and min_withdraw are both set before a normal balance
 * check can pass. The withdraw button validates against those two fields and posts user_id, amount
 * and user_bank_id. After the server accepts the request, the activity restarts itself to reload
 * everything.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.obdeza.driver.adapter.WithdrawAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.UserBalanceWithdraw;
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

public class TabunganTarik extends Activity {

    private Toolbar toolbar;
    private TextView tv_nama_bank, tv_account_number, tv_name_on_account;
    private LinearLayout LL_bank_account;
    private ExpandableHeightListView lv_withdraw;
    private EditText et_amount;

    /**
     * balance, min_withdraw and user_bank_id start at 0 and are filled only by server responses or
     * by the bank-picker result. Until then, the withdraw checks compare against zeros.
     */
    private int user_id, balance, min_withdraw, user_bank_id;
    private Button btn_tarik, btn_bank_add;
    /**
     * Rows are added by getHistory and shared with the adapter, so a list position in the click
     * listener indexes straight into this list.
     */
    private List<UserBalanceWithdraw> listWithdraw = new ArrayList<>();
    /**
     * Used by every request except getBankAccount, which builds its own local queue with the same
     * stack choice.
     */
    RequestQueue queue;
    private ProgressDialog loading;
    private WithdrawAdapter adapter;
    private AVLoadingIndicatorView loading_balance, loading_tarik, loading_bank;
    /**
     * These codes let onActivityResult tell a newly added bank account apart from an account
     * picked from the saved list.
     */
    private int REQ_BANK_ADD = 100, REQ_BANK_DATA = 101;
    private boolean is_development_mode;
    private HurlStack hurlStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabungan_tarik);

        DBUser dbUser = new DBUser(this);
        user_id = dbUser.findUser().getUserId();

        // This flag decides both here and in getBankAccount whether requests go through the plain
        // default stack or the custom HTTPS stack.
        is_development_mode = ((MyApplication)getApplication()).getIsDevelopmentMode();

        // HTTPS stack using the app's client SSL socket factory
        hurlStack = new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast holds only when the URL is https. Each new connection gets the socket
                // factory and hostname verifier from a freshly built ClientSSLSocketFactory.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                try{
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(TabunganTarik.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                }catch (Exception e){
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        if(is_development_mode){
            queue = Volley.newRequestQueue(this);
        }else{
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        // Views must be looked up before listeners are attached to them and before any response
        // callback writes into them, so setLayout runs first.
        setLayout();
        setKlik();

        // The three requests run concurrently. Only getBalance waits, because getMinWithdraw
        // starts it only after a non-empty settings response.
        getMinWithdraw();
        getHistory();
        getBankAccount();
    }

    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        loading_balance = findViewById(R.id.loading_balance);
        loading_tarik = findViewById(R.id.loading_tarik);
        loading_bank = findViewById(R.id.loading_bank);
        tv_nama_bank = findViewById(R.id.tv_nama_bank);
        tv_account_number = findViewById(R.id.tv_account_number);
        tv_name_on_account = findViewById(R.id.tv_name_on_account);
        LL_bank_account = findViewById(R.id.LL_bank_account);
        et_amount = findViewById(R.id.et_amount);
        btn_tarik = findViewById(R.id.btn_tarik);
        lv_withdraw = findViewById(R.id.lv_withdraw);
        // Expanding the list makes it measure all of its rows instead of scrolling on its own, so
        // the whole history shows inside the page.
        lv_withdraw.setExpanded(true);
        btn_bank_add = findViewById(R.id.btn_bank_add);

        // One dialog is created here and reused by sendWithDraw for each submission.
        loading = new ProgressDialog(this);
    }

    public void setKlik(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        btn_tarik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // parseInt throws for empty text, decimals, thousands separators or values
                    // outside int range. For example "50.000" or "50,000" lands in the catch
                    // below, while "50000" parses.
                    int amount = Integer.parseInt(et_amount.getText().toString());
                    // The checks run in a fixed order: positive, then not above balance, then not
                    // below minimum. With balance 100000 and min_withdraw 50000, the input 150000
                    // gets the balance alert, 30000 gets the minimum alert, and 75000 is sent.
                    if(amount > 0) {
                        if (amount > balance) {
                            showAlert("Tabungan Anda tidak mencukupi. Pastikan jumlah penarikan lebih kecil atau sama dengan jumlah Tabungan Anda.");
                        } else if (amount < min_withdraw) {
                            // %,d inserts the default locale's grouping separator, so 50000 prints
                            // as "50,000" or "50.000" depending on the locale.
                            String minimum = String.format("%,d", min_withdraw);
                            showAlert("Minimum penarikan Tabungan adalah Rp " + minimum + ". Pastikan Anda memiliki Tabungan diatas minimum penarikan");
                        } else {
                            sendWithDraw(amount);
                        }
                    }else{
                        showAlert("Nilai penarikan harus lebih dari nol");
                    }
                }catch (Exception e){
                    showAlert("Nilai masukan harus bilangan bulat, tanpa titik atau koma.");
                }
            }
        });

        lv_withdraw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(TabunganTarik.this, TarikDetail.class);
                // The clicked row's withdrawal id is passed so TarikDetail can open that entry;
                // the index is valid because the adapter was built over listWithdraw.
                detailIntent.putExtra("idNa", listWithdraw.get(position).getUserBalanceWithdrawId());
                detailIntent.putExtra("lewatMana", 2);
                startActivity(detailIntent);
            }
        });

        btn_bank_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(TabunganTarik.this, BankAccountAdd.class);
                addIntent.putExtra("lewatMana", 1);
                // The result comes back to onActivityResult under REQ_BANK_ADD, and the account is
                // then reloaded from the server.
                startActivityForResult(addIntent, REQ_BANK_ADD);
            }
        });

        LL_bank_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dataIntent = new Intent(TabunganTarik.this, BankAccountData.class);
                // The picker's result carries the chosen account's fields, which onActivityResult
                // copies into the panel and into user_bank_id.
                startActivityForResult(dataIntent, REQ_BANK_DATA);
            }
        });
    }

    /**
     * Fetches the savings balance and prefills it as the amount. The expected response is an
     * object whose "prilude" holds status, message and, on success, data.value.
     */
    public void getBalance(){

        Website w = new Website();
        // The user id is a path segment and the hash is sent as a query parameter. The log line
        // below prints the URL without the hash.
        String url = w.getNewDomain() + "/tabungan/getBalance/" + user_id + "?hash=" + w.getHash();

        Log.d("test", w.getNewDomain() + "/tabungan/getBalance/" + user_id);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("test", response);

                        // The spinner is hidden before parsing, so it clears even when the body is
                        // malformed.
                        loading_balance.setVisibility(View.GONE);

                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject prilude = json.getJSONObject("prilude");
                            String status = prilude.getString("status");
                            String message = prilude.getString("message");
                            if(status.equalsIgnoreCase("success")){
                                JSONObject data = prilude.getJSONObject("data");

                                // The balance is kept for the button check and also typed into the
                                // amount field, so pressing the button without editing asks to
                                // withdraw everything.
                                balance = data.getInt("value");
                                et_amount.setText(String.valueOf(balance));
                            }else{
                                // Concatenating with "" turns a JSON null message into the text
                                // "null" instead of failing the toast call.
                                Toast.makeText(TabunganTarik.this, ""+message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TabunganTarik.this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(TabunganTarik.this, "Gagal Menghubungi Server", Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };

        // Sets a 20-second timeout with Volley's default retry count and backoff. Retrying is
        // acceptable here because this GET only reads data.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(stringRequest);

    }

    /**
     * Reads the MIN_WITHDRAW setting as a JSON array of rows with an integer "setting_value", then
     * starts the balance fetch.
     */
    public void getMinWithdraw(){

        Website w = new Website();
        String url = w.getNewDomain() + "/setting/find_setting/MIN_WITHDRAW?hash=" + w.getHash();
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The balance spinner is also hidden here, so it stays hidden while
                        // getBalance is pending.
                        loading_balance.setVisibility(View.GONE);
                        try {
                            for(int i = 0; i < response.length(); i++) {
                                JSONObject item = response.getJSONObject(i);

                                // When several rows come back, each one overwrites min_withdraw,
                                // so the last row's value is the one used.
                                min_withdraw = item.getInt("setting_value");
                            }

                            // With an empty array, getBalance is never called, so balance stays 0
                            // and any positive amount fails the "not enough savings" check.
                            if(response.length() > 0){
                                getBalance();
                            }else{
                                new SweetAlertDialog(TabunganTarik.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getResources().getString(R.string.tv_error))
                                        .setContentText(getResources().getString(R.string.error_json))
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new SweetAlertDialog(TabunganTarik.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.tv_error))
                                    .setContentText(getResources().getString(R.string.error_json))
                                    .show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure here also skips the balance fetch, with the same
                        // effect as an empty settings response.
                        loading_balance.setVisibility(View.GONE);
                        new SweetAlertDialog(TabunganTarik.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.no_internet_connection))
                                .setContentText("Gagal terhubung ke server")
                                .show();
                    }
                });

        queue.add(jsArrayRequest);

    }

    /**
     * Shared error dialog used by input validation and by both outcomes of a failed withdrawal.
     */
    public void showAlert(String message){
        SweetAlertDialog alertDialog = new SweetAlertDialog(TabunganTarik.this, SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getResources().getString(R.string.tv_error));
        alertDialog.setContentText(message);
        alertDialog.show();
    }

    /**
     * Posts a withdrawal that has already passed the button's checks. It sends whatever
     * user_bank_id holds at that moment, which is 0 if no account has been loaded or picked.
     */
    public void sendWithDraw(final int amount){

        loading.setMessage("Mengirim Data");
        loading.show();
        // Making the dialog non-cancelable keeps the user from dismissing it and submitting again
        // while the request is in flight.
        loading.setCancelable(false);

        Website w = new Website();
        String url = w.getNewDomain() + "/tabungan_withdraw/add_request/?hash=" + w.getHash();

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                String message = "";
                                boolean anyError = false;
                                // The dialog is hidden before the body is inspected, so it never
                                // stays up after a reply.
                                loading.hide();

                                // "1" or "0" means the request was accepted; anything else is an error message
                                if(response.equalsIgnoreCase("1") || response.equalsIgnoreCase("0")){
                                    anyError = false;
                                }else{
                                    anyError = true;
                                    message = response;
                                }

                                if(anyError){
                                    // For a rejection, the raw response text is shown as the alert
                                    // message.
                                    showAlert(message);
                                }else{
                                    // Starting a fresh TabunganTarik and finishing this one
                                    // reloads balance, history and bank account. Without finish,
                                    // the stale screen would stay on the back stack.
                                    Intent intent = new Intent(TabunganTarik.this, TabunganTarik.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.hide();
                        showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet");
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                // Volley form-encodes this map as the POST body, matching the Content-Type header
                // set below.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(user_id));
                params.put("amount", String.valueOf(amount));
                params.put("user_bank_id", String.valueOf(user_bank_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0, // no retry: a resend would withdraw twice
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(stringRequest);

    }

    /**
     * Loads past withdrawals and binds them to the list. Rows are appended to listWithdraw, which
     * is empty when the activity is created, and this method is called from onCreate.
     */
    public void getHistory(){

        Website w = new Website();
        final String url = w.getNewDomain() + "/tabungan/getHistoryWithdraw/" + user_id + "?hash=" + w.getHash();
        Log.d("test", w.getNewDomain() + "/tabungan/getHistoryWithdraw/" + user_id);

        StringRequest stringRequest =
                new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Hiding the spinner first means a parse failure or a non-success
                                // status still clears it.
                                loading_tarik.setVisibility(View.GONE);
                                Log.d("test", response);

                                try {
                                    JSONObject json = new JSONObject(response);
                                    JSONObject prilude = json.getJSONObject("prilude");
                                    String status = prilude.getString("status");
                                    String message = prilude.getString("message");
                                    // A non-success status adds no rows and sets no adapter, and
                                    // it shows no message.
                                    if(status.equalsIgnoreCase("success")){
                                        JSONArray data = prilude.getJSONArray("data");
                                        for(int i=0; i<data.length(); i++){
                                            JSONObject item = data.getJSONObject(i);

                                            UserBalanceWithdraw withdraw = new UserBalanceWithdraw();
                                            // Each row needs user_tabungan_withdraw_id, date,
                                            // amount and statusNa. One missing key aborts the
                                            // whole loop in the catch below, leaving the rows
                                            // parsed so far in the list but without an adapter.
                                            withdraw.setUserBalanceWithdrawId(item.getInt("user_tabungan_withdraw_id"));
                                            withdraw.setDate(item.getString("date"));
                                            withdraw.setAmount(item.getInt("amount"));
                                            withdraw.setStatus(item.getString("statusNa"));

                                            listWithdraw.add(withdraw);
                                        }

                                        // The adapter wraps listWithdraw directly, so the list and
                                        // the on-screen rows stay in the same order.
                                        adapter = new WithdrawAdapter(TabunganTarik.this, listWithdraw);
                                        lv_withdraw.setAdapter(adapter);
                                        loading_tarik.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    loading_tarik.setVisibility(View.GONE);
                                    e.printStackTrace();
                                    Toast.makeText(TabunganTarik.this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_tarik.setVisibility(View.GONE);
                        error.printStackTrace();
                        Toast.makeText(TabunganTarik.this, "Gagal Menghubungi Server", Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(stringRequest);

    }

    /**
     * Loads the user's saved bank account into the panel. It runs from onCreate and again after a
     * new account is added.
     */
    public void getBankAccount(){

        // The spinner is shown on every call because this method is re-run after REQ_BANK_ADD,
        // when the first spinner has already been hidden.
        loading_bank.setVisibility(View.VISIBLE);

        Website w = new Website();

        String url = w.getNewDomain() + "/user_bank/data_tunggal/" + user_id + "?hash=" + w.getHash();

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // If more than one account comes back, each row overwrites the labels
                            // and user_bank_id, so the last row is the one displayed and sent.
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jsonObject = response.getJSONObject(i);

                                tv_nama_bank.setText(jsonObject.getString("bank_name") + " Cab." + jsonObject.getString("branch"));
                                tv_account_number.setText("No Rek. " + jsonObject.getString("account_number"));
                                tv_name_on_account.setText("a/n " + jsonObject.getString("name_on_account"));

                                user_bank_id = jsonObject.getInt("user_bank_id");
                            }

                            // With no account, the add button replaces the panel. With one or
                            // more, the panel shows and the add button hides.
                            if(response.length() == 0){
                                btn_bank_add.setVisibility(View.VISIBLE);
                                LL_bank_account.setVisibility(View.GONE);
                            }else{
                                btn_bank_add.setVisibility(View.GONE);
                                LL_bank_account.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TabunganTarik.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                        }
                        // Runs after both a successful parse and a JSON error, so the spinner
                        // always clears on any response.
                        loading_bank.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_bank.setVisibility(View.GONE);
                        Toast.makeText(TabunganTarik.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
                    }
                });

        // This local queue shadows the field and repeats onCreate's stack choice for this one
        // request.
        RequestQueue queue;
        if(is_development_mode){
            queue = Volley.newRequestQueue(this);
        }else{
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The cache is cleared and caching is turned off, so a reload after adding an account
        // reaches the server instead of returning the earlier response.
        queue.getCache().clear();
        jsArrayRequest.setShouldCache(false);
        queue.add(jsArrayRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly added account is reloaded from the server, not taken from the result intent.
        if (requestCode == REQ_BANK_ADD && resultCode == RESULT_OK) {
            getBankAccount();
        }

        if(requestCode == REQ_BANK_DATA && resultCode == RESULT_OK){
            // For a picked account, the labels are filled from the result extras without a server
            // round trip. This relies on the picker returning data with RESULT_OK.
            String bank_name = data.getStringExtra("bank_name");
            String branch = data.getStringExtra("branch");
            String account_number = data.getStringExtra("account_number");
            String name_on_account = data.getStringExtra("name_on_account");

            // A missing extra falls back to 0, which would then be sent as user_bank_id with the
            // next withdrawal.
            user_bank_id = data.getIntExtra("user_bank_id", 0);

            tv_nama_bank.setText(bank_name + " Cab." + branch);
            tv_account_number.setText("No Rek. " + account_number);
            tv_name_on_account.setText("a/n " + name_on_account);
        }
    }

}
