/*
 * Lets a user top up their balance. On start it loads three things from the server through one
 * shared Volley queue: the minimum top-up amount, the user's active invoices and the list of
 * payment methods. The user picks either the LLMidtrans row or a listed method, which sets
 * methodId, then enters an amount, and the button handler checks it and posts an invoice. A
 * successful post passes the new invoice id to OpenMidtransActivity or TagihanTopUp and closes
 * this screen. Failures end as dialogs, toasts or a logged stack trace.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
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
import com.obdeza.driver.adapter.InvoiceAdapter;
import com.obdeza.driver.adapter.PaymentMethodeAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.InvoiceModel;
import com.obdeza.driver.model.PaymentMethod;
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
 * Holds the view references, the request queue and the selection state that the click handlers and
 * network callbacks share. Volley delivers responses on the main thread, so all of them touch
 * these fields from one thread.
 */
public class SaldoTopup extends Activity{
    private PaymentMethodeAdapter adapter;
    private InvoiceAdapter adapter2;
    private AVLoadingIndicatorView  avi2;
    private LinearLayout LLpilihmetode, LLMidtrans;
    private ImageView ivnext;
    private ViewGroup groupNa;
    private int balance;
    private Toolbar toolbar;
    private TextView tv_account_number, tv_name_on_account, tv_nama_bank, tvnamabankdanatasnama;
    private LinearLayout LL_bank_account, LL_pilih_metode_oto, llManual;
    private AVLoadingIndicatorView loading_balance, loading_tarik, loading_bank;
    private ExpandableHeightListView lvmethode;
    private ExpandableHeightListView lv_withdraw;
    private Button btn_bank_add, btn_tarik;
    private EditText et_amount;
    /**
     * Invoices shown in lv_withdraw. getHistory clears it before each fetch and appends the parsed
     * rows to it.
     */
    private List<InvoiceModel> listInvoice = new ArrayList<>();
    private RequestQueue queue;
    private HurlStack hurlStack;
    /**
     * Blocking progress dialog shown while an invoice post is in flight. The success,
     * parse-failure and error paths each dismiss it.
     */
    private ProgressDialog loading;
    /**
     * Read once in onCreate to choose between Volley's default stack and hurlStack.
     */
    private boolean is_development_mode;
    /**
     * Id of the stored user, read once in onCreate. It is sent with invoice posts and is part of
     * the history URL.
     */
    private int user_id;
    private int user_bank_id;
    private int payment_method_id;
    /**
     * Minimum amount for methods other than 1. It is 0 until getMinTopup fills it.
     */
    private int min_topup;
    private int REQ_BANK_ADD = 100;
    private int REQ_BANK_DATA = 101;
    private int listId = 0;
    /**
     * Selected payment method id read by the submit handler and by sendInvoice. 0 means nothing
     * has been picked yet, and 1 is what the LLMidtrans row sets.
     */
    private int methodId = 0;
    /**
     * Methods shown in lvmethode, filled by getPaymentMethod.
     */
    private List<PaymentMethod> listPayment = new ArrayList<>();
    private TextView tvdesc;
    private TextView tv_descPayemnet;
    private TextView ubahPembayaran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_top_up);

        DBUser dbUser = new DBUser(this);
        user_id = dbUser.findUser().getUserId();

        is_development_mode = ((MyApplication)getApplication()).getIsDevelopmentMode();

        // Stack that installs the socket factory and hostname verifier from ClientSSLSocketFactory
        // on each connection it opens.
        hurlStack = new HurlStack()
        {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                // If building or applying the factory throws, the stack trace is printed and the
                // connection is still returned, so the request goes ahead with whatever settings
                // were applied.
                try
                {
                    ClientSSLSocketFactory sslSocketFactory = new ClientSSLSocketFactory(SaldoTopup.this);
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(sslSocketFactory.getHostnameVerifier());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return  httpsURLConnection;
            }
        };

        // In development mode the queue uses Volley's default stack, so hurlStack is used only
        // outside development mode.
        if(is_development_mode)
        {
            queue = Volley.newRequestQueue(this);
        }
        else
        {
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        // Views must be bound before setKlik attaches listeners and before the loads run, since
        // getHistory and getPaymentMethod show their spinners right away.
        setLayout();
        setKlik();

        // The three requests go out together and may answer in any order. min_topup can therefore
        // still be 0 when the user first taps the button.
        getMinTopup();
        getHistory();
        getPaymentMethod();
    }



    /**
     * Binds views by id. setExpanded(true) makes the two expandable lists size themselves to all
     * their rows.
     */
    public void setLayout(){

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);
        loading_balance = findViewById(R.id.loading_balance);
        loading_tarik = findViewById(R.id.loading_tarik);
        loading_bank = findViewById(R.id.loading_bank);
        tv_nama_bank = findViewById(R.id.tv_nama_bank);
        tv_account_number = findViewById(R.id.tv_account_number);
        tv_name_on_account = findViewById(R.id.tv_name_on_account);
        LL_bank_account = findViewById(R.id.LL_bank_account);
        lvmethode = findViewById(R.id.lvmethode);
        lvmethode.setExpanded(true);
        et_amount = findViewById(R.id.et_amount);
        btn_tarik = findViewById(R.id.btn_tarik);

        lv_withdraw = findViewById(R.id.lv_withdraw);
        lv_withdraw.setExpanded(true);

        btn_bank_add = findViewById(R.id.btn_bank_add);
        loading = new ProgressDialog(this);

        avi2 = findViewById(R.id.avi2);
        LLpilihmetode = findViewById(R.id.LL_pilih_metode);
        tvnamabankdanatasnama = findViewById(R.id.tv_nama_bank_dan_atas_nama);
        tvdesc = findViewById(R.id.tv_desc);
        ivnext = findViewById(R.id.iv_next);
        groupNa =findViewById(R.id.kelompok);
        tv_descPayemnet = findViewById(R.id.tv_descPayemnet);
        LLMidtrans = findViewById(R.id.llMidtrans);

        LL_pilih_metode_oto = findViewById(R.id.LL_pilih_metode_oto);

        ubahPembayaran = findViewById(R.id.ubahPembayaran);

        llManual = findViewById(R.id.ll_manual);

    }

    /**
     * Wires the choice flow. The ubahPembayaran link reopens both choices and hides btn_tarik.
     * Picking the LLMidtrans row or a list entry sets methodId and shows btn_tarik again.
     */
    public void setKlik(){

        ubahPembayaran.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // beginDelayedTransition animates the visibility changes made after it in this
                // handler.
                TransitionManager.beginDelayedTransition(groupNa);

                // Hiding btn_tarik forces a new pick before the next submit. methodId itself keeps
                // its previous value until that pick.
                LLMidtrans.setVisibility(View.VISIBLE);
                llManual.setVisibility(View.VISIBLE);
                ubahPembayaran.setVisibility(View.GONE);
                btn_tarik.setVisibility(View.GONE);
            }
        });

        LLMidtrans.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(groupNa);

                // Value 1 routes the submit handler to ViaMidtrans.
                methodId = 1;
                llManual.setVisibility(View.GONE);
                ubahPembayaran.setVisibility(View.VISIBLE);
                btn_tarik.setVisibility(View.VISIBLE);
            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_tarik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // Blank text, a non-numeric string or a value beyond int range throws
                    // NumberFormatException, which lands in the catch below. For example "10.000"
                    // and "10,000" both fail, while "10000" parses to 10000.
                    int number = Integer.parseInt(et_amount.getText().toString());
                    if(number > 0){
                        // methodId 0 means no method has been picked yet. 1 is the LLMidtrans row,
                        // which skips the min_topup check, and any other id goes through the
                        // minimum check to sendInvoice. A list entry whose id is 1 takes the
                        // LLMidtrans path too, because the list click copies the entry's id
                        // straight into methodId.
                        if (methodId == 0){
                            showAlert("Anda Terlebih Dahulu Harus Memilih Metode Pembayaran");
                        } else if(methodId == 1){
                            ViaMidtrans(number);
                        } else {
                            // min_topup stays 0 until getMinTopup answers, and stays 0 if
                            // that answer is empty. In either case any positive amount passes this
                            // check.
                            if(number >= min_topup){
                                sendInvoice(number);
                            } else {
                                // %,d groups digits using the default locale. With min_topup 10000
                                // and comma grouping, the message reads "Rp 10,000."
                                String minimum = String.format("%,d", min_topup);
                                showAlert("Minimum top up saldo adalah Rp "+minimum+".");
                            }
                        }
                    } else {
                        showAlert("Nilai Top Up harus lebih dari nol");
                    }
                } catch (Exception e){
                    // Every exception thrown inside the try ends here, so this message also
                    // appears if something after the parse throws.
                    showAlert("Nilai masukan harus bilangan bulat, tanpa titik atau koma.");
                }

            }
        });

        btn_bank_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SaldoTopup.this, BankAccountAdd.class);
                // REQ_BANK_ADD is the request code that the BankAccountAdd result comes back with.
                startActivityForResult(i,REQ_BANK_ADD);
            }
        });
        // Toggles the method list open or closed. It also swaps ivnext's icon to ic_arrow_right
        // when the list closes and to ic_nav_bottom when it opens.
        LLpilihmetode.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(groupNa);
                if(lvmethode.getVisibility()==View.VISIBLE)
                {
                    lvmethode.setVisibility(View.GONE);
                    ivnext.setVisibility(View.GONE);
                    ivnext.setImageResource(R.drawable.ic_arrow_right);
                    ivnext.setVisibility(View.VISIBLE);
                }else
                {
                    lvmethode.setVisibility(View.VISIBLE);
                    ivnext.setVisibility(View.GONE);
                    ivnext.setImageResource(R.drawable.ic_nav_bottom);
                    ivnext.setVisibility(View.VISIBLE);
                }
            }
        });

        lvmethode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransitionManager.beginDelayedTransition(groupNa);

                // position indexes listPayment, the same list the adapter was built on.
                PaymentMethod b = listPayment.get(position);
                listId = b.getPaymentMethodId();
                tvnamabankdanatasnama.setVisibility(View.GONE);
                // The description is shown twice: as raw text in tvdesc and as rendered HTML in
                // tv_descPayemnet.
                tvdesc.setText(b.getDescription());
                lvmethode.setVisibility(View.GONE);
                ivnext.setVisibility(View.GONE);
                ivnext.setImageResource(R.drawable.ic_arrow_right);
                tv_descPayemnet.setVisibility(View.VISIBLE);
                tv_descPayemnet.setText(Html.fromHtml(b.getDescription()));
                tvnamabankdanatasnama.setText(b.getPaymentName());
                tvnamabankdanatasnama.setVisibility(View.VISIBLE);
                ivnext.setVisibility(View.VISIBLE);
                // Copying the entry's id here is what enables submission. An id of 1 sends the
                // submit through ViaMidtrans, and any other id goes through the min_topup check.
                methodId = b.getPaymentMethodId();

                ubahPembayaran.setVisibility(View.VISIBLE);
                btn_tarik.setVisibility(View.VISIBLE);
                // Hiding LLMidtrans leaves the list choice as the only one shown until
                // ubahPembayaran is tapped.
                LLMidtrans.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the minimum top-up amount into min_topup. Network failure and empty or malformed
     * replies each show an error dialog.
     */
    public void getMinTopup(){
        Website web = new Website();
        // The hash from Website is appended as a query parameter, as in every request in this
        // class.
        String data_url = web.getNewDomain()+"/setting/find_setting/MIN_TOPUP"+"?hash="+web.getHash();

        JsonArrayRequest jsonArrayReq  = new JsonArrayRequest(data_url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray jsonArray) {

                // The spinner is hidden on both the success and the error path.
                loading_balance.setVisibility(View.GONE);

                try {
                    // If several objects come back, the last one's setting_value wins. A missing
                    // or non-numeric setting_value throws JSONException and shows the JSON error
                    // dialog.
                    for(int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        min_topup = jsonObject.getInt("setting_value");
                    }

                    // An empty array shows the JSON error and leaves min_topup unchanged.
                    if(jsonArray.length() <= 0) {
                        new SweetAlertDialog(SaldoTopup.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.tv_error))
                                .setContentText(getResources().getString(R.string.error_json))
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(SaldoTopup.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.tv_error))
                            .setContentText(getResources().getString(R.string.error_json))
                            .show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loading_balance.setVisibility(View.GONE);
                new SweetAlertDialog(SaldoTopup.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.no_internet_connection))
                        .setContentText("Gagal terhubung ke server")
                        .show();

            }
        }) ;
        // No retry policy is set here, so Volley's default timeout and retry count apply, unlike
        // the other three requests.
        queue.add(jsonArrayReq);
    }

    /**
     * Error dialog shared by the submit handler for all of its validation messages.
     */
    public void showAlert(String message){
        new SweetAlertDialog(SaldoTopup.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.tv_error))
                .setContentText(message)
                .show();
    }

    /**
     * Posts an invoice as form fields. On a success status it opens OpenMidtransActivity with the
     * new invoice id as orderId, then closes this screen.
     */
    void ViaMidtrans(final int amount){
        loading.setMessage("Mengirim Data");
        loading.show();
        // Not cancelable, so the screen stays blocked until a callback dismisses it.
        loading.setCancelable(false);

        Website web = new Website();
        String url = web.getNewDomain()+"/invoice/add"+"?hash="+web.getHash();
        Log.d("test", web.getNewDomain()+"/invoice/add");
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                loading.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    // Replies are wrapped in a prilude object carrying status, message and data.
                    // Here data is the new invoice id, read with getInt.
                    JSONObject jsonPrilude = res.getJSONObject("prilude");
                    String status = jsonPrilude.getString("status");
                    String message = jsonPrilude.getString("message");

                    if(status.equalsIgnoreCase("success")){
                        //dari sini lempar ke midtrans
                        Intent i = new Intent(SaldoTopup.this, OpenMidtransActivity.class);
                        i.putExtra("namaPembayaran", "Top Up M-Pay");
                        // harga re-parses the et_amount text, which is the same text the submit
                        // handler parsed into amount.
                        i.putExtra("harga", Integer.parseInt(et_amount.getText().toString()));
                        i.putExtra("orderId", jsonPrilude.getInt("data"));
                        i.putExtra("statusId", 1);
                        startActivityForResult(i, 22);
                        finish();
                    } else
                        Toast.makeText(SaldoTopup.this, message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // A reply that is not JSON, or that lacks a prilude key, lands here. It is
                    // only logged, and the user sees no message.
                    loading.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only dismisses the dialog and logs the error.
                loading.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("user_id", String.valueOf(user_id));
                params.put("amount", String.valueOf(amount));
                // The method id is always sent as 1 here, whatever methodId holds. sendInvoice
                // sends methodId instead.
                params.put("payment_method_id", String.valueOf(1));
                params.put("application_id", "4");
                params.put("payment_type", "2");
                params.put("intent_id", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        // 20-second timeout, one retry, default backoff multiplier of 1. Volley grows the timeout
        // by timeout times the multiplier, so the retry waits up to 40 s, about 60 s in all before
        // the error callback.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(myReq);
    }

    /**
     * Same post as ViaMidtrans, except that payment_method_id comes from methodId and success
     * opens TagihanTopUp with the invoice id as idNa.
     */
    void sendInvoice(final int amount){
        loading.setMessage("Mengirim Data");
        loading.show();
        loading.setCancelable(false);

        Website web = new Website();
        String url = web.getNewDomain()+"/invoice/add"+"?hash="+web.getHash();
        Log.d("test", web.getNewDomain()+"/invoice/add");
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                loading.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    JSONObject jsonPrilude = res.getJSONObject("prilude");
                    String status = jsonPrilude.getString("status");
                    String message = jsonPrilude.getString("message");

                    if(status.equalsIgnoreCase("success")){
                        tvnamabankdanatasnama.setVisibility(View.VISIBLE);
                        Intent i = new Intent(SaldoTopup.this, TagihanTopUp.class);
                        i.putExtra("idNa", jsonPrilude.getInt("data"));
                        startActivity(i);
                        finish();
                    } else
                        Toast.makeText(SaldoTopup.this, message, Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<String,String>();
                params.put("user_id", String.valueOf(user_id));
                params.put("amount", String.valueOf(amount));
                // Volley calls getParams when it builds the request body, so methodId is read at
                // that moment rather than when sendInvoice is called.
                params.put("payment_method_id", String.valueOf(methodId));
                params.put("application_id", "4");
                params.put("payment_type", "2");
                params.put("intent_id", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(myReq);
    }

    /**
     * Fetches the user's active invoices and builds a new InvoiceAdapter over listInvoice for
     * lv_withdraw.
     */
    public void getHistory(){
        loading_tarik.setVisibility(View.VISIBLE);
        // Clearing first stops repeated calls from duplicating rows, since the response appends to
        // this list.
        listInvoice.clear();
        Website web = new Website();
        String data_url = web.getNewDomain()+"/invoice/my_active_invoice/"+user_id+"?hash="+web.getHash();
        Log.d("test", web.getNewDomain()+"/invoice/my_active_invoice/"+user_id);
        JsonArrayRequest jsonArrayReq  = new JsonArrayRequest(data_url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray jsonArray) {

                try {
                    // Every key is required. One missing or mistyped field throws JSONException,
                    // and then the new adapter is not set.
                    for(int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        InvoiceModel invoice = new InvoiceModel();
                        invoice.setInvoiceId(jsonObject.getInt("invoice_id"));
                        invoice.setUserId(jsonObject.getInt("user_id"));
                        invoice.setFullName(jsonObject.getString("full_name"));
                        invoice.setDateCreated(jsonObject.getString("date_created"));
                        invoice.setDueDate(jsonObject.getString("due_date"));
                        invoice.setDescription(jsonObject.getString("description"));
                        invoice.setAmount(jsonObject.getInt("amount"));
                        invoice.setPaymentName(jsonObject.getString("payment_name"));
                        invoice.setPaymentDescription(jsonObject.getString("payment_description"));
                        invoice.setPaymentStatus(jsonObject.getString("payment_status"));
                        invoice.setPaymentStatusId(jsonObject.getInt("payment_status_id"));
                        invoice.setPaymentMethodId(jsonObject.getInt("payment_method_id"));
                        listInvoice.add(invoice);
                    }
                    adapter2 = new InvoiceAdapter(SaldoTopup.this, listInvoice);
                    lv_withdraw.setAdapter(adapter2);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SaldoTopup.this,"Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                }
                // The spinner is hidden after both a successful parse and a JSON failure.
                loading_tarik.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loading_tarik.setVisibility(View.GONE);
                Toast.makeText(SaldoTopup.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
            }
        });
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Clearing empties the queue's cache for every request, not just this URL. Together with
        // setShouldCache(false), it makes this reply come from the server.
        queue.getCache().clear();
        jsonArrayReq.setShouldCache(false);
        queue.add(jsonArrayReq);
    }

    /**
     * Posts with an empty form body. On a success status it fills listPayment from prilude.data
     * and attaches a new PaymentMethodeAdapter to lvmethode.
     */
    void getPaymentMethod(){
        avi2.setVisibility(View.VISIBLE);
        Website web = new Website();
        String url = web.getNewDomain()+"/payment_method/finds"+"?hash="+web.getHash();
        Log.d("test", web.getNewDomain()+"/payment_method/finds");

        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                avi2.setVisibility(View.GONE);
                try {
                    JSONObject res = new JSONObject(response);
                    JSONObject jsonPrilude = res.getJSONObject("prilude");
                    String status = jsonPrilude.getString("status");
                    String message = jsonPrilude.getString("message");
                    // data is read before status is checked. A reply without a data array
                    // therefore goes to the catch, and its message toast is not shown even when
                    // status is not success.
                    JSONArray data = jsonPrilude.getJSONArray("data");
                    if(status.equalsIgnoreCase("success")){
                        // tvnamabankdanatasnama is shown once the method list has loaded.
                        tvnamabankdanatasnama.setVisibility(View.VISIBLE);
                        for(int i = 0; i < data.length(); i++) {

                            JSONObject jsonObject = data.getJSONObject(i);

                            PaymentMethod payment = new PaymentMethod();
                            payment.setPaymentMethodId(jsonObject.getInt("payment_method_id"));
                            payment.setPaymentName(jsonObject.getString("payment_name"));
                            payment.setDescription(jsonObject.getString("description"));
                            payment.setPaymentIcon(jsonObject.getString("payment_icon"));

                            // Entries are appended without clearing listPayment first, so the method
                            // is meant to run once per screen. Item click positions index into
                            // listPayment, so the adapter must be built on this same list.
                            listPayment.add(payment);
                        }
                        adapter = new PaymentMethodeAdapter(SaldoTopup.this, listPayment);
                        lvmethode.setAdapter(adapter);
                    } else
                        Toast.makeText(SaldoTopup.this, message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    avi2.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only hides the spinner, and lvmethode stays without entries.
                avi2.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        // Same 20-second timeout and single retry as the invoice posts.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(myReq);
    }


}
