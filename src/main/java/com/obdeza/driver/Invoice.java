/*
 * Shows a payment invoice, either creating it first or loading an existing one. When the intent
 * carries no invoice_id, sendInvoice posts the user id, a description string from resources, the
 * amount and the payment method id, and the numeric reply becomes the invoice id that getInvoice
 * then fetches; otherwise getInvoice runs at once with the given id. getInvoice fills the text
 * views from the returned JSON array and hides the upload button for two status ids. The
 * invoice_id field is shared with the upload button, which passes it on to UploadTransfer. Each
 * request goes through a new Volley queue on the default stack.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.InvoiceModel;
import com.obdeza.driver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Invoice extends Activity{
    /**
     * amount and payment_method_id come from the intent and are sent only when a new invoice is
     * created; invoice_id is either passed in or set from the create reply.
     */
    private int amount, payment_method_id, invoice_id;
    private ProgressDialog loading;
    private TextView tv_fullname,tv_price,tv_total_price,
            tv_datecreated, tv_duedate, tv_description,
            tv_payment_name, tv_payment_description, tv_payment_status, tv_no_invoice;
    private ImageView iv_payment_icon;
    private Button btn_upload_transfer;
    private String description;
    private DBUser dbUser;
    private User user;
    private Toolbar toolbar;
    private AVLoadingIndicatorView av_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        Intent intent = getIntent();
        amount = intent.getIntExtra("amount", 0);
        payment_method_id = intent.getIntExtra("payment_method_id", 0);

        dbUser = new DBUser(this);
        user = dbUser.findUser();

        // Read from resources, so the description sent with a new invoice follows the device's
        // language.
        description = getResources().getString(R.string.deskripsi_tagihan_topup);

        setLayout();

        // Read after setLayout because both branches below show the loading dialog created there;
        // 0, the default for a missing extra, means no invoice exists yet.
        invoice_id = intent.getIntExtra("invoice_id", 0);
        if(invoice_id == 0) {
            sendInvoice();
        } else{
            getInvoice(invoice_id);
        }

        setKlik();
    }

    public void setLayout(){
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        loading = new ProgressDialog(Invoice.this);
        tv_fullname = findViewById(R.id.tv_fullname);
        tv_no_invoice = findViewById(R.id.tv_invoice_id);
        tv_datecreated =findViewById(R.id.tv_datecreated);
        tv_duedate = findViewById(R.id.tv_duedate);
        tv_description =findViewById(R.id.tv_description);
        tv_price = findViewById(R.id.tv_price);
        tv_total_price = findViewById(R.id.tv_total_price);
        tv_payment_name = findViewById(R.id.tv_payment_name);
        tv_payment_description = findViewById(R.id.tv_payment_description);
        tv_payment_status = findViewById(R.id.tv_payment_status);
        iv_payment_icon = findViewById(R.id.iv_payment_icon);
        av_loading = findViewById(R.id.loading);
        btn_upload_transfer = findViewById(R.id.btn_upload_transfer);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_upload_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Invoice.this, UploadTransfer.class);
                // Passes the current field value: the id from the intent, or the one parsed from
                // sendInvoice's reply; until that reply arrives it is 0.
                in.putExtra("invoice_id", invoice_id);
                startActivity(in);
            }
        });
    }

    /**
     * Creates an invoice and expects the reply body to be only the new id as a decimal number, for
     * example 57, which is parsed, stored in the field and handed to getInvoice.
     */
    public void sendInvoice() {

        loading.setMessage(getResources().getString(R.string.mengirim_tagihan));
        loading.show();

        // Made non-cancelable so the dialog stays up until one of the listeners dismisses it.
        loading.setCancelable(false);

        Website web = new Website();

        String url = web.getNewDomain();
        RequestQueue queue = Volley.newRequestQueue(this);

        url += "/invoice/add?hash="+web.getHash();
        Log.d("test", url);
        StringRequest VolleyRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading.dismiss();
                        String msg_error = "";
                        boolean is_error = false;

                        // the server answers "0" when the invoice could not be created
                        if(response.equalsIgnoreCase("0")){
                            is_error = true;
                            msg_error = getResources().getString(R.string.error_gagal_membuat_invoice);
                        }

                        if(is_error){
                            new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.error_text))
                                    .setContentText(msg_error)
                                    .show();
                        } else{


                            // A reply other than 0 that is not a plain integer, for example an
                            // HTML page, makes parseInt throw and shows the error dialog instead
                            // of fetching.
                            try {
                                invoice_id=Integer.parseInt(response);
                                getInvoice(invoice_id);
                            } catch(Exception e){
                                new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getResources().getString(R.string.error_text))
                                        .setContentText(msg_error)
                                        .show();
                            }


                        }


                        Log.d("test", response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network or HTTP error the dialog is dismissed without any message,
                        // and no invoice is loaded.
                        loading.dismiss();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // All values are sent as form fields; amount and payment method are 0 when the
                // intent lacked them.
                params.put("user_id", String.valueOf(user.getUserId()));
                params.put("description", description);
                params.put("amount", String.valueOf(amount));
                params.put("payment_method_id", String.valueOf(payment_method_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // 20 000 ms timeout and one retry; with backoff multiplier 1, Volley's DefaultRetryPolicy
        // gives the retry 40 000 ms.
        VolleyRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1));
        queue.add(VolleyRequest);
    }

    /**
     * Fetches one invoice by the id in the URL path with a GET JsonArrayRequest; the reply must be
     * a JSON array, and any other shape reaches the error listener as a parse error.
     */
    public void getInvoice(final int invoice_id){
        loading.setMessage("Mengambil data tagihan...");
        loading.show();

        loading.setCancelable(false);

        Website web = new Website();

        String url = web.getNewDomain();

        url += "/invoice/find_by_id/"+invoice_id+"?hash="+web.getHash();
        Log.d("test-url", url);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        loading.dismiss();
                        av_loading.setVisibility(View.GONE);

                        try {
                            InvoiceModel p= new InvoiceModel();

                            // Every element writes into the same model, so with several elements
                            // only the last one's fields are shown.
                            for(int i = 0; i < response.length(); i++){
                                JSONObject jpesanan=response.getJSONObject(i);

                                p.setInvoiceId(jpesanan.getInt("invoice_id"));
                                p.setUserId(jpesanan.getInt("user_id"));
                                p.setDateCreated(jpesanan.getString("date_created"));
                                p.setDueDate(jpesanan.getString("due_date"));
                                p.setDescription(jpesanan.getString("description"));
                                p.setAmount(jpesanan.getInt("amount"));
                                p.setPaymentName(jpesanan.getString("payment_name"));
                                p.setPaymentDescription(jpesanan.getString("payment_description"));
                                p.setPaymentStatus(jpesanan.getString("payment_status"));
                                p.setPaymentStatusId(jpesanan.getInt("payment_status_id"));
                            }

                            // An empty array means nothing came back for the id and is shown as an
                            // error; the loop above then set nothing.
                            if(response.length() == 0){
                                new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getResources().getString(R.string.error_text))
                                        .setContentText(getResources().getString(R.string.error_invoice_gagal_diambil))
                                        .show();
                            } else{
                                tv_no_invoice.setText("INVOICE #" + p.getInvoiceId());

                                tv_datecreated.setText(p.getDateCreated());

                                tv_duedate.setText(p.getDueDate());

                                // The description is rendered as HTML, so tags in the stored text
                                // become formatting.
                                tv_description.setText(Html.fromHtml(p.getDescription()));

                                // %,d groups digits by the default locale, so 150000 shows as Rp
                                // 150,000 in an English locale, while the total line below shows
                                // the raw Rp 150000.
                                String amount_format = String.format("%,d", p.getAmount());
                                tv_price.setText("Rp " + amount_format);

                                tv_total_price.setText("Rp " + p.getAmount());

                                tv_payment_name.setText(p.getPaymentName());

                                tv_payment_description.setText(p.getPaymentDescription());

                                tv_payment_status.setText(p.getPaymentStatus());

                                Website web = new Website();
                                // Only status ids 3 and 4 hide the upload button; any other id
                                // leaves it visible.
                                if(p.getPaymentStatusId() == 3 || p.getPaymentStatusId() == 4){
                                    btn_upload_transfer.setVisibility(View.GONE);
                                }
                            }
                        } catch(JSONException e){
                            // A missing or mistyped key in any element aborts before a view is
                            // touched, so the screen keeps its previous text.
                            e.printStackTrace();
                            new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.error_text))
                                    .setContentText(getResources().getString(R.string.error_failed_json))
                                    .show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network, HTTP and JSON-shape errors all end here and show the same
                        // connection message.
                        loading.dismiss();
                        new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.error_text))
                                .setContentText(getResources().getString(R.string.error_koneksi_internet))
                                .show();
                    }
                });

        // A new queue is created for this fetch on Volley's default HTTP stack, without the
        // ClientSSLSocketFactory setup the inbox screens apply outside development mode.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsArrayRequest);
    }
}
