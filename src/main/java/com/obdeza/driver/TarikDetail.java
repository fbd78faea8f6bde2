/*
 * Shows one balance-withdrawal request whose id comes from the "idNa" intent extra. The
 * "lewatMana" extra, when it equals 2, switches the lookup to the savings-withdrawal endpoint.
 * onCreate sets up a queue, then setLayout binds views, starts getData and sets the header texts,
 * and setKlik wires back navigation. getData fetches a JSON array and fills the user, bank,
 * amount, date and status views from it. The view is read-only: no control on it starts another
 * screen, though a RESULT_OK result for request code 1 would reload it.
 */
package com.obdeza.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fetched withdrawal values in fields overwritten by each successful response, next to
 * the views that display them.
 */
public class TarikDetail extends AppCompatActivity {
    private String date_created;
    private String date2;
    private String date4;
    private int userId;
    private int amount;
    private String full_name;
    private String email;
    private String phone ;

    private int userBalance;
    private TextView tanggaldibuat;
    private TextView tanggalapprove;
    private TextView tvstatusname;
    private TextView tverror;
    /**
     * Starts as the "idNa" extra, or 0 when absent, and is replaced by the response's
     * user_balance_withdraw_id.
     */
    private int withdrawRequestId;

    private String nameOnAccount;
    private String bankName;
    private String accountNumber;
    private String branch;

    private String approveTime;
    private String requestTime;
    private String statusName;
    private RequestQueue queue;

    private TextView tvCabang;
    private TextView tvNamaBank;
    private TextView tvNoRek;
    private TextView tv_judul;
    private TextView tv_tarikNa;
    /**
     * Selects the endpoint in getData: 2 uses the savings-withdrawal path, and any other value,
     * including the default 0, uses the balance-withdrawal path.
     */
    private int lewatMana = 0;

    private String description  ;

    private String payment_name  ;
    private String payment_icon  ;
    private String payment_description  ;

    private String cabang;

    private String due_date;


    private int statusOptionId;
    private int transactionStatusId;

    private HurlStack hurlStack;
    private ProgressDialog loading;
    private boolean is_development_mode;

    private Toolbar toolbar;
    private ScrollView svall;
    private Button btnbatal;
    private LinearLayout LLbutton;
    private LinearLayout LLapprove;

    private AVLoadingIndicatorView loadingsaldo;

