/*
 * Shows the details of one invoice whose id arrives in the "idNa" intent extra, and lets the user
 * go to a proof-upload screen. onCreate builds a Volley queue, binds views in setLayout, then
 * calls getData and wires clicks in setKlik; getData needs the views bound first. getData hides
 * the content behind a spinner, fetches a JSON array from the invoice endpoint, fills text fields
 * and reveals the content. The payment status id decides which button and approval sections are
 * visible. Returning from the upload screen with RESULT_OK triggers getData again, so the page
 * reflects the new status.
 */
package com.obdeza.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * Holds the fetched invoice values in fields that each successful response overwrites, and the
 * views they are written to.
 */
public class TagihanTopUp extends AppCompatActivity {
    private String date_created ;
    private String date2 ;
    private String date4 ;
    private int userId;
    private int amount;
    private String fullName;
    private String full_name  ;
    private String email  ;
    private String phone  ;
    private String due_date  ;
    private String description  ;
    private String payment_name  ;
    private String payment_icon  ;
    private String payment_description  ;
    private String payment_status  ;
    private int payment_status_id  ;
    private int transactionStatusId;

    private int userBalance;
    private TextView tanggaldibuat;
    private TextView tanggalapprove;
    private TextView tvstatusname;
    private TextView tverror;
    /**
     * Starts as the "idNa" extra, or 0 when it is absent, and is replaced by the response's
     * invoice_id. Later getData calls and the upload screen therefore use the id the server
     * returned.
     */
    private int withdrawRequestId;

    private String nameOnAccount;
    private String bankName;
    private String accountNumber;
    private String branch;

    private String approveTime;
    private String requestTime;
    private String statusName;
    /**
     * Created once in onCreate and reused by every getData call, so a reload after an upload goes
     * through the same queue.
     */
    private RequestQueue queue;

    private TextView tvbranch;
    private TextView tvnameonaccount;
    private TextView tvbankname;
    private TextView tvaccountnumber;
    private TextView tvamount;
    private TextView tvfullname;
    private TextView tvnamaorangtopup;

    /**
     * Passed to the queue only on the branch taken when is_development_mode is false.
     */
    private HurlStack hurlStack;
    private ProgressDialog loading;
    private boolean is_development_mode;

    private Toolbar toolbar;
    private TextView textBar;
    private ScrollView svall;
    private ImageView iv_icon_bar;
    private ImageView search_bar;
    private Button btnbatal;
    private LinearLayout LLbutton;
    /**
     * Shown only for payment status 3. It is never made visible on the 1 or 2 path, which leaves
     * it as the layout or an earlier response set it.
     */
    private LinearLayout LLapprove;

    /**
     * Spinner shown while a request is in flight; both the success and the error callbacks hide
     * it.
     */
    private AVLoadingIndicatorView loadingsaldo;

