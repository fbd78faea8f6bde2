/*
 * Shows the amount, payment method and contact details for one invoice and, only when the incoming
 * status id is 1, lets the user pay through the Midtrans payment UI. Otherwise it shows a fixed
 * outcome message and a back arrow. onCreate reads the invoice fields from the Intent and the
 * signed-in user from DBUser, and these fields feed both the screen and the transaction request.
 * initMidtransSdk must run before the pay button is clicked, because the click handler uses
 * MidtransSDK.getInstance(). When the SDK reports a result, onTransactionFinished shows a dialog
 * and, for most outcomes, calls gantiStatus to POST the new status code for the invoice through
 * the shared Volley queue.
 */
package com.obdeza.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.LocalDataHandler;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.TransactionRequest;
import com.midtrans.sdk.corekit.models.CustomerDetails;
import com.midtrans.sdk.corekit.models.ItemDetails;
import com.midtrans.sdk.corekit.models.UserDetail;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;
import com.midtrans.sdk.uikit.SdkUIFlowBuilder;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class OpenMidtransActivity extends AppCompatActivity implements TransactionFinishedCallback {

    private DBUser dbUser;
    /**
     * Loaded once in onCreate and reused for the labels, the stored billing detail and the
     * customer details, so later changes to the stored user are not picked up while this screen is
     * open.
     */
    private User user;
    private RequestQueue queue;
    private ProgressDialog loading;
    private HurlStack hurlStack;
    /**
     * Selects the request stack: true uses Volley's default stack, false routes every request
     * through hurlStack.
     */
    private boolean is_development_mode;
    private AppBarLayout barNa;
    private Toolbar toolbar;
    private TextView tvTotalHarga, tvPembayaran, tvjudul, tvEmail, tvPhone, tvNama, tvPerhatian;
    /**
     * Groups thousands using the default locale's separator, so 1500000 is shown as "1,500,000"
     * when the separator is a comma; a price that fits in fewer groups simply drops the unused
     * ones.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    private String namaJudul = "", namaPengguna = "", namaPembayaran= "";
    /**
     * All three default to 0 when the Intent lacks the extra. statusId 1 enables payment, and 2 to
     * 6 select the outcome texts in onCreate; any other value hides the button and keeps the
     * layout's default notice.
     */
    private int harga = 0, orderId = 0, statusId = 0;
    private Button klikeuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_midtrans);

        dbUser = new DBUser(this);
        user = dbUser.findUser();

        loading = new ProgressDialog(this);

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        // Applies the socket factory and hostname verifier from ClientSSLSocketFactory to every
        // connection. If building them throws, the exception is only printed and the connection
        // goes out with its default TLS settings.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(OpenMidtransActivity.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        tvTotalHarga = findViewById(R.id.tvTotalHarga);
        tvPembayaran = findViewById(R.id.tvPembayaran);
        tvjudul = findViewById(R.id.tv_judul);
        tvEmail = findViewById(R.id.tvEmail);
        tvPhone = findViewById(R.id.tvPhone);
        barNa = findViewById(R.id.barNa);
        toolbar = findViewById(R.id.toolbar);
        tvNama = findViewById(R.id.tvNama);
        tvPerhatian = findViewById(R.id.tvPerhatian);
        klikeuy = findViewById(R.id.klikeuy);

        Intent intent = getIntent();
        harga = intent.getIntExtra("harga", 0);
        orderId = intent.getIntExtra("orderId", 0);
        statusId = intent.getIntExtra("statusId", 0);
        // Can be null if the caller omitted it; it is both displayed and used as the item name in
        // initTransactionRequest.
        namaPembayaran = intent.getStringExtra("namaPembayaran");

        tvNama.setText(user.getFullName());
        tvPembayaran.setText(namaPembayaran);
        tvTotalHarga.setText("Rp " + formatter.format(harga));
        // Appends the email to whatever notice text the layout already holds, rather than
        // replacing it.
        tvPerhatian.setText(tvPerhatian.getText().toString() + " " + user.getEmail());
        tvEmail.setText(user.getEmail());
        // The phone number comes from a static field on FragPeta, not from the stored user, so it
        // reflects whatever that field held when this screen opened.
        tvPhone.setText(FragPeta.noHandphone);


        // Only the unpaid case builds the SDK and wires the pay button. That branch sets no back
        // arrow, so leaving the screen relies on the system back action.
        if (statusId == 1) {
            initMidtransSdk();
            initActionButtons();
        } else {
            toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            klikeuy.setVisibility(View.GONE);
            if (statusId == 2) {
                tvPerhatian.setText("Gagal\n " +
                        "\n" +
                        "Pembayaran Gagal Dilakukan");
            } else if (statusId == 3){
                tvPerhatian.setText("Sukses\n " +
                        "\n" +
                        "Pembayaran Berhasil Dilakukan");
            } else if (statusId == 4){
                tvPerhatian.setText("Pending\n" +
                        " \n" +
                        "Menunggu Verifikasi Sistem, Silahkan cek email untuk info lebih lanjut");
            } else if (statusId == 5){
                tvPerhatian.setText("Gagal\n" +
                        " \n" +
                        "Dibatalkan Oleh Sistem");
            } else if (statusId == 6){
                tvPerhatian.setText("Pending\n" +
                        " \n" +
                        "Menunggu Verifikasi Sistem, Segera lakukan pembayaran sesuai metode pembayaran yang dipilih, Cek email untuk info lebih lanjut");
            }
        }
    }

    /**
     * POSTs the given status code and orderId as form fields to the invoice status endpoint,
     * behind a progress dialog the user cannot cancel. The callers use 3 for success, 6 for
     * pending and 2 for failed or cancelled, matching the texts onCreate shows for those ids. A
     * "prilude" object whose status is not "success" shows its message in a toast. Parse and
     * network errors only dismiss the dialog and print the stack trace.
     */
    void gantiStatus(final int status) {
        loading.setMessage("Mengirim Data");
        loading.show();
        loading.setCancelable(false);
        String string_url;
        Website baseUrl = new Website();
        string_url = baseUrl.getNewDomain() + "/invoice/ubah_status?hash=" + baseUrl.getHash();
        Log.d("test", string_url);

        StringRequest jreq = new StringRequest(Request.Method.POST, string_url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("test", response);

                        loading.dismiss();
                        try {

                            JSONObject responseJSON = new JSONObject(response);
                            JSONObject hasil = responseJSON.getJSONObject("prilude");
                            String info = hasil.getString("status");
                            String result = hasil.getString("message");

                            // Nothing further is shown on success, because the caller has already
                            // shown the outcome dialog.
                            if (info.equalsIgnoreCase("success")) {

                            } else {
                                Toast.makeText(OpenMidtransActivity.this, result, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            loading.dismiss();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loading.dismiss();
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Concatenating with "" turns the int into its decimal string, so 3 is sent as
                // "3".
                params.put("status", status + "");
                params.put("invoice_id", orderId + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Uses a 20-second timeout with one retry and the default backoff multiplier, so a slow
        // server can be tried at most twice before the error listener runs.
        jreq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jreq);

    }

    /**
     * Uses orderId as the transaction id and harga as the gross amount, and adds a single item
     * with quantity 1 priced at harga. For example, harga 50000 gives one item of 1 × 50000, so
     * the item total equals the gross amount. Billing details are written to local storage only
     * when none exist yet, so later calls reuse the first stored user even if a different user is
     * now signed in.
     */
    private TransactionRequest initTransactionRequest() {
        // Create new Transaction Request
        TransactionRequest transactionRequestNew =
                new TransactionRequest("" + orderId, harga);

        // Save the user as billing detail in local storage if none is stored yet
        UserDetail userDetail = LocalDataHandler.readObject("user_details", UserDetail.class);
        if (userDetail == null) {
            userDetail = new UserDetail();
            userDetail.setUserFullName(user.getFullName());
            userDetail.setEmail(user.getEmail());
            userDetail.setPhoneNumber(FragPeta.noHandphone);
            userDetail.setUserId("" + user.getUserId());

            LocalDataHandler.saveObject("user_details", userDetail);
        }

        //Create item details
        ItemDetails itemDetails = new ItemDetails("1", harga, 1, namaPembayaran);

        ArrayList<ItemDetails> itemDetailsList = new ArrayList<>();
        itemDetailsList.add(itemDetails);

        transactionRequestNew.setItemDetails(itemDetailsList);

        return transactionRequestNew;
    }

    /**
     * Builds customer details from the same sources as the billing detail: the static phone number
     * plus the stored user's name and email.
     */
    private CustomerDetails initCustomerDetails() {

        CustomerDetails customerDetails = new CustomerDetails();
        customerDetails.setPhone(FragPeta.noHandphone);
        customerDetails.setFirstName(user.getFullName());
        customerDetails.setEmail(user.getEmail());

        return customerDetails;
    }

    /**
     * Registers this activity as the TransactionFinishedCallback, so every payment result from the
     * SDK flow arrives in onTransactionFinished. SDK logging is turned on.
     */
    private void initMidtransSdk() {
        SdkUIFlowBuilder.init()
                .setClientKey("YOUR_MIDTRANS_CLIENT_KEY")
                .setContext(this)
                .setTransactionFinishedCallback(this)
                .setMerchantBaseUrl("https://payments.example/backend/json/midtrans.php/")
                .enableLog(true)
                .buildSDK();
    }

    /**
     * Each click rebuilds the transaction request from the current fields before opening the
     * payment UI, so repeated attempts always send the same orderId and harga.
     */
    private void initActionButtons() {
        klikeuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set transaction request
                MidtransSDK.getInstance().setTransactionRequest(initTransactionRequest());
                MidtransSDK.getInstance().startPaymentUiFlow(OpenMidtransActivity.this);
            }
        });
    }

    /**
     * A result that carries a response is handled by status: success, pending and failed each show
     * a dialog, post 3, 6 or 2, and hide the pay button. A cancelled flow posts 2 but leaves the
     * button visible, so the user can try again. The remaining cases show an error dialog and hide
     * the button without posting any status.
     */
    @Override
    public void onTransactionFinished(TransactionResult transactionResult) {
        if (transactionResult.getResponse() != null) {
            // The switch compares status strings, so any status other than these three falls
            // through with no dialog and no backend update.
            switch (transactionResult.getStatus()) {
                case TransactionResult.STATUS_SUCCESS:
                    new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Sukses")
                            .setContentText("Top Up Berhasil dilakukan, Silahkan cek email untuk info lebih lanjut")
                            .show();
                    gantiStatus(3);
                    klikeuy.setVisibility(View.GONE);
                    break;
                case TransactionResult.STATUS_PENDING:
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Diproses")
                            .setContentText("Transaksi sedang diproses Midtrans, Silahkan cek email untuk info lebih lanjut")
                            .show();
                    gantiStatus(6);
                    klikeuy.setVisibility(View.GONE);
                    break;
                case TransactionResult.STATUS_FAILED:
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Gagal")
                            .setContentText("Transaksi anda gagal dilakukan")
                            .show();
                    gantiStatus(2);
                    klikeuy.setVisibility(View.GONE);
                    break;
            }
            transactionResult.getResponse().getValidationMessages();
        } else if (transactionResult.isTransactionCanceled()) {
            Toast.makeText(this, "Transaksi Dibatalkan", Toast.LENGTH_LONG).show();
            gantiStatus(2);
        } else {
            if (transactionResult.getStatus().equalsIgnoreCase(TransactionResult.STATUS_INVALID)) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Gagal")
                        .setContentText("Transaksi tidak ditemukan")
                        .show();
                klikeuy.setVisibility(View.GONE);
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Gagal")
                        .setContentText("Transaksi Gagal")
                        .show();
                klikeuy.setVisibility(View.GONE);
            }
        }
    }
}
