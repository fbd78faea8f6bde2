/*
 * Shows the user's outstanding installment bills in two lists, with a grand total shown in two
 * places, all from one POST request. onCreate reads the stored user and the development flag,
 * builds a Volley queue, creates the adapters, then calls setLayout, setKlik and getData in that
 * order. getData empties the shared lists and posts the user id. Its callback refills both lists
 * from the JSON answer and sums what is left unpaid. Tapping a row in lvCicilanSaya opens
 * ReceivableHistoryActivity for that receivable.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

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
import com.obdeza.driver.adapter.CicilanAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.CicilanModel;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivableActivity extends AppCompatActivity {

    private AppBarLayout bar;
    private TextView tvTotal, tvLihat, tvTotalH;
    private AVLoadingIndicatorView loadingT, loadingTH;
    private Toolbar toolbar;
    private ExpandableHeightListView lvTagihan, lvCicilanSaya;
    private CardView ivCardCicilan, ivCardCicilanSaya;
    private RequestQueue queue;
    private DecimalFormat decimalFormat;
    /**
     * getData fills both lists with the same model objects in the same order. Both adapters are
     * built over listCicilan, and the row-click handler reads listCicilan2, so a given position in
     * either list refers to the same receivable.
     */
    private List<CicilanModel> listCicilan = new ArrayList<>(),
            listCicilan2 = new ArrayList<>();
    private CicilanAdapter adapter, adapter2;
    private User userModel;
    private DBUser dbUser;
    private ViewGroup kelompok;
    /**
     * Only onCreate sets this, from MyApplication, and it decides which HTTP stack the request
     * queue is built with.
     */
    private boolean is_development_mode = false;
    private RefreshLayout swipeRefresh;
    private ImageView ivBack;
    private HurlStack hurlStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable);
        dbUser = new DBUser(this);
        userModel = dbUser.findUser();
        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        // Outside development mode, every connection this queue opens goes through this stack. It
        // casts the connection to HttpsURLConnection, so the URL must be https or the cast throws
        // ClassCastException, and then installs the socket factory and hostname verifier from a
        // new ClientSSLSocketFactory.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(ReceivableActivity.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }

        };
        // Volley.newRequestQueue without a stack uses Volley's own default HTTP stack, so in
        // development mode ClientSSLSocketFactory is never involved.
        if(is_development_mode) {
            queue = Volley.newRequestQueue(ReceivableActivity.this);
        }
        else {
            queue = Volley.newRequestQueue(ReceivableActivity.this, hurlStack);
        }

        // Groups whole numbers by thousands using the default locale's separator, so 1100000
        // prints as 1,100,000 in an English locale; no decimals are shown.
        decimalFormat = new DecimalFormat("#,###,###");
        // The third constructor argument, 1 here and 0 for adapter2, is the only difference
        // between the two adapters. Notifying before either adapter is attached to a list view
        // changes nothing visible.
        adapter = new CicilanAdapter(ReceivableActivity.this, listCicilan, 1);
        adapter.notifyDataSetChanged();
        adapter2 = new CicilanAdapter(ReceivableActivity.this, listCicilan, 0);
        adapter2.notifyDataSetChanged();

        // setLayout must run first, because setKlik and getData dereference the view fields it
        // assigns and would throw NullPointerException on null.
        setLayout();
        setKlik();
        getData();
    }

    void setLayout(){
        bar = findViewById(R.id.bar);
        tvTotal = findViewById(R.id.tvTotal);
        tvLihat = findViewById(R.id.tvLihat);
        toolbar = findViewById(R.id.toolbar);
        tvTotalH = findViewById(R.id.tvTotalH);
        loadingT = findViewById(R.id.loadingT);
        loadingTH = findViewById(R.id.loadingTH);

        lvTagihan = findViewById(R.id.lvTagihan);
        lvCicilanSaya = findViewById(R.id.lvCicilanSaya);
        ivCardCicilan = findViewById(R.id.ivCardCicilan);
        ivCardCicilanSaya = findViewById(R.id.ivCardCicilanSaya);
        kelompok = findViewById(R.id.kelompok);
        ivBack = findViewById(R.id.ivBack);

        lvCicilanSaya.setExpanded(true);
        lvTagihan.setExpanded(true);

        swipeRefresh = findViewById(R.id.refreshLayout);

        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);

    }

    void setKlik(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the bill card between VISIBLE and GONE. Calling beginDelayedTransition on
        // kelompok just before the change animates the resulting layout change, an API that needs
        // KitKat (API 19).
        tvLihat.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(kelompok);
                if(ivCardCicilan.getVisibility() == View.VISIBLE){
                    ivCardCicilan.setVisibility(View.GONE);
                }
                else{
                    ivCardCicilan.setVisibility(View.VISIBLE);
                }

            }
        });
        lvCicilanSaya.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listCicilan2 has the same order as the rows of lvCicilanSaya, so position picks
                // the tapped receivable. Its id and type travel as the receivableId and
                // namaCicilan extras that ReceivableHistoryActivity reads.
                CicilanModel model = listCicilan2.get(position);
                Intent intent = new Intent(ReceivableActivity.this,
                        ReceivableHistoryActivity.class);
                intent.putExtra("receivableId", model.getReceivableId());
                intent.putExtra("namaCicilan", model.getType());
                startActivity(intent);
            }
        });

        // finishRefresh(2000) closes the pull-to-refresh header after two seconds whatever the
        // request's state; the spinners started by getData stay until the response or error
        // arrives.
        swipeRefresh.setOnRefreshListener(refreshlayout -> {
            getData();
            refreshlayout.finishRefresh(2000);
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows both spinners, empties the lists and queues a form-encoded POST carrying the stored
     * user's id; Volley delivers the outcome later on the main thread. Each call sends a new
     * request, so repeated refreshes can have several in flight at once.
     */
    void getData(){
        loadingT.show();
        loadingTH.show();
        listCicilan.clear();
        listCicilan2.clear();
        adapter.notifyDataSetChanged(); // the lists shown are emptied: tell them before the next layout
        adapter2.notifyDataSetChanged();
        Website website = new Website();
        // The hash from Website goes in the query string, while user_id goes in the POST body
        // built by getParams.
        final String url =
                website.getNewDomain() + "/receivable/find_tagihan?hash=" + website.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(String response) {
                        TransitionManager.beginDelayedTransition(kelompok);
                        Log.d("test", response);
                        loadingT.setVisibility(View.GONE);
                        loadingTH.setVisibility(View.GONE);
                        try {
                            // The expected shape is an object holding a prilude object with
                            // status, message and, on success, a data array. Malformed JSON or a
                            // missing key throws JSONException and lands in the catch branch.
                            JSONObject object = new JSONObject(response)
                                    .getJSONObject("prilude");
                            String status = object.getString("status");
                            // The value is unused, but getString still throws when message is
                            // absent, which sends the answer to the catch branch.
                            object.getString("message");
                            // Any status other than success, in any letter case, is treated as
                            // having no bills.
                            if (status.equalsIgnoreCase("success")) {
                                JSONArray array = object.getJSONArray("data");
                                // grand_total sums total_installment minus paid over all rows, and
                                // nono is the 1-based row number stored in each model. For
                                // example, rows (1000000 total, 400000 paid) and (500000, 0) give
                                // 600000 + 500000 = 1100000, shown as Rp 1,100,000.
                                int grand_total = 0, nono = 1;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    CicilanModel model = new CicilanModel();
                                    model.setInstallment(jsonObject.getInt("total_installment"));
                                    model.setReceivableId(jsonObject.getInt("receivable_id"));
                                    model.setTotalInstallment(jsonObject.getInt("total_installment"));
                                    model.setPaid(jsonObject.getInt("paid"));
                                    model.setType(jsonObject.getString("type"));
                                    model.setNoNa(nono);
                                    // Both lists receive the same object, so a change to a model
                                    // made through one list shows in the other.
                                    listCicilan.add(model);
                                    listCicilan2.add(model);
                                    grand_total = grand_total +
                                            (jsonObject.getInt("total_installment") -
                                            jsonObject.getInt("paid"));
                                    nono++;
                                }
                                // The adapters are attached to the list views only here. On a
                                // refresh, setAdapter rebinds the same adapters over the refilled
                                // lists.
                                lvTagihan.setAdapter(adapter);
                                lvCicilanSaya.setAdapter(adapter2);

                                tvTotal.setText("Rp " + decimalFormat.format(grand_total));
                                tvTotalH.setText("Rp " + decimalFormat.format(grand_total));
                            } else {
                                tvTotal.setText("Rp 0");
                                tvTotalH.setText("Rp 0");
                                Toast.makeText(ReceivableActivity.this,
                                        "Anda tidak mempunyai tagihan", Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            // The spinners were already hidden before parsing, so this branch only
                            // zeroes the totals and shows the retry message.
                            tvTotal.setText("Rp 0");
                            tvTotalH.setText("Rp 0");
                            Toast.makeText(ReceivableActivity.this, "Ada kesalahan dalam mengambil data, " +
                                    "mohon coba lagi", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Runs on an HTTP error or once the retry policy gives up. onResponse never ran,
                // so the spinners are hidden here as well.
                tvTotal.setText("Rp 0");
                tvTotalH.setText("Rp 0");
                Toast.makeText(ReceivableActivity.this, "Ada kesalahan dalam mengambil data, " +
                        "mohon coba lagi", Toast.LENGTH_LONG).show();
                loadingT.setVisibility(View.GONE);
                loadingTH.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }) {
            // Volley calls this when it builds the POST body, so userModel must be non-null by
            // then; the id is sent as the user_id form field.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + userModel.getUserId());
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
        // The timeout is 20 seconds, with one retry and a backoff multiplier of 1.0. Volley adds
        // timeout times multiplier on each retry, so the second attempt waits 40 seconds, about 60
        // seconds in all before onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));
        queue.add(stringRequest);
    }
}