    private TextView tvAmount;
    private TextView tvPaymentDesc;
    private TextView tvPaymentName;
    private TextView tvEmail;
    private TextView tvNohandphone;
    private TextView tvFullname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_topup);

        Intent i = getIntent();

        // With no "idNa" extra the id is 0, so the request asks the server for invoice 0.
        withdrawRequestId = i.getIntExtra("idNa", 0);

        // The flag is set here rather than read from the application, so the first branch below is
        // the one that runs.
        is_development_mode = true;

        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }
        loading = new ProgressDialog(this);

        // getData touches the spinner and scroll view, so setLayout has to bind them before it is
        // called; setKlik only needs toolbar and btnbatal.
        setLayout();
        getData();
        setKlik();

    }

    /**
     * Binds every view that getData and setKlik later use. Calling either method before this one
     * would dereference null fields.
     */
    public void setLayout() {
        svall = findViewById(R.id.sv_all);

        LLbutton = findViewById(R.id.LL_button);
        btnbatal = findViewById(R.id.btn_batal);

        tvAmount = findViewById(R.id.tvAmount);
        tvPaymentDesc = findViewById(R.id.tvPaymentDesc);
        tvPaymentName = findViewById(R.id.tvPaymentName);
        tvEmail = findViewById(R.id.tvEmail);
        tvNohandphone = findViewById(R.id.tvNohandphone);
        tvFullname = findViewById(R.id.tvFullname);

        LLapprove = findViewById(R.id.LL_approve) ;
        tanggalapprove = findViewById(R.id.tanggal_approve);

        tanggaldibuat = findViewById(R.id.tanggal_dibuat);
        tvstatusname = findViewById(R.id.tv_status_name);
        tverror = findViewById(R.id.tv_error);

        loadingsaldo = findViewById(R.id.loading_saldo);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);
    }


    /**
     * Wires back navigation and the upload button; depends on setLayout having bound toolbar and
     * btnbatal.
     */
    public void setKlik() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }

        });


        btnbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current id, which after a response is the server's invoice_id.
                // Request code 1 is what onActivityResult checks before reloading.
                Intent i = new Intent(TagihanTopUp.this, UploadBukti.class);
                i.putExtra("idNa", withdrawRequestId);
                startActivityForResult(i, 1);
                // Runs right after the upload screen is started, not after it returns; the refresh
                // that follows an upload comes from onActivityResult.
                getData();

            }

        });
    }


    /**
     * Starts an asynchronous fetch and returns at once; the views are filled later on the main
     * thread by the Volley callbacks.
     */
    public void getData() {

        // The spinner replaces the content while loading. On success the content is shown again,
        // but on a network error the scroll view stays hidden and only a toast appears.
        loadingsaldo.setVisibility(View.VISIBLE);
        svall.setVisibility(View.GONE);

        Website web = new Website();

        // For id 42 this builds <domain>/invoice/find_by_id/42?hash=<hash>, with domain and hash
        // taken from Website.
        String url = web.getNewDomain() + "/invoice/find_by_id/" + withdrawRequestId + "?hash=" + web.getHash();

        Log.d("test", web.getNewDomain() + "/invoice/find_by_id/" + withdrawRequestId);

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The content is revealed before parsing, so a JSON error below still
                            // leaves any fields already set visible.
                            loadingsaldo.setVisibility(View.GONE);
                            svall.setVisibility(View.VISIBLE);

                            // Each element overwrites the same fields and views, so with several
                            // elements the last one is what is shown. An empty array changes
                            // nothing but still reveals the content.
                            for (int inc = 0; inc < response.length(); inc++) {
                                JSONObject jresponse = response.getJSONObject(inc);

                                // getInt and getString throw JSONException for a missing key,
                                // which jumps to the catch and skips the remaining assignments.
                                withdrawRequestId = jresponse.getInt("invoice_id");
                                userId = jresponse.getInt("user_id");
                                amount = jresponse.getInt("amount");
                                full_name = jresponse.getString("full_name");
                                email = jresponse.getString("email");
                                phone = jresponse.getString("phone");
                                date_created = jresponse.getString("date_created");
                                due_date = jresponse.getString("due_date");
                                description = jresponse.getString("description");
                                payment_name = jresponse.getString("payment_name");
                                payment_icon = jresponse.getString("payment_icon");
                                payment_description = jresponse.getString("payment_description");
                                payment_status = jresponse.getString("payment_status");
                                payment_status_id = jresponse.getInt("payment_status_id");

                                tvFullname.setText(full_name);
                                tvEmail.setText(email);
                                tvNohandphone.setText(phone);

                                tvPaymentName.setText(payment_name);
                                tvstatusname.setText(payment_status);
                                // Html.fromHtml renders HTML markup in the payment description as
                                // styled text instead of showing raw tags.
                                tvPaymentDesc.setText(Html.fromHtml(payment_description));

                                // parseDateToddMMyyyy returns null when the string does not match
                                // its input pattern, so the TextView is then set to null text.
                                String requestTime = parseDateToddMMyyyy(date_created);
                                tanggaldibuat.setText(requestTime);

                                String approveTimes = parseDateToddMMyyyy(due_date);
                                tanggalapprove.setText(approveTimes);

                                // Groups thousands with the default locale's separator. For
                                // example, 1500000 becomes "1,500,000" in an English locale, which
                                // is then shown as "Rp 1,500,000".
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                String formattedAmount = formatter.format(amount);

                                tvAmount.setText("Rp " + formattedAmount);


                                // Status 1 or 2 shows the button bar; 3 hides it and shows the
                                // approval block; any other id hides both.
                                if(payment_status_id == 1 || payment_status_id == 2){
                                    LLbutton.setVisibility(View.VISIBLE);
                                }else if(payment_status_id == 3) {
                                    LLbutton.setVisibility(View.GONE);
                                    LLapprove.setVisibility(View.VISIBLE);
                                }else{
                                    LLbutton.setVisibility(View.GONE);
                                    LLapprove.setVisibility(View.GONE);
                                }


                            }
                        } catch (JSONException e) {
                            // Reached on a missing or mistyped key. Values set before the failing
                            // key stay on screen, and the user gets a retry message.
                            e.printStackTrace();

                            Toast toast = Toast.makeText(TagihanTopUp.this,
                                    "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG);
                            toast.show();
                        }

                        // Repeats the hide from the try block so the spinner is also gone when
                        // parsing threw before reaching it.
                        loadingsaldo.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the spinner is hidden here. The scroll view hidden at the start of
                        // getData stays hidden, so a failed load shows an empty screen plus the
                        // toast.
                        loadingsaldo.setVisibility(View.GONE);

                        Toast toast = Toast.makeText(TagihanTopUp.this,
                                "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

        // 20 seconds expressed in milliseconds, i.e. 20000.
        int SOCKET_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(20);

        // One retry is allowed. Volley adds timeout times multiplier to the timeout on each retry,
        // so the first attempt waits up to 20000 ms and the retry up to 40000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);

        // Clearing the queue cache and disabling caching for this request together make each
        // reload hit the server rather than return an earlier invoice state.
        queue.getCache().clear();

        jsonObjReq.setShouldCache(false);
        queue.add(jsonObjReq);

    }

    /**
     * Only request code 1 with RESULT_OK reloads. A cancelled upload, or any other code, leaves
     * the screen as it is.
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
     * Shows an error dialog titled with the tv_error string resource and the given message.
     */
    public void showAlert(String message) {
        SweetAlertDialog sad = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sad.setTitleText(getResources().getString(R.string.tv_error));

        sad.setContentText(message);
        sad.show();
    }


    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string as day, short month name, year and 12-hour time.
     * For example, a time of 14:05 comes out as "2:05" plus the locale's PM marker. Both formats
     * use the device's default locale and time zone, so the month name and marker follow the
     * device language.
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
        // Returns null when parsing fails, since str is only assigned after a successful parse;
        // callers pass that straight to setText.
        return str;
    }

}
