/*
 * Shows a pop-up for one transport order whose id arrives as the "order_transport_id" intent
 * extra, playing the default notification sound on open. onCreate builds the views, then
 * getOrderData asks the server for the order's details. A successful answer fills in the pickup
 * address, customer name and profile picture, then chains getRatingPelanggan to draw the
 * customer's average as stars and enables closing by tapping the background. Every request goes
 * through the one shared queue, which is emptied in onDestroy, and any failure opens an alert
 * whose button restarts the chain from getOrderData.
 */
package com.obdeza.driver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.ScreenSize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifikasiAutobidPopUp extends AppCompatActivity {

    /**
     * Supplies the domains and the hash query value that every request URL here is built from.
     */
    private Website web;
    private ViewGroup kelompok;
    private Location mLastLocation;
    private LinearLayout bgHideung, llLoading;
    private ScreenSize ss;
    private SimpleDraweeView ivprofile;
    private ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5;
    private TextView tvRatingPelanggan, tv_nama_konsumen, tv_order_type, tv_plat, tv_pick, tv_merk;
    private ImageView ivaddresspin2;
    /**
     * Only ever dismissed, from both outcomes of the rating request.
     */
    private ProgressDialog loading;
    private int batasNa = 11;
    private User user;
    private DBUser dbUser;
    /**
     * Read once in onCreate; it is the path segment of the detail URL and the "extra" field of
     * sendNotification.
     */
    private int orderTransportId;
    /**
     * status and userId are filled from the order data, and userId keys the rating lookup;
     * customerId is what sendNotification posts as "user_id".
     */
    private int status, userId, customerId;
    /**
     * Used only outside development mode, so that each HTTPS connection gets the socket factory
     * and hostname verifier from ClientSSLSocketFactory.
     */
    private HurlStack hurlStack;

    /**
     * Single queue for all requests, so onDestroy can cancel everything still pending with one
     * call.
     */
    private RequestQueue queue;
    private boolean isStop = false, is_development_mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi_autobid_pop_up);
        // With no extra the id defaults to 0, and the detail URL then ends in "/find_detail/0".
        orderTransportId = getIntent().getIntExtra("order_transport_id", 0);

        web = new Website();

        dbUser = new DBUser(this);
        loading = new ProgressDialog(this);
        user = dbUser.findUser();

        is_development_mode = ((MyApplication) this.getApplication()).getIsDevelopmentMode();
        hurlStack = new HurlStack()
        {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException
            {
                // The cast requires an https URL; for plain http the cast throws
                // ClassCastException out of createConnection.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try
                {
                    // A new factory is built per connection; if this block throws, the error is
                    // only printed and the connection keeps its default socket factory and
                    // verifier.
                    ClientSSLSocketFactory _clientSSLSocketFactory = new ClientSSLSocketFactory(NotifikasiAutobidPopUp.this);
                    httpsURLConnection.setSSLSocketFactory(_clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(_clientSSLSocketFactory.getHostnameVerifier());

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // Development mode uses Volley's default stack, so the custom SSL setup above applies only
        // to the other case.
        if(is_development_mode) queue = Volley.newRequestQueue(this); else queue = Volley.newRequestQueue(this, hurlStack);

        try {
            // Failure to load or play the sound is only printed, so the pop-up still opens
            // silently.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mp = MediaPlayer.create(this, uri);
            // free the player once the sound has finished
            mp.setOnCompletionListener(player -> player.release());
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setLayout must run first, since getOrderData shows llLoading at once and its callbacks
        // write into the views found there.
        setLayout();
        getOrderData();
    }

    void setLayout() {
        ss = new ScreenSize(NotifikasiAutobidPopUp.this);
        kelompok = findViewById(R.id.kelompok);
        llLoading = findViewById(R.id.llLoading);
        tvRatingPelanggan = findViewById(R.id.tvRatingPelanggan);
        tv_nama_konsumen = findViewById(R.id.tv_nama_konsumen);
        tv_order_type = findViewById(R.id.tv_order_type);
        tv_plat = findViewById(R.id.tv_plat);
        tv_pick = findViewById(R.id.tv_pick);
        tv_merk = findViewById(R.id.tv_merk);
        ivprofile = findViewById(R.id.iv_profile);
        iv_star_1 = findViewById(R.id.iv_star_1);
        iv_star_2 = findViewById(R.id.iv_star_2);
        iv_star_3 = findViewById(R.id.iv_star_3);
        iv_star_4 = findViewById(R.id.iv_star_4);
        iv_star_5 = findViewById(R.id.iv_star_5);
        bgHideung = findViewById(R.id.bgHideung);

        // Makes the profile picture a square a third of the screen width, e.g. 1080 px wide gives
        // 360 x 360.
        ivprofile.getLayoutParams().height = ss.getWidth() / 3;
        ivprofile.getLayoutParams().width = ss.getWidth() / 3;
    }

    /**
     * Called only after order data loads successfully, so until then a tap on the background does
     * nothing.
     */
    void setKlik() {
        bgHideung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void getRatingPelanggan(final int user_id) {
        // The user id is part of the path and the request body is empty; the answer is plain text,
        // not JSON.
        String url = web.getNewDomain() + "/feedback/get_avg/" + user_id + "?hash=" + web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest (Request.Method.POST, url, new Response.Listener<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResponse(String response) {
                // Animates the star changes made just below inside kelompok.
                TransitionManager.beginDelayedTransition(kelompok);
                loading.dismiss();
                // The body is expected to be a bare integer such as "4"; trim drops surrounding
                // whitespace like a trailing newline before parsing.
                tampilkanBintang(Integer.parseInt(response.trim()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                // This alert's button calls getOrderData, so a failed rating reloads the whole
                // order before asking for the rating again.
                showAlert("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                String header = "application/x-www-form-urlencoded";
                params.put("Content-Type", header);
                return params;
            }
        };
        // Gives each attempt 20 s and one retry; with the default backoff multiplier of 1 the
        // retry's timeout doubles, so the attempts wait 20 000 ms and then 40 000 ms.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Builds a fresh dialog on every call; the button label is overwritten here, whatever the
     * layout sets.
     */
    void showAlert(String pesan) {
        final Dialog alertd = new Dialog(this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_error_new);

        TextView tv_pesan = alertd.findViewById(R.id.tv_pesan_error);
        TextView btn_ok = alertd.findViewById(R.id.btn_ok);
        btn_ok.setText("Coba Lagi");
        tv_pesan.setText(pesan);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertd.hide();
                getOrderData();
            }
        });
        alertd.show();
    }

    /**
     * Fire-and-forget form POST: a success body is ignored and errors are only printed.
     */
    public void sendNotification(final String title, final String message) {
        String url = web.getNewDomain()+"/notification/send_notification?hash=" + web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(customerId));
                params.put("title", title);
                params.put("message", message);
                // application_id and intent_id are fixed values; extra carries the order id as
                // text.
                params.put("application_id", "1");
                params.put("intent_id", "2");
                params.put("extra", orderTransportId + "");

                Log.d("testCostumerId",customerId+"");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                String header = "application/x-www-form-urlencoded";
                params.put("Content-Type", header);
                return params;
            }
        };
        // Same timing as the rating request: one retry, attempts of 20 s and then 40 s.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Entry point of the load chain, also reused as the retry action of showAlert.
     */
    public void getOrderData() {
        llLoading.setVisibility(View.VISIBLE);
        String url = web.getNewDomain() + "/ordertransport/find_detail/" + orderTransportId + "?hash=" + web.getHash();
        Log.d("test", url);

        HashMap<String, String> map = new HashMap<>();

        // Passing a non-null JSON body, here "{}", makes this JsonObjectRequest constructor send a
        // POST.
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, jsonObject,
                new Response.Listener<JSONObject>() {
                    // Takes the response from the JSON request
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is hidden first on both the success and the error path, so
                        // it never stays on.
                        llLoading.setVisibility(View.GONE);
                        try {
                            // The payload is wrapped in a "prilude" object; the status is compared
                            // ignoring case, and any value other than "ok" leaves the screen
                            // unfilled with no alert and no tap-to-close.
                            response = response.getJSONObject("prilude");
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                JSONObject dataObj = response.getJSONObject("data");
                                status = dataObj.getInt("status");
                                userId = dataObj.getInt("user_id");
                                tv_pick.setText(dataObj.getString("pick_up_address"));
                                tv_nama_konsumen.setText(dataObj.getString("full_name"));
                                // The image path comes from getDomain, not getNewDomain, followed
                                // by "/img/" and the file name sent in "profil_user".
                                String prof =  web.getDomain() + "/img/" + dataObj.getString("profil_user");
                                ivprofile.setImageURI(prof);
                                // The rating is only fetched here because its user id comes from
                                // this answer.
                                getRatingPelanggan(userId);
                                setKlik();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlert("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        llLoading.setVisibility(View.GONE);
                        showAlert("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                    }
                });
        queue.add(jsonObjReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way (the rating's error alert among them) have no screen left to show on.
        queue.cancelAll((RequestQueue.RequestFilter) request -> true);
    }

    /**
     * Fills the first rating stars and empties the rest, e.g. 3 gives three filled and two empty;
     * any value outside 1 to 5, such as 0, matches no case and leaves the stars as they were.
     */
    void tampilkanBintang(int rating) {
        switch (rating) {
            case 1:
                iv_star_1.setImageResource(R.drawable.ic_star_fill);
                iv_star_2.setImageResource(R.drawable.ic_star_unfill);
                iv_star_3.setImageResource(R.drawable.ic_star_unfill);
                iv_star_4.setImageResource(R.drawable.ic_star_unfill);
                iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 2:
                iv_star_1.setImageResource(R.drawable.ic_star_fill);
                iv_star_2.setImageResource(R.drawable.ic_star_fill);
                iv_star_3.setImageResource(R.drawable.ic_star_unfill);
                iv_star_4.setImageResource(R.drawable.ic_star_unfill);
                iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 3:
                iv_star_1.setImageResource(R.drawable.ic_star_fill);
                iv_star_2.setImageResource(R.drawable.ic_star_fill);
                iv_star_3.setImageResource(R.drawable.ic_star_fill);
                iv_star_4.setImageResource(R.drawable.ic_star_unfill);
                iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 4:
                iv_star_1.setImageResource(R.drawable.ic_star_fill);
                iv_star_2.setImageResource(R.drawable.ic_star_fill);
                iv_star_3.setImageResource(R.drawable.ic_star_fill);
                iv_star_4.setImageResource(R.drawable.ic_star_fill);
                iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 5:
                iv_star_1.setImageResource(R.drawable.ic_star_fill);
                iv_star_2.setImageResource(R.drawable.ic_star_fill);
                iv_star_3.setImageResource(R.drawable.ic_star_fill);
                iv_star_4.setImageResource(R.drawable.ic_star_fill);
                iv_star_5.setImageResource(R.drawable.ic_star_fill);
                break;
        }
    }
}