    private TextView tvAmount;
    private TextView tvEmail;
    private TextView tvNohandphone;
    private TextView tvFullname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarik_detail);

        Intent i = getIntent();

        withdrawRequestId = i.getIntExtra("idNa", 0);
        // Read before setLayout runs, because setLayout calls getData, which builds the URL from
        // this value.
        lewatMana = i.getIntExtra("lewatMana", 0);

        // Set here rather than taken from the application, so the first branch below is the one
        // that runs.
        is_development_mode = true;

        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }
        loading = new ProgressDialog(this);

        // setLayout both binds the views and starts the fetch, so no separate getData call follows
        // in onCreate.
        setLayout();
        setKlik();
    }

    /**
     * Binds views, then calls getData, which needs the spinner and scroll view bound. The two
     * header texts are set right after and do not wait for the response.
     */
    public void setLayout() {
        svall = findViewById(R.id.sv_all);

        LLbutton = findViewById(R.id.LL_button);
        btnbatal = findViewById(R.id.btn_batal);

        tvAmount = findViewById(R.id.tvAmount);
        tvCabang = findViewById(R.id.tvCabang);
        tvNoRek = findViewById(R.id.tvNoRek);
        tvNamaBank = findViewById(R.id.tvNamaBank);
        tvEmail = findViewById(R.id.tvEmail);
        tvNohandphone = findViewById(R.id.tvNohandphone);
        tvFullname = findViewById(R.id.tvFullname);

        LLapprove = findViewById(R.id.LL_approve) ;
        tanggalapprove = findViewById(R.id.tanggal_approve);

        tanggaldibuat = findViewById(R.id.tanggal_dibuat);
        tvstatusname = findViewById(R.id.tv_status_name);
        tverror = findViewById(R.id.tv_error);
        tv_judul = findViewById(R.id.tv_judul);
        tv_tarikNa = findViewById(R.id.tv_tarikNa);

        loadingsaldo = findViewById(R.id.loading_saldo);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);

        getData();
        tv_tarikNa.setText("Keterangan Tarik Saldo");
        tv_judul.setText("Tarik Saldo Detail");
    }


    /**
     * Only back navigation is wired; the btnbatal reference is bound but gets no listener here.
     */
    public void setKlik() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }

        });

    }


    /**
     * Returns at once after queueing the request; the views are filled later on the main thread by
     * the Volley callbacks.
     */
    public void getData() {

        // Content is hidden behind the spinner until a response arrives. On a network error it
        // stays hidden, because only the spinner is hidden then.
        loadingsaldo.setVisibility(View.VISIBLE);
        svall.setVisibility(View.GONE);

        Website web = new Website();

        // For id 42 this requests <domain>/user_balance_withdraw/get_detail/42?hash=<hash>; a
        // savings request (lewatMana 2) is looked up under tabungan_withdraw instead.
        String url = web.getNewDomain() + (lewatMana == 2 ? "/tabungan_withdraw/get_detail/" : "/user_balance_withdraw/get_detail/") + withdrawRequestId + "?hash=" + web.getHash();

        // Logs the balance-withdrawal path whatever lewatMana is, so the logged URL can differ
        // from the one requested.
        Log.d("test", web.getNewDomain() + "/user_balance_withdraw/get_detail/" + withdrawRequestId);

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The content is shown before parsing, so a JSON error below still
                            // leaves the fields already set on screen.
                            loadingsaldo.setVisibility(View.GONE);
                            svall.setVisibility(View.VISIBLE);

                            // Each element overwrites the same views, so the last element is what
                            // is shown. An empty array leaves the views unchanged but visible.
                            for (int inc = 0; inc < response.length(); inc++) {
                                JSONObject jresponse = response.getJSONObject(inc);

                                // getInt and getString throw JSONException for a missing key,
                                // ending the loop and jumping to the toast in the catch.
                                withdrawRequestId = jresponse.getInt("user_balance_withdraw_id");
                                userId = jresponse.getInt("user_id");
                                amount = jresponse.getInt("amount");
                                full_name = jresponse.getString("full_name");
                                email = jresponse.getString("email");
                                phone = jresponse.getString("phone");
                                date_created = jresponse.getString("date_created");
                                statusOptionId = jresponse.getInt("status_option_id");
                                cabang = jresponse.getString("kantor_cabang");
                                // The account number, holder name, bank name and status text are
                                // only shown, not stored in fields.
                                String no_rekening = jresponse.getString("no_rekening");
                                String atas_nama = jresponse.getString("atas_nama");
                                String nama_bank = jresponse.getString("nama_bank");
                                String status = jresponse.getString("status");

                                tvFullname.setText(full_name);
                                tvEmail.setText(email);
                                tvNohandphone.setText(phone);

                                tvNamaBank.setText(nama_bank);
                                // Puts the account number on one line and "(a/n <holder>)" on the
                                // next.
                                tvNoRek.setText(no_rekening + "\n" + "(a/n " +atas_nama+")");
                                tvCabang.setText(cabang);

                                // parseDateToddMMyyyy returns null on an unexpected date format,
                                // and that null goes straight to setText.
                                String requestTime = parseDateToddMMyyyy(date_created);
                                tanggaldibuat.setText(requestTime);

                                // Groups thousands with the default locale's separator. For
                                // example, 250000 becomes "250,000" in an English locale, shown as
                                // "Rp 250,000".
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                String formattedAmount = formatter.format(amount);

                                tvAmount.setText("Rp " + formattedAmount);
                                // Concatenating with "" turns a null reference into the text
                                // "null" rather than passing null to setText.
                                tvstatusname.setText(""+status);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast toast = Toast.makeText(TarikDetail.this,
                                    "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG);
                            toast.show();
                        }

                        // Hides the spinner in both the success and the JSON-error paths.
                        loadingsaldo.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingsaldo.setVisibility(View.GONE);

                        Toast toast = Toast.makeText(TarikDetail.this,
                                "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

        // A new queue is created on every call and used instead of the queue field set in
        // onCreate.
        RequestQueue queue;
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        // 20 seconds expressed in milliseconds, i.e. 20000.
        int SOCKET_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(20);

        // One retry is allowed. With multiplier 1.0, Volley grows the timeout from 20000 ms to
        // 40000 ms for that retry.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);

        // Clearing the cache and disabling caching for this request make each call fetch the
        // current status from the server.
        queue.getCache().clear();

        jsonObjReq.setShouldCache(false);
        queue.add(jsonObjReq);

    }

    /**
     * Reloads only for request code 1 with RESULT_OK; any other result leaves the screen
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                getData();

            }
        }
    }

    /**
     * Shows an error dialog titled with the error_text string resource and the given message.
     */
    public void showAlert(String message) {
        SweetAlertDialog sad = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sad.setTitleText(getResources().getString(R.string.error_text));

        sad.setContentText(message);
        sad.show();
    }


    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "dd MMM yyyy h:mm a" in the default locale and time zone.
     * For example, 09:30 comes out as "9:30" with the AM marker. It returns null if the input does
     * not match.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM yyyy h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

}
