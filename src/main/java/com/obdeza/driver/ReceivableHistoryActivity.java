/*
 * Shows the payment entries of one receivable, split into unpaid bills and paid history, from one
 * POST keyed by the receivable id in the launching intent. onCreate reads the receivableId and
 * namaCicilan extras, the stored user and the development flag, builds the Volley queue and one
 * adapter per list, then calls setLayout, setKlik and getData. getData clears both lists and
 * placeholders. Its callback sorts each entry by is_paid into listModel or listModel2, and shows
 * an empty-state layout for a side with no entries. Tapping an unpaid row opens
 * ReceivablePayDetail for a result, and an OK result reloads the data.
 */
package com.obdeza.driver;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.appbar.AppBarLayout;
import com.obdeza.driver.adapter.CicilanBulanIniAdapter;
import com.obdeza.driver.adapter.RiwayatCicilanAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.RiwayatCicilanModel;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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
import org.json.JSONObject;

public class ReceivableHistoryActivity extends AppCompatActivity {

    private boolean is_development_mode = false;
    private RequestQueue queue;
    private DBUser dbUser;
    private User userModel;
    private ViewGroup kelompok;
    /**
     * Set from the receivableId extra in onCreate, falling back to 0 when the extra is absent, and
     * sent as the receivable_id form field.
     */
    private int receivable_id = 0;
    private AppBarLayout bar;
    private Toolbar toolbar;
    private ExpandableHeightListView lvCicilan, lvTagihan;
    /**
     * Overwritten in onCreate by the namaCicilan extra. When that extra is missing it becomes
     * null, and string concatenation then puts the text null in the header.
     */
    private String namaCicilan = "";
    private TextView tvNamaRiwayat;
    private RefreshLayout swipeRefresh;
    private ImageView ivBack;
    /**
     * listModel holds paid entries shown by lvCicilan through adapter, and listModel2 holds unpaid
     * ones shown by lvTagihan through adapterIni. The click handlers index these lists by row
     * position.
     */
    private List<RiwayatCicilanModel> listModel = new ArrayList<>(), listModel2 = new ArrayList<>();
    private RiwayatCicilanAdapter adapter;
    private CicilanBulanIniAdapter adapterIni;
    /**
     * llError is the empty state for paid history and llError2 the one for unpaid bills; getData
     * hides both before each request.
     */
    private LinearLayout llError, llError2;
    private AVLoadingIndicatorView av1, avi1;
    private HurlStack hurlStack;
    private LinearLayout llTagihanBulanIni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riwayat_cicilan);
        Intent i = getIntent();
        receivable_id = i.getIntExtra("receivableId", 0);
        namaCicilan = i.getStringExtra("namaCicilan");
        dbUser = new DBUser(ReceivableHistoryActivity.this);
        userModel = dbUser.findUser();
        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        // Outside development mode, every connection goes through this stack. The URL must be
        // https or the cast throws ClassCastException, and each connection gets the socket factory
        // and hostname verifier from a new ClientSSLSocketFactory.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(ReceivableHistoryActivity.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }

        };
        // The stackless queue uses Volley's default HTTP stack, so in development mode
        // ClientSSLSocketFactory is never involved.
        if(is_development_mode) {
            queue = Volley.newRequestQueue(ReceivableHistoryActivity.this);
        }
        else {
            queue = Volley.newRequestQueue(ReceivableHistoryActivity.this, hurlStack);
        }
        // Each adapter wraps its list for the activity's lifetime. getData refills these same list
        // objects rather than replacing them, so the adapters keep seeing current data.
        adapter = new RiwayatCicilanAdapter(ReceivableHistoryActivity.this, listModel);
        adapter.notifyDataSetChanged();
        adapterIni = new CicilanBulanIniAdapter(ReceivableHistoryActivity.this, listModel2);
        adapterIni.notifyDataSetChanged();
        // setLayout must come before setKlik and getData, which both use the view fields it
        // assigns.
        setLayout();
        setKlik();
        getData();
    }

    void setLayout(){
        llError = findViewById(R.id.llError);
        llError2 = findViewById(R.id.llError2);
        lvCicilan = findViewById(R.id.lvCicilan);
        av1 = findViewById(R.id.av1);
        tvNamaRiwayat = findViewById(R.id.tvNamaRiwayat);
        lvTagihan = findViewById(R.id.lvTagihan);
        avi1 = findViewById(R.id.avi1);
        llTagihanBulanIni = findViewById(R.id.llTagihanBulanIni);

        bar = findViewById(R.id.bar);
        toolbar = findViewById(R.id.toolbar);
        kelompok = findViewById(R.id.kelompok);
        ivBack = findViewById(R.id.ivBack);

        // setExpanded makes each list view take the full height of its rows, so both lists show
        // completely inside the page.
        lvCicilan.setExpanded(true);
        lvTagihan.setExpanded(true);

        swipeRefresh = findViewById(R.id.refreshLayout);

        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);
        // Set once here, so the header keeps the name passed at launch; getData never updates it.
        tvNamaRiwayat.setText("Riwayat Cicilan : " + namaCicilan);
    }

    void setKlik(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // An unpaid row opens the detail screen with request code 1, the code onActivityResult
        // checks, so returning with RESULT_OK refreshes both lists.
        lvTagihan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RiwayatCicilanModel model = listModel2.get(position);
                Intent i = new Intent(ReceivableHistoryActivity.this, ReceivablePayDetail.class);
                i.putExtra("receivablePaymentId", model.getReceivablePaymentId());
                startActivityForResult(i, 1);
            }
        });

        // A paid row is opened with startActivity, so returning from its detail screen never
        // triggers a reload.
        lvCicilan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RiwayatCicilanModel model = listModel.get(position);
                Intent i = new Intent(ReceivableHistoryActivity.this, ReceivablePayDetail.class);
                i.putExtra("receivablePaymentId", model.getReceivablePaymentId());
                startActivity(i);
            }
        });

        // The header closes after two seconds regardless of the request; the spinners from getData
        // stay until the answer or error arrives.
        swipeRefresh.setOnRefreshListener(refreshlayout -> {
            getData();
            refreshlayout.finishRefresh(2000);
        });
    }

    /**
     * Shows both spinners, empties both lists and hides both placeholders, then queues a
     * form-encoded POST for receivable_id. The answer is handled later on the main thread, and
     * each call sends a separate request.
     */
    void getData(){
        av1.show();
        avi1.show();
        listModel.clear();
        listModel2.clear();
        adapter.notifyDataSetChanged(); // the lists shown are emptied: tell them before the next layout
        adapterIni.notifyDataSetChanged();
        llError.setVisibility(View.GONE);
        llError2.setVisibility(View.GONE);
        Website website = new Website();
        final String url =
                website.getNewDomain() + "/receivable/find_list_riwayat?hash=" + website.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(String response) {
                        // Called before any visibility change so the spinners, placeholders and
                        // new rows animate within kelompok.
                        TransitionManager.beginDelayedTransition(kelompok);
                        Log.d("test", response);
                        av1.smoothToHide();
                        avi1.smoothToHide();
                        try {
                            // The expected shape is an object holding a prilude object with
                            // status, message and, on success, a data array. Bad JSON or a missing
                            // key throws and jumps to the catch branch.
                            JSONObject object = new JSONObject(response)
                                    .getJSONObject("prilude");
                            String status = object.getString("status");
                            // The value is unused, but getString still throws when message is
                            // absent.
                            object.getString("message");
                            if (status.equalsIgnoreCase("success")) {
                                listModel.clear(); // an earlier refresh's answer may have filled them
                                listModel2.clear();
                                JSONArray array = object.getJSONArray("data");
                                // paidCount counts paid entries and unpaidCount unpaid ones. They
                                // are counts, not amounts, and only decide which empty placeholder
                                // shows.
                                int paidCount = 0, unpaidCount = 0;
                                // Every listed key must be present in each entry, or getInt or
                                // getString throws and the remaining entries are abandoned for the
                                // catch branch.
                                for (int i = 0; i < array.length(); i++) {
                                    RiwayatCicilanModel model = new RiwayatCicilanModel();
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    model.setAmount(jsonObject.getInt("amount"));
                                    model.setIsPaid(jsonObject.getInt("is_paid"));
                                    model.setReceivableId(jsonObject.getInt("receivable_id"));
                                    model.setReceivablePaymentId(jsonObject.getInt("receivable_payment_id"));
                                    model.setPaymentDate(jsonObject.getString("payment_date"));
                                    model.setDueDate(jsonObject.getString("due_date"));
                                    model.setProofOfPayment(jsonObject.getString("proof_of_payment"));
                                    // Only an is_paid of exactly 0 counts as unpaid, and any other
                                    // integer counts as paid. For example, is_paid values 1, 0, 1
                                    // put two entries in listModel and one in listModel2, so
                                    // neither placeholder shows.
                                    if(jsonObject.getInt("is_paid") == 0){
                                        // belum dibayar, masuk listview bawah
                                        unpaidCount++;

                                        listModel2.add(model);
                                    }
                                    else{
                                        // sudah dibayar, masuk history
                                        paidCount++;
                                        listModel.add(model);
                                    }

                                }
                                // Each placeholder appears only when its side received no entries;
                                // for example, an answer holding only unpaid entries shows llError
                                // alone.
                                if(paidCount == 0){
                                    llError.setVisibility(View.VISIBLE);
                                }
                                if(unpaidCount == 0){
                                    llError2.setVisibility(View.VISIBLE);
                                }
                                // Attached only after a successful answer; on a refresh the same
                                // adapters are set again over the refilled lists.
                                lvCicilan.setAdapter(adapter);
                                lvTagihan.setAdapter(adapterIni);
                            } else {
                                // For a status other than success, in any case, only the
                                // paid-history placeholder appears, and the empty unpaid list gets
                                // no placeholder.
                                llError.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // The toast is the only feedback here; the placeholders stay hidden as
                            // getData left them.
                            Toast.makeText(ReceivableHistoryActivity.this, "Ada kesalahan dalam mengambil data, " +
                                    "mohon coba lagi", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Runs on an HTTP error or after the retry policy gives up, and hides the spinners
                // because onResponse never ran.
                Toast.makeText(ReceivableHistoryActivity.this, "Ada kesalahan dalam mengambil data, " +
                        "mohon coba lagi", Toast.LENGTH_LONG).show();
                av1.smoothToHide();
                avi1.smoothToHide();
                e.printStackTrace();
            }
        }) {
            // Volley calls this when it builds the POST body; the id is sent as text, 0 when the
            // launching intent had no extra.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("receivable_id", "" + receivable_id);
                return params;
            }

            // Returns a new map holding only the form content type, matching how getParams is
            // encoded.
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // The timeout is 20 seconds with one retry. With multiplier 1.0 the retry waits 40
        // seconds, about 60 seconds in all before onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));
        queue.add(stringRequest);
    }

    /**
     * Reloads only for request code 1, the code used for unpaid rows, and only with RESULT_OK; any
     * other return, such as a cancel, leaves the lists as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && resultCode == RESULT_OK){
            getData();
        }
    }
}
