/*
 * Shows the driver's savings balance and links to withdrawal and history screens. onCreate reads
 * the stored user's id; setLayout finds the views and immediately requests the balance; setKlik
 * wires the back arrow and the two tiles. The balance request parses a "prilude" envelope and
 * swaps the loading indicator for the formatted amount only on success.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TabunganDriver extends Activity {

    private Toolbar toolbar;
    /**
     * Copied from the stored user in onCreate and placed in the balance URL path.
     */
    private int user_id;
    private LinearLayout LL_topup, LL_history;
    private TextView tv_balance;
    /**
     * This indicator stays visible until a successful balance response replaces it.
     */
    private AVLoadingIndicatorView loading_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabungan_driver);

        DBUser db = new DBUser(this);
        // A user must already be stored, because its id is read straight away.
        User userz = db.findUser();

        user_id = userz.getUserId();

        setLayout();
        setKlik();
    }

    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        LL_topup = findViewById(R.id.LL_topup);
        LL_history = findViewById(R.id.LL_history);
        loading_balance = findViewById(R.id.loading_balance);
        tv_balance = findViewById(R.id.tv_balance);
        // The request is started here, so it runs only after the balance view and loading
        // indicator have been found.
        getBalance(tv_balance);
    }

    public void getBalance(final TextView tv_balance) {

        Website website = new Website();

        // The user id goes in the path and the hash in the query string.
        String uri = website.getNewDomain() + "/tabungan/getBalance/" + user_id + "?hash=" + website.getHash();
        Log.d("test", uri);

        StringRequest postReq = new StringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("test", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // The response must be an object whose "prilude" holds status and
                            // message, plus a "data" object with an integer "value" when the
                            // status is success.
                            JSONObject prilude = json.getJSONObject("prilude");

                            String status = prilude.getString("status");
                            String message = prilude.getString("message");

                            if(status.equalsIgnoreCase("success")){
                                JSONObject data = prilude.getJSONObject("data");
                                int data_tabungan = data.getInt("value");
                                // "%,d" groups digits using the default locale. For example,
                                // 1500000 becomes "1,500,000" in an English locale and "1.500.000"
                                // in an Indonesian one.
                                String harga = String.format("%,d", data_tabungan);
                                tv_balance.setText("Rp " + harga);

                                // The loading indicator is hidden only on success. A failure
                                // status or an exception leaves it spinning and shows a toast
                                // instead.
                                loading_balance.setVisibility(View.GONE);
                                tv_balance.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(TabunganDriver.this, "" + message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(TabunganDriver.this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(TabunganDriver.this, "Gagal Menghubungi Server", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff.
        postReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add request ke RequestQueue
        Volley.newRequestQueue(this).add(postReq);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LL_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TabunganDriver.this, TabunganTarik.class);
                startActivity(i);
            }
        });

        LL_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TabunganDriver.this, SaldoHistory.class);
                // Passes the extra lewatMana with value 2 to SaldoHistory.
                i.putExtra("lewatMana", 2);
                startActivity(i);
            }
        });
    }
}
