/*
 * Lets the logged-in driver ask to withdraw part of their balance to a bank account, and shows
 * their past withdrawals. onCreate starts four independent server loads: the minimum withdrawal
 * (which chains the balance load on success), the withdrawal history, and the stored bank account.
 * The withdraw button validates the typed amount against the fields balance and min_withdraw. It
 * then runs IsFinished, which checks the latest withdrawal before sendWithDraw posts the request
 * with user_bank_id. Every request builds its own Volley queue, using hurlStack with the client
 * SSL socket factory unless development mode is on.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

public class SaldoTarik extends Activity {
    private Toolbar toolbar;
    private EditText et_amount;
    /**
     * user_id comes from the local user record. min_withdraw and user_bank_id stay 0 until a
     * server response, or the bank picker result, sets them; both are read when the withdraw
     * button is pressed.
     */
    private int user_id, min_withdraw,user_bank_id;
    private TextView tv_nama_bank,tv_account_number,tv_name_on_account;
    private Button btn_tarik,btn_bank_add;
    private LinearLayout LL_bank_account;
    private WithdrawAdapter adapter;
    private ExpandableHeightListView lv_withdraw;
    /**
     * One list object shared by getHistory, IsFinished and the adapter. Both loaders clear it in
     * place, so the adapter always points at the same list.
     */
    private List<UserBalanceWithdraw> listWithdraw = new ArrayList<>();
    /**
     * balance is filled by getBalance. The two request codes tell onActivityResult which child
     * screen returned.
     */
    private int balance,REQ_BANK_ADD = 100, REQ_BANK_DATA = 101;
    private AVLoadingIndicatorView loading_balance, loading_tarik, loading_bank;
    private ProgressDialog loading;
    /**
     * When true, queues use Volley's default stack; otherwise they use hurlStack.
     */
    private boolean is_development_mode;
    /**
     * Built once in onCreate and passed to every non-development queue.
     */
    private HurlStack hurlStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_tarik);

        // getUserId is called directly on findUser's result, so a stored user record must exist
        // before this screen opens.
        user_id = new DBUser(SaldoTarik.this).findUser().getUserId();

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();

        // Each connection is cast to HttpsURLConnection, so in this mode the URLs must be https; a
        // plain http URL would throw ClassCastException here.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                // If building or applying the client factory throws, the error is only printed,
                // and the connection is returned with whatever socket factory and verifier it
                // already had.
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(SaldoTarik.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return httpsURLConnection;
            }
        };

        // Must run before the loaders and setKlik, because their callbacks and listeners use the
        // views looked up there.
        setLayout();

        // Balance is not requested here: getMinWithdraw calls getBalance once the minimum arrives.
        // History and bank account load in parallel with that chain.
        getMinWithdraw();
        getHistory();
        getBankAccount();
        setKlik();
    }

    public void setLayout() {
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
        // Makes the list size itself to all its rows instead of scrolling on its own.
        lv_withdraw.setExpanded(true);

        btn_bank_add = findViewById(R.id.btn_bank_add);

        // One dialog, reused by every sendWithDraw call.
        loading = new ProgressDialog(SaldoTarik.this);
    }

    public void setKlik() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_tarik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // parseInt throws on empty text, on separators such as "50.000", and on values
                    // beyond int range. All of these reach the catch below, whereas "50000"
                    // parses.
                    int amount = Integer.parseInt(et_amount.getText().toString());
                    // Checks run in this order: positive, then not above balance, then not below
                    // min_withdraw. Example with balance 75000 and minimum 50000: 80000 is
                    // rejected as insufficient, 30000 as below the minimum, and 60000 goes on to
                    // IsFinished(60000).
                    if (amount > 0) {
                        if (amount > balance) {
                            showAlert("Saldo Anda tidak mencukupi. Pastikan jumlah penarikan lebih kecil atau sama dengan jumlah saldo Anda.");
                        } else {
                            if (amount < min_withdraw) {
                                // %,d inserts the locale's grouping separator; in an English
                                // locale 50000 becomes "50,000".
                                String minimum = String.format("%,d", min_withdraw);
                                showAlert("Minimum penarikan saldo adalah Rp " + minimum + ". Pastikan Anda memiliki saldo diatas minimum penarikan");
                            } else {
                                IsFinished(amount);
                            }
                        }
                    } else {
                        showAlert("Nilai penarikan harus lebih dari nol");
                    }
                    // Runs after every valid parse, whatever the branch, and rebinds the list to
                    // listWithdraw as it is at this moment.
                    adapter = new WithdrawAdapter(SaldoTarik.this,listWithdraw);
                    lv_withdraw.setAdapter(adapter);
                } catch (Exception e) {
                    showAlert("Nilai masukan harus bilangan bulat, tanpa titik atau koma.");
                }
            }
        });

        lv_withdraw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SaldoTarik.this, com.obdeza.driver.TarikDetail.class);
                // position indexes listWithdraw directly, which matches the rows because the
                // adapter is built over that same list.
                intent.putExtra("idNa", listWithdraw.get(position).getUserBalanceWithdrawId());
                intent.putExtra("lewatMana", 1);
                startActivity(intent);
            }
        });

        btn_bank_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SaldoTarik.this, BankAccountAdd.class);
                intent.putExtra("lewatMana", 1);
                // The result is handled in onActivityResult, where an OK result reloads the
                // account from the server.
                startActivityForResult(intent, REQ_BANK_ADD);
            }
        });

        LL_bank_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On OK, the picker returns the chosen account's fields in the result intent,
                // which onActivityResult reads.
                startActivityForResult(new Intent(SaldoTarik.this, BankAccountData.class), REQ_BANK_DATA);
            }
        });
    }

    public void getBalance() {
        loading_balance.setVisibility(View.VISIBLE);
        Website url = new Website();
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The session token is stored under "tkn" in the "Settings" preferences. It falls back to
        // an empty string and is put in the URL path.
        String token = settings.getString("tkn", "");
        String web = url.getNewDomain() + "/user_balance/find_by_user_id_old/" + user_id + "/" + token + "?hash=" + url.getHash();
        JsonArrayRequest jArr = new JsonArrayRequest(web, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("testres",""+response);
                loading_balance.setVisibility(View.GONE);
                try {
                    // Each element overwrites balance, so the last element's value is kept; a
                    // one-element array gives that element's balance.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        balance = jsonObject.getInt("balance");
                    }

                    // Prefills the amount with the whole balance, so pressing withdraw without
                    // editing requests everything. For example, a balance of 120000 puts "120000"
                    // in the field.
                    if (response.length() > 0) {
                        et_amount.setText(String.valueOf(balance));
                    } else {
                        new SweetAlertDialog(SaldoTarik.this,SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.tv_error))
                                .setContentText(getResources().getString(R.string.error_json))
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(SaldoTarik.this,SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.tv_error))
                            .setContentText(getResources().getString(R.string.error_json))
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_balance.setVisibility(View.GONE);
                new SweetAlertDialog(SaldoTarik.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.no_internet_connection))
                        .setContentText("Gagal terhubung ke server")
                        .show();
            }
        });
        // A new queue is created on every call rather than shared across the activity.
        RequestQueue requestQueue;
        if (is_development_mode) {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this);
        } else {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this, hurlStack);
        }
        requestQueue.add(jArr);
    }

    public void getMinWithdraw() {
        Website url = new Website();
        String web = url.getNewDomain() + "/setting/find_setting/MIN_WITHDRAW?hash=" + url.getHash();
        JsonArrayRequest jArr = new JsonArrayRequest(web, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Hides the balance spinner; if the chain continues, getBalance shows it again.
                loading_balance.setVisibility(View.GONE);
                try {
                    // As in getBalance, the last element's setting_value wins.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        min_withdraw = jsonObject.getInt("setting_value");
                    }

                    // getBalance runs only on a non-empty response. After an empty or unparsable
                    // one, balance stays 0, so any positive amount is then rejected as
                    // insufficient.
                    if (response.length() > 0) {
                        getBalance();
                    } else {
                        new SweetAlertDialog(SaldoTarik.this,SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.tv_error))
                                .setContentText(getResources().getString(R.string.error_json))
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(SaldoTarik.this,SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.tv_error))
                            .setContentText(getResources().getString(R.string.error_json))
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_balance.setVisibility(View.GONE);
                new SweetAlertDialog(SaldoTarik.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.no_internet_connection))
                        .setContentText("Gagal terhubung ke server")
                        .show();
            }
        });
        RequestQueue requestQueue;
        if (is_development_mode) {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this);
        } else {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this, hurlStack);
        }
        requestQueue.add(jArr);
    }

    /**
     * Red error dialog with the generic error title; used for every validation message.
     */
    public void showAlert(String msg){
        new SweetAlertDialog(SaldoTarik.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.tv_error))
                .setContentText(msg)
                .show();
    }

    /**
     * Warning-style dialog; used only when a previous withdrawal is still pending.
     */
    public void showAlertWarning(String msg){
        new SweetAlertDialog(SaldoTarik.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.tv_peringatan))
                .setContentText(msg)
                .show();
    }

    /**
     * Posts one withdrawal request for amount, tied to user_id and the currently selected
     * user_bank_id, and navigates to the detail screen on success.
     */
    void sendWithDraw(final int amount) {
        loading.setMessage("Mengirim Data");
        loading.show();
        // Non-cancelable, so the dialog stays until a listener dismisses it; each listener and the
        // parse catch call dismiss.
        loading.setCancelable(false);
        Website web = new Website();
        String url = web.getNewDomain() + "/user_balance_withdraw/add_request?hash=" + web.getHash();
        Log.d("test", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonRespon) {
                        Log.d("test", jsonRespon);
                        loading.dismiss();
                        try {
                            // The body must be a JSON object whose "prilude" member holds status,
                            // message and data; anything else lands in the catch below.
                            JSONObject jsonObjectP = new JSONObject(jsonRespon).getJSONObject("prilude");

                            String status = jsonObjectP.getString("status");
                            String message = jsonObjectP.getString("message");

                            // On success, data is read as the new withdrawal's id for the detail
                            // screen. finish() removes this screen so back does not return to a
                            // stale form.
                            if (status.equalsIgnoreCase("success")) {
                                Intent intent = new Intent(SaldoTarik.this, TarikDetail.class);
                                intent.putExtra("idNa", jsonObjectP.getInt("data"));
                                startActivity(intent);
                                finish();
                            } else {
                                // Any status other than success shows the server's message and
                                // leaves the form as it was.
                                Toast.makeText(SaldoTarik.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            loading.dismiss();
                            e.printStackTrace();
                            Toast.makeText(SaldoTarik.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        error.printStackTrace();
                        Toast.makeText(SaldoTarik.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Sent form-encoded as the POST body. user_bank_id is whatever the bank loaders last
            // set, 0 if neither has.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("amount", String.valueOf(amount));
                params.put("user_id", String.valueOf(user_id));
                params.put("user_bank_id", String.valueOf(user_bank_id));
                params.put("application_id", "2");
                params.put("intent_id", "8");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Twenty-second timeout per attempt, so a slow server ends in the error listener's toast.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0, // no retry: a resend would withdraw twice
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue;
        if (is_development_mode) {
            queue = Volley.newRequestQueue(SaldoTarik.this);
        } else {
            queue = Volley.newRequestQueue(SaldoTarik.this, hurlStack);
        }
        queue.add(postRequest);
    }


    public void getHistory() {
        loading_tarik.setVisibility(View.VISIBLE);
        // Cleared before the request, so repeated calls do not duplicate rows; the list stays
        // empty until the response fills it.
        listWithdraw.clear();
        Website url = new Website();
        String web = url.getNewDomain() + "/user_balance_withdraw/find_by_user_id/" + user_id + "?hash=" + url.getHash();
        JsonArrayRequest jArr = new JsonArrayRequest(web, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Every entry must have status, user_balance_withdraw_id, date and amount. A
                    // missing key throws and stops the loop, and rows added before that stay in
                    // the list without the adapter being rebound.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);

                        UserBalanceWithdraw userBalanceWithdraw = new UserBalanceWithdraw();
                        userBalanceWithdraw.setStatus(jsonObject.getString("status"));
                        userBalanceWithdraw.setUserBalanceWithdrawId(jsonObject.getInt("user_balance_withdraw_id"));
                        userBalanceWithdraw.setDate(jsonObject.getString("date"));
                        userBalanceWithdraw.setAmount(jsonObject.getInt("amount"));
                        listWithdraw.add(userBalanceWithdraw);
                    }

                    // A fresh adapter is set over the refilled list instead of notifying the old
                    // one.
                    adapter = new WithdrawAdapter(SaldoTarik.this, listWithdraw);
                    lv_withdraw.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SaldoTarik.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                }
                // Hides the spinner after both a successful parse and a parse failure.
                loading_tarik.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_tarik.setVisibility(View.GONE);
                Toast.makeText(SaldoTarik.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
            }
        });
        // Twenty-second timeout with Volley's default retry count, so a read may be attempted more
        // than once.
        jArr.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue;
        if (is_development_mode) {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this);
        } else {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this, hurlStack);
        }
        requestQueue.add(jArr);
    }

    /**
     * Gate before sending: fetches the user's latest withdrawal records and either blocks with a
     * warning or calls sendWithDraw with amount_balance.
     */
    public void IsFinished(final int amount_balance) {
        loading_tarik.setVisibility(View.VISIBLE);
        // Also clears the shared list; getHistory refills it if the pending-warning branch runs.
        listWithdraw.clear();
        Website url = new Website();
        String web = url.getNewDomain() + "/user_balance_withdraw/find_by_user_id_limit/" + user_id + "?hash=" + url.getHash();
        Log.d("test",web);
        JsonArrayRequest jArr = new JsonArrayRequest(web, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // No earlier withdrawal at all, so the request is sent without further checks.
                    if(response.length() == 0){
                        sendWithDraw(amount_balance);
                    }else{
                        // Each returned entry is judged by its status_option_id. With one entry of
                        // status 11, the warning shows and the history reloads; with one entry of
                        // any other status, exactly one withdrawal is sent.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            int idS = jsonObject.getInt("status_option_id");
                            // status 11: previous withdrawal still awaiting admin verification
                            if(idS == 11){
                                showAlertWarning("Penarikan Saldo Sebelumnya belum diverifikasi admin");
                                getHistory();
                            }else{
                                sendWithDraw(amount_balance);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SaldoTarik.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                }
                loading_tarik.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_tarik.setVisibility(View.GONE);
                Toast.makeText(SaldoTarik.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
            }
        });

        RequestQueue requestQueue;
        if (is_development_mode) {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this);
        } else {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this, hurlStack);
        }
        jArr.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Clears the queue's cache and marks this request uncacheable, so the pending check reads
        // the server's current state instead of an earlier stored response.
        requestQueue.getCache().clear();
        jArr.setShouldCache(false);
        requestQueue.add(jArr);
    }

    /**
     * Loads the user's saved bank account and switches the screen between showing that account and
     * showing the add button.
     */
    public void getBankAccount() {
        loading_bank.setVisibility(View.VISIBLE);
        Website url = new Website();
        String web = url.getNewDomain() + "/user_bank/data_tunggal/" + user_id + "?hash=" + url.getHash();
        JsonArrayRequest jArr = new JsonArrayRequest(web, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Each entry overwrites the three labels and user_bank_id, so with several
                    // rows the last one is shown and used for withdrawals.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);

                        tv_nama_bank.setText(jsonObject.getString("bank_name")+" Cab."+jsonObject.getString("branch"));
                        tv_account_number.setText("No Rek. "+jsonObject.getString("account_number"));
                        tv_name_on_account.setText("a/n "+jsonObject.getString("name_on_account"));
                        user_bank_id = jsonObject.getInt("user_bank_id");
                    }

                    // An empty array means no saved account: only the add button is shown, and
                    // user_bank_id keeps its earlier value.
                    if(response.length() != 0){
                        btn_bank_add.setVisibility(View.GONE);
                        LL_bank_account.setVisibility(View.VISIBLE);
                    }else{
                        btn_bank_add.setVisibility(View.VISIBLE);
                        LL_bank_account.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SaldoTarik.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                }
                loading_bank.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_bank.setVisibility(View.GONE);
                Toast.makeText(SaldoTarik.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
            }
        });

        RequestQueue requestQueue;
        if (is_development_mode) {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this);
        } else {
            requestQueue = Volley.newRequestQueue(SaldoTarik.this, hurlStack);
        }
        jArr.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same cache bypass as in IsFinished, so a just-added account appears when this runs after
        // REQ_BANK_ADD.
        requestQueue.getCache().clear();
        jArr.setShouldCache(false);
        requestQueue.add(jArr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // After an account is added, the data is reloaded from the server instead of read from the
        // result intent.
        if(requestCode == REQ_BANK_ADD && resultCode == RESULT_OK){
            getBankAccount();
        }

        // The picker's fields are read straight from data, which must therefore be non-null with
        // RESULT_OK. A missing user_bank_id extra sets the id to 0.
        if(requestCode == REQ_BANK_DATA && resultCode == RESULT_OK){
            String bank_name = data.getStringExtra("bank_name");
            String branch = data.getStringExtra("branch");
            String account_number = data.getStringExtra("account_number");
            String name_on_account = data.getStringExtra("name_on_account");
            user_bank_id = data.getIntExtra("user_bank_id",0);

            // Formats exactly like getBankAccount, so the account looks the same whichever path
            // set it.
            tv_nama_bank.setText(bank_name + " Cab." + branch);
            tv_account_number.setText("No Rek. " + account_number);
            tv_name_on_account.setText("a/n " + name_on_account);
        }
    }
}
