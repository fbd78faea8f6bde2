/*
 * Shows one notification passed in through intent extras and, when the extras mark it as unread,
 * posts its id to the server to change its status. The title and message are displayed as given,
 * while the timestamp is reparsed from a fixed input pattern into a weekday, day, month and year
 * form. A modal progress dialog, created in setLayout, blocks the screen while that update runs,
 * and every reply and error path dismisses it. The queue's HTTP stack is chosen by the
 * application's development-mode flag in the same way as on the list screen.
 */
package com.obdeza.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class InboxMessageDetail extends AppCompatActivity {

    private Toolbar toolbar;
    private int id,isread;
    private String title,message,timestamp;
    private TextView tvtitle,tvmessage,tvtimestamp;
    private RequestQueue queue;
    private HurlStack hurlStack;
    private ProgressDialog pbloading;
    private Website web;
    private boolean is_development_mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_message_detail);

        Intent intent = getIntent();
        // Missing extras fall back to 0 for id and isread, so an intent without isread triggers
        // the status update.
        id = intent.getIntExtra("id",0);
        isread = intent.getIntExtra("isread",0);
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("message");
        timestamp = intent.getStringExtra("timestamp");

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();

        // Each connection gets the socket factory and hostname verifier of a freshly built
        // ClientSSLSocketFactory; failures are printed and the connection keeps its defaults.
        hurlStack=new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection=(HttpsURLConnection)super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(InboxMessageDetail.this);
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

        if(is_development_mode){
            queue = Volley.newRequestQueue(InboxMessageDetail.this);
        }else{
            queue = Volley.newRequestQueue(InboxMessageDetail.this, hurlStack);
        }

        web=new Website();

        // setLayout runs before setAsRead because it creates the pbloading dialog that setAsRead
        // shows.
        setLayout();
        if(isread==0)setAsRead();

        setKlik();
    }

    private void setLayout(){
        pbloading=new ProgressDialog(InboxMessageDetail.this);

        tvtimestamp=findViewById(R.id.tv_timestamp);
        tvmessage=findViewById(R.id.tv_message);
        tvtitle=findViewById(R.id.tv_title);
        toolbar=findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);

        tvtitle.setText(title);
        tvmessage.setText(message);

        String new_timestamp;
        // Input must match yyyy-MM-dd HH:mm:ss; the output gives the abbreviated weekday, a
        // two-digit day, the full month name and a four-digit year, with names in the device's
        // default locale.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("EEE, dd MMMM yyyy");
        try {
            new_timestamp = outputFormat.format(format1.parse(timestamp));
        } catch (ParseException e) {
            e.printStackTrace();
            // A timestamp that does not match the input pattern leaves the field blank rather than
            // showing the raw string.
            new_timestamp = "";
        }

        tvtimestamp.setText(new_timestamp);
    }

    private void setKlik(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back by starting a new list screen, which fetches the list again in its
                // onCreate, and closes this one.
                Intent intent=new Intent(InboxMessageDetail.this,InboxMessage.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posts the notification id as a form field; the reply is only parsed and the dialog
     * dismissed, so the screen stays the same whether or not the server reports success.
     */
    public void setAsRead(){
        pbloading.setMessage("Loading..");
        // Not cancelable, so the user waits until the reply or error listener dismisses it.
        pbloading.setCancelable(false);
        pbloading.show();

        String url = web.getNewDomain()+"/notification/edit_notification_status?hash="+web.getHash();
        Log.d("test",url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbloading.dismiss();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject mainPrilude = mainObject.getJSONObject("prilude");

                    String status = mainPrilude.getString("status");
                    String message = mainPrilude.getString("message");

                    if(status.equalsIgnoreCase("success")){

                        pbloading.dismiss();

                    }else{
                        pbloading.dismiss();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbloading.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("notification_id", ""+id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // 20 000 ms timeout with one retry; under Volley's DefaultRetryPolicy a backoff multiplier
        // of 1 doubles the retry's timeout to 40 000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1));
        queue.add(request);
    }
}
