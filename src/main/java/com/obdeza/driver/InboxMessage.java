/*
 * Shows a list of notifications: on start and on each pull-to-refresh it posts the stored user's
 * id to the notification endpoint and lists the returned entries in a RecyclerView. One list field
 * is cleared before each request and refilled from the reply's "prilude" object, after which a
 * fresh adapter wraps it; when the reply's status is not success the no-data view is shown
 * instead. Requests go through a Volley queue whose HTTP stack depends on the application's
 * development-mode flag. Layout lookup must precede the first fetch and the click wiring, since
 * both use the views it finds.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.adapter.InboxMessageAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.InboxMessageModel;
import com.obdeza.driver.model.User;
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
import org.json.JSONObject;

public class InboxMessage extends AppCompatActivity {

    private Toolbar toolbar;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView lvmyorder;
    private ImageView ivnodata;
    private LinearLayout llnodata;
    private AVLoadingIndicatorView pbloading;
    private InboxMessageAdapter adapter;
    private RequestQueue queue;
    private HurlStack hurlStack;
    private User user;
    private Website web;
    /**
     * Shared between requests and the adapter: it is cleared in place at the start of each fetch
     * and refilled on success, so an adapter still holding it sees the same list object.
     */
    private List<InboxMessageModel> listpesanmasuk = new ArrayList<>();
    private boolean is_development_mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_message);

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();

        // Every connection made through this stack gets the socket factory and hostname verifier
        // of a ClientSSLSocketFactory built anew for that connection; if building or applying it
        // throws, the error is only printed and the connection goes out with its defaults.
        hurlStack=new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection=(HttpsURLConnection)super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(InboxMessage.this);
                    httpsURLConnection
                            .setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection
                            .setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());

                }catch (Exception e){
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }

        };

        // In development mode the queue uses Volley's default stack, so the socket factory set up
        // above is not applied.
        if(is_development_mode){
            queue = Volley.newRequestQueue(InboxMessage.this);
        }else{
            queue = Volley.newRequestQueue(InboxMessage.this, hurlStack);
        }

        DBUser dbUser = new DBUser(this);
        // Loaded before the first fetch because getParams reads the user id when Volley builds the
        // request body.
        user = dbUser.findUser();

        web=new Website();



        // setLayout must run first: getPesanMasuk shows pbloading, and setKlik attaches listeners
        // to the toolbar and the refresh layout found there.
        setLayout();
        getPesanMasuk();


        setKlik();

    }

    public void setLayout(){
        swiperefreshlayout = findViewById(R.id.swipe_refresh_layout);
        lvmyorder=findViewById(R.id.lv_my_order);
        llnodata=findViewById(R.id.ll_no_data);
        ivnodata=findViewById(R.id.iv_no_data);
        pbloading=findViewById(R.id.pb_loading);
        toolbar=findViewById(R.id.toolbar);

        lvmyorder.setLayoutManager(new LinearLayoutManager(this));
        lvmyorder.setItemAnimator(new DefaultItemAnimator());
        lvmyorder.addItemDecoration(new DividerItemDecoration(InboxMessage.this, DividerItemDecoration.HORIZONTAL));

        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);
    }


    public void setKlik(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(InboxMessage.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPesanMasuk();
                // The refresh spinner is stopped right after the request is queued, not when the
                // reply arrives; pbloading shows progress while the request runs.
                swiperefreshlayout.setRefreshing(false);
            }
        });
    }


    /**
     * Clears the current list, shows the loader and posts the user id as a form field; Volley's
     * listener then parses the reply on the main thread, filling the list and rebuilding the
     * adapter on success.
     */
    public void getPesanMasuk(){
        pbloading.setVisibility(View.VISIBLE);

        listpesanmasuk.clear();
        if(adapter!=null) adapter.notifyDataSetChanged(); // the list shown is emptied: tell it before the next layout or scroll

        String url = web.getNewDomain()+"/notification/get_new_notification?hash="+web.getHash();
        Log.d("test",url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbloading.setVisibility(View.GONE);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject mainPrilude = mainObject.getJSONObject("prilude");

                    String status = mainPrilude.getString("status");
                    String message = mainPrilude.getString("message");

                    // Only a status of success, in any letter case, is read further; the data
                    // array is then required, and a missing key falls to the catch below.
                    if(status.equalsIgnoreCase("success")){
                        JSONArray arrayData = mainPrilude.getJSONArray("data");
                        // Each array element becomes one model in array order; a missing or
                        // mistyped field throws and jumps to the catch.
                        for(int i=0;i<arrayData.length();i++){
                            JSONObject object = arrayData.getJSONObject(i);

                            InboxMessageModel p = new InboxMessageModel();
                            p.setNotification_id(object.getInt("notification_id"));
                            p.setTitle(object.getString("title"));
                            p.setMessage(object.getString("message"));
                            p.setIs_read(object.getInt("is_read"));
                            p.setTimestamp(object.getString("timestamp"));

                            listpesanmasuk.add(p);
                        }

                        // A new adapter is created on every successful fetch rather than notifying
                        // the old one; an empty data array still hides the no-data view and leaves
                        // the list blank.
                        adapter = new InboxMessageAdapter(InboxMessage.this, listpesanmasuk);
                        lvmyorder.setAdapter(adapter);
                        llnodata.setVisibility(View.GONE);

                    }else{
                        llnodata.setVisibility(View.VISIBLE);
                        pbloading.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors hide the loader and leave the cleared list and the
                // no-data view as they were.
                pbloading.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", ""+ user.getUserId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // 20 000 ms initial timeout, one retry, backoff multiplier 1: under Volley's
        // DefaultRetryPolicy the retry waits 20 000 + 20 000 × 1 = 40 000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1));
        queue.add(request);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list only when a result with request code 1 comes back as RESULT_OK; any
        // other result is ignored.
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            getPesanMasuk();
        }
    }
}
