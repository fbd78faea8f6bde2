/*
 * Lists the stored user's active invoices and opens Invoice for the tapped row. onCreate builds
 * hurlStack first, then the queue, then loads the user from DBUser. It binds views and listeners
 * before calling getHistory, which needs the user id and the list view. getHistory fetches a JSON
 * array, turns each element into an InvoiceModel in listWithdraw and sets a new InvoiceAdapter
 * over that list. That way the click handler's position indexes the same list.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.obdeza.driver.adapter.InvoiceAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.InvoiceModel;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifikasi extends Activity {

    private Toolbar toolbar;
    private ExpandableHeightListView lv_invoice;

    private InvoiceAdapter adapter2;
    private boolean is_development_mode;
    private RequestQueue queue;
    private HurlStack hurlStack;
    private List<InvoiceModel> listInvoice  = new ArrayList<InvoiceModel>();
    /**
     * Backing rows for the adapter: emptied at the start of every getHistory and refilled only
     * from a response.
     */
    private List<InvoiceModel> listWithdraw  = new ArrayList<InvoiceModel>();
    private DBUser dbUser;
    private User user;
    /**
     * Made visible when a fetch starts and hidden by either listener.
     */
    private AVLoadingIndicatorView loading_notifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);
        is_development_mode = ((MyApplication)getApplication()).getIsDevelopmentMode();
        // Applies ClientSSLSocketFactory's socket factory and hostname verifier to each
        // connection; if that throws, the trace is printed and the connection keeps its defaults.
        // The cast means only https URLs can use it.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                try {
                    ClientSSLSocketFactory cssf = new ClientSSLSocketFactory(Notifikasi.this);
                    httpsURLConnection.setSSLSocketFactory(cssf.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(cssf.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }

        } ;
        // Development mode uses Volley's default stack; otherwise requests go through hurlStack,
        // which is already built by this point.
        if(is_development_mode){
            queue = Volley.newRequestQueue(Notifikasi.this);
        }else{
            queue = Volley.newRequestQueue(Notifikasi.this , hurlStack);
        }

        dbUser = new DBUser(Notifikasi.this);
        // The found user supplies the id in getHistory's URL, so getHistory requires a stored user
        // here.
        user = dbUser.findUser();
        setLayout();
        setKlik();

        getHistory();
    }

    public void setLayout(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        lv_invoice = (ExpandableHeightListView)findViewById(R.id.lv_invoice);
        // Expanded mode makes the list measure every row instead of scrolling within a fixed
        // height.
        lv_invoice.setExpanded(true);

        loading_notifikasi = (AVLoadingIndicatorView)findViewById(R.id.loading_notifikasi);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_invoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                // the adapter shows listWithdraw
                InvoiceModel invoice = listWithdraw.get(i);

                // The position i comes from the adapter built over listWithdraw, so it indexes the
                // row that was tapped.
                Intent invoiceIntent = new Intent(Notifikasi.this, Invoice.class) ;
                invoiceIntent.putExtra("invoice_id", invoice.getInvoiceId());
                invoiceIntent.putExtra("amount",invoice.getAmount()) ;
                // The payment method is always sent as 1 here, whatever the invoice's own
                // payment_method_id is.
                invoiceIntent.putExtra("payment_method_id", 1) ;
                startActivity(invoiceIntent);
            }
        });
    }

    public void getHistory(){
        loading_notifikasi.setVisibility(View.VISIBLE);
        // Clearing first keeps a repeated call from appending the same invoices twice.
        listWithdraw.clear();

        Website web = new Website();
        // The user's id is part of the path, and the hash comes from Website as a query parameter.
        String url = web.getNewDomain()+"/invoice/my_active_invoice/"+user.getUserId()+"?hash="+web.getHash();
        Log.d("test",url);

        //membuat request JSON
        JsonArrayRequest jArr = new JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Hidden on success before parsing, so the spinner disappears even when parsing
                // fails.
                loading_notifikasi.setVisibility(View.GONE);
                try {
                    // Parsing json
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        InvoiceModel invoice = new InvoiceModel();
                        invoice.setInvoiceId(obj.getInt("invoice_id"));
                        invoice.setUserId(obj.getInt("user_id"));
                        invoice.setFullName(obj.getString("full_name"));
                        invoice.setDateCreated(obj.getString("date_created"));
                        invoice.setDueDate(obj.getString("due_date"));
                        invoice.setDescription(obj.getString("description"));
                        invoice.setAmount(obj.getInt("amount"));
                        invoice.setPaymentName(obj.getString("payment_name"));
                        invoice.setPaymentDescription(obj.getString("payment_description"));
                        invoice.setPaymentStatus(obj.getString("payment_status"));
                        invoice.setPaymentStatusId(obj.getInt("payment_status_id"));
                        invoice.setPaymentMethodId(obj.getInt("payment_method_id")); // the adapter's pay button routes by it

                        listWithdraw.add(invoice);
                    }

                    // A new adapter is made on each successful load rather than notifying the old
                    // one.
                    adapter2 = new InvoiceAdapter(Notifikasi.this, listWithdraw);
                    lv_invoice.setAdapter(adapter2);

                } catch (JSONException eb) {
                    eb.printStackTrace();
                    Toast.makeText(Notifikasi.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                }

                loading_notifikasi.setVisibility(View.GONE);

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports timeouts, failed connections and HTTP errors here, so each shows
                // the same toast.
                loading_notifikasi.setVisibility(View.GONE);
                Toast.makeText(Notifikasi.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();

            }
        });

        // mengeset waktu maksimal request Volley
        jArr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Clearing the cache and turning caching off for this request make every getHistory fetch
        // fresh data from the server. This runs after the request gets a 20000 ms timeout per
        // attempt with Volley's default retry count and backoff.
        queue.getCache().clear();
        jArr.setShouldCache(false);
        queue.add(jArr);
    }
}
