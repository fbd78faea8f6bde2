/*
 * Screen for moving the driver's balance to another user. onCreate builds a request queue, using a
 * custom TLS stack unless in development mode, then loads the balance and the user's own email and
 * wires the clicks. Scanning a QR code sends its text as an email lookup; a found recipient fills
 * the name, email and phone fields and shows the amount card. The send button checks the amount
 * against the loaded balance before posting the transfer. The balance, the recipient id and the
 * user's own email live in fields shared by the callbacks, and a successful transfer reloads the
 * balance.
 */
package com.obdeza.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferSaldo extends AppCompatActivity {

    private Toolbar toolbar;
    private RequestQueue queue;
    private TextView tvNoHandphone,tvEmail,tvFullname;
    private HurlStack hurlStack;
    private boolean is_development_mode;
    ProgressDialog loading;
    private Button btntarik;
    private EditText etAmount;
    private CardView cvAmount;
    /**
     * Read once from the stored user in onCreate. Used in the balance URL and sent as the sender
     * by getDataEmail and transferSaldo.
     */
    private int user_id;
    private String phonePenerima;
    /**
     * Set by a successful QR lookup and sent as the recipient by transferSaldo. It stays 0 until a
     * lookup succeeds and keeps the last recipient after that.
     */
    private int userIdPenerima;
    private String emailPenerima;
    private String fullNamePenerima;
    /**
     * Own email from getDataEmail; null until that response arrives, and handed to TerimaSaldo
     * when LLterima is tapped.
     */
    private String emailAddress;
    private LinearLayout LLterima;
    private TextView tvwihtdraw;
    private LinearLayout LLtransfer;
    private TextView tvtopup;
    private TextView tvbalance;
    private AVLoadingIndicatorView loadingbalance;
    private DrawerLayout drawerlayout;
    /**
     * Last value loaded by getBalance. It is 0 until the first response, so any positive amount is
     * refused before then.
     */
    int balance = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_saldo);

        toolbar = findViewById(R.id.toolbar);
        DBUser dbUser = new DBUser(this);
        User user = dbUser.findUser();
        user_id = user.getUserId();
        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        // Applies the socket factory and hostname verifier from ClientSSLSocketFactory to each
        // connection. The cast needs https URLs. If building the factory throws, the error is only
        // printed and the connection keeps its default TLS settings.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(TransferSaldo.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // Development mode uses Volley's default stack instead of the custom TLS one.
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        // Order matters: setLayout binds loadingbalance, which getDataEmail uses, and starts
        // getBalance; setKlik needs every view already bound.
        setLayout();
        getDataEmail();
        setKlik();
    }

    public void setLayout(){
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        drawerlayout = findViewById(R.id.drawer_layout);
        LLterima = findViewById(R.id.LL_terima);
        tvwihtdraw = findViewById(R.id.tv_wihtdraw);
        LLtransfer = findViewById(R.id.LL_transfer);
        tvtopup = findViewById(R.id.tv_top_up);
        tvbalance = findViewById(R.id.tv_balance);
        loadingbalance = findViewById(R.id.loading_balance);
        loading = new ProgressDialog(this);
        cvAmount = findViewById(R.id.cvAmount);
        tvNoHandphone = findViewById(R.id.tvNoHandphone);
        tvEmail = findViewById(R.id.tvEmail);
        tvFullname = findViewById(R.id.tvFullname);
        etAmount = findViewById(R.id.etAmount);
        btntarik = findViewById(R.id.btn_tarik);
        // Started here so the balance is loading before the send button can be used.
        getBalance(tvbalance);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LLterima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransferSaldo.this,TerimaSaldo.class);
                intent.putExtra("emailAddress",emailAddress);
                startActivity(intent);
            }
        });

        btntarik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects only an empty field or the exact text 0; any other input goes to
                // parseInt.
                if (etAmount.getText().toString().equalsIgnoreCase("") || etAmount.getText().toString().equalsIgnoreCase("0")) {
                    showAlert("Anda Harus Mengisi Inputan !");

                }else{
                    try {
                        String money = etAmount.getText().toString();
                        // Non-numeric input or a value above Integer.MAX_VALUE throws
                        // NumberFormatException. The catch below only prints it, so the user sees
                        // nothing.
                        int jumlah_pembayaran = Integer.parseInt(money);
                        // Example: with balance 50000, an amount of 20000 starts the transfer and
                        // 60000 shows the insufficient-balance dialog.
                        if (balance>=jumlah_pembayaran){
                            transferSaldo();
                        }else{
                            new SweetAlertDialog(TransferSaldo.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Gagal").setContentText("Saldo anda kurang untuk melakukan transfer").show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        LLtransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a QR-only scan in TransferSaldoAnda with the beep off and orientation
                // free; the result returns through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(TransferSaldo.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                integrator.setCaptureActivity(TransferSaldoAnda.class);
                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(false);
                integrator.initiateScan();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("test","disini");
        // null means the result did not come from the scanner, so it goes to the default handling;
        // null contents mean the scan was cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            if (scanResult.getContents() == null) {
                Log.d("QR Pay", "Transaksi Dibatalkan");
            } else {
                try {
                    String isi_qrcode = scanResult.getContents();
                    // The scanned text is the lookup key; any exception while starting the lookup
                    // is swallowed.
                    prosesTransaksi(isi_qrcode);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows the spinner in place of the amount, GETs the balance by user id and stored token, and
     * shows the amount view again on success or error. Each entry overwrites balance, so the last
     * entry wins: [{balance:1000},{balance:2500}] gives 2500. An empty array leaves balance 0 and
     * shows the parse error.
     */
    public void getBalance(final TextView tvBalance){
        loadingbalance.setVisibility(View.VISIBLE);
        tvBalance.setVisibility(View.GONE);
        Website website = new Website();

        SharedPreferences pref = this.getSharedPreferences("Settings",Context.MODE_PRIVATE);
        // Token from the Settings preferences under key tkn, placed in the URL path.
        String token = pref.getString("tkn","");
        String url = website.getNewDomain()+"/user_balance/find_by_user_id_old/"+ user_id +"/"+ token +"?hash="+ website.getHash();
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                tvBalance.setVisibility(TextView.VISIBLE);
                loadingbalance.setVisibility(View.GONE);
                try {
                    //loop through each json object
                    balance = 0;
                    for (int i = 0; i < response.length(); i++) {
                        final JSONObject json = response.getJSONObject(i);
                        balance = json.getInt("balance");
                    }
                    if(response.length()>0) {
                        // %,d groups digits with the default locale's separator, e.g. 1500000
                        // becomes 1,500,000 in an English locale.
                        String money = String.format("%,d", balance);
                        tvBalance.setText("Rp " + money);
                    }else{
                        new SweetAlertDialog(TransferSaldo.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.tv_error)).setContentText(getResources().getString(R.string.error_json)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(TransferSaldo.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.tv_error)).setContentText(getResources().getString(R.string.error_json)).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tvBalance.setVisibility(TextView.VISIBLE);
                loadingbalance.setVisibility(View.GONE);
                new SweetAlertDialog(TransferSaldo.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.no_internet_connection)).setContentText("Gagal terhubung ke server").show();

            }
        });
        queue.add(jArr);
    }

    /**
     * Hides the amount card during the lookup, then POSTs the scanned text as the email field. On
     * status success it copies user_data into the recipient fields and shows the card. On error it
     * shows the server message. Any other status leaves the card hidden, and a missing key or bad
     * JSON shows the generic failure.
     */
    public void prosesTransaksi(final  String qrcode){
        loading.setMessage("Mendapatkan Data Penerima Saldo");
        loading.show();
        // Back cannot dismiss the dialog; only the response or error callback closes it.
        loading.setCancelable(false);
        cvAmount.setVisibility(View.GONE);
        Website website = new Website();
        String url = website.getNewDomain()+"/user/find?hash="+ website.getHash();

        Log.d("testsama",url);
        StringRequest jsonRequest = new StringRequest( Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                loading.dismiss();
                Log.d("test",result);
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // status, message and data sit inside prilude; status and message must both be
                    // present or the catch path runs.
                    JSONObject res = jsonObj.getJSONObject("prilude");
                    final String status = res.getString("status");
                    final String message = res.getString("message");

                    if (status.equalsIgnoreCase("error")) {
                        showAlert(message);

                    } else if (status.equalsIgnoreCase("success")){

                        JSONObject data = res.getJSONObject("data");
                        JSONObject user_data = data.getJSONObject("user_data");
                        userIdPenerima = user_data.getInt("user_id");
                        fullNamePenerima = user_data.getString("full_name");
                        phonePenerima = user_data.getString("phone");
                        emailPenerima = user_data.getString("email");

                        tvFullname.setText(fullNamePenerima);
                        tvEmail.setText(emailPenerima);
                        tvNoHandphone.setText(phonePenerima);
                        cvAmount.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                e.printStackTrace();
                showAlert("Gagal menampilkan data.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loading.dismiss();
                showAlert("Tidak ada koneksi internet.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("email",String.valueOf(qrcode));
                Log.d("testsama",qrcode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        // First attempt waits 20 s; on timeout the single retry waits 20 + 20 ×
        // DEFAULT_BACKOFF_MULT (1) = 40 s, so the dialog can stay up about a minute.
        int socketTimeout = 1000 * 20;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        queue.add(jsonRequest);
    }

    /**
     * Same endpoint as prosesTransaksi but keyed by the user's own user_id. Only the email is
     * kept, for the TerimaSaldo screen. It shares loadingbalance with getBalance, so whichever
     * response arrives first hides the spinner for both.
     */
    public void getDataEmail(){
        loadingbalance.setVisibility(View.VISIBLE);
        Website website = new Website();
        String url = website.getNewDomain()+"/user/find?hash="+ website.getHash();

        Log.d("testsama",url);
        StringRequest jsonRequest = new StringRequest( Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                loadingbalance.setVisibility(View.GONE);
                Log.d("test",result);
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    JSONObject res = jsonObj.getJSONObject("prilude");
                    final String status = res.getString("status");
                    final String message = res.getString("message");

                    if (status.equalsIgnoreCase("error")) {
                        showAlert(message);

                    } else if (status.equalsIgnoreCase("success")){

                        JSONObject data = res.getJSONObject("data");
                        JSONObject user_data = data.getJSONObject("user_data");
                        emailAddress = user_data.getString("email");

                    }

                } catch (Exception e) {
                e.printStackTrace();
                showAlert("Gagal menampilkan data.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadingbalance.setVisibility(View.GONE);
                showAlert("Tidak ada koneksi internet.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id",String.valueOf(user_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 1000 * 20;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        queue.add(jsonRequest);
    }


    /**
     * Posts the recipient id, the user's own id and the typed amount. On success it shows a
     * confirmation, reloads the balance so the next check uses the new value, and hides the amount
     * card.
     */
    public void transferSaldo(){
        loading.setMessage("Mendapatkan Data Penerima Saldo");
        loading.show();
        loading.setCancelable(false);
        cvAmount.setVisibility(View.VISIBLE);
        Website website = new Website();
        String url = website.getNewDomain()+"/user_balance/transfer_saldo?hash="+ website.getHash();

        Log.d("testsama",url);
        StringRequest jsonRequest = new StringRequest( Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                loading.dismiss();
                Log.d("test",result);
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    JSONObject res = jsonObj.getJSONObject("prilude");
                    final String status = res.getString("status");
                    final String message = res.getString("message");

                    if (status.equalsIgnoreCase("error")) {
                        showAlert(message);

                    } else if (status.equalsIgnoreCase("success")){

                        showBerhasil("Transfer Saldo Anda Berhasil");
                        getBalance(tvbalance);
                        cvAmount.setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert("Gagal menampilkan data.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loading.dismiss();
                showAlert("Tidak ada koneksi internet.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("userIdPenerima",String.valueOf(userIdPenerima));
                params.put("user_id",String.valueOf(user_id));
                // The amount is read from the field when Volley builds the body, not captured at
                // click time.
                params.put("amount",etAmount.getText().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 1000 * 20;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, // no retry: a resend would transfer twice
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        queue.add(jsonRequest);
    }


    /**
     * Error dialog with the shared error title and the given text.
     */
    public void showAlert(String message){
        new SweetAlertDialog(TransferSaldo.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.tv_error)).setContentText(message).show();
    }

    /**
     * Success dialog used after a completed transfer.
     */
    public void showBerhasil(String message){
            new SweetAlertDialog(TransferSaldo.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Sukses").setContentText(message).show();
        }
}
