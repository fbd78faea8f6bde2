/*
 * Looks up the active order for the signed-in driver and, if one exists, opens OrderDetail with
 * that order's fields and closes this screen. The driver id is read from DBUser in onCreate before
 * retrieveOrderData sends its request. The request is asynchronous: setLayout and setKlik run
 * immediately and wire up the back arrow. If the server returns an empty list, this screen stays
 * open with only that back arrow.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.lib.CircledNetworkImageView;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.RandomHash;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAktif extends Activity {
    /**
     * Static and reassigned on every onCreate, so the most recently created instance's queue
     * replaces any earlier one.
     */
    public static RequestQueue queue;
    private LinearLayout LL_driver_foto, LL_konsumen_foto;
    private CircledNetworkImageView iv_profile_driver, iv_profile_user;
    private TextView tv_handphone_driver, tv_handphone_user, tv_fullname_driver, tv_fullname_user, tv_register_status_user, tv_register_status_driver;
    private ProgressDialog loading;

    private double pick_up_loc_lat, pick_up_loc_lng, destination_loc_lat, destination_loc_lng;
    /**
     * Filled from the server response in retrieveOrderData and then copied into the Intent extras
     * for OrderDetail.
     */
    private int driver_id, order_transport_id, user_id, status, order_type, driver_type_id;
    private String status_teks, note;
    private RandomHash randomHash;

    private boolean is_development_mode;
    private HurlStack hurlStack;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_aktif);

        loading = new ProgressDialog(this);

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(OrderAktif.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        if (is_development_mode) {
            queue = Volley.newRequestQueue(OrderAktif.this);
        } else {
            queue = Volley.newRequestQueue(OrderAktif.this, hurlStack);
        }

        DBUser dbUser = new DBUser(this);
        // When no user is stored, driver_id stays 0 and the lookup is sent for driver 0.
        if (!dbUser.isNull()) {
            driver_id = dbUser.findUser().getUserId();
        }

        randomHash = new RandomHash();
        retrieveOrderData();
        setLayout();
        setKlik();
    }

    public void retrieveOrderData() {
        loading.setMessage("Mendapatkan Daftar Order...");
        loading.show();
        loading.setCancelable(false);

        String string_url;
        Website baseUrl = new Website();
        // The driver id is part of the path, so driver 17 produces
        // ".../ordertransport/detail_driver_view/17?hash=..." followed by the hash from Website.
        string_url = baseUrl.getNewDomain() + "/ordertransport/detail_driver_view/" + driver_id + "?hash=" + baseUrl.getHash();
        Log.d("test", string_url);

        JsonArrayRequest arrReq = new JsonArrayRequest(string_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            // Each entry overwrites the same fields, so with two entries the
                            // values from the second entry are the ones forwarded.
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject obj = response.getJSONObject(i);

                                // A missing field makes getInt or getDouble throw JSONException,
                                // which skips the navigation and shows the JSON error toast.
                                user_id = obj.getInt("user_id");
                                pick_up_loc_lat = obj.getDouble("pick_up_loc_lat");
                                pick_up_loc_lng = obj.getDouble("pick_up_loc_lng");
                                destination_loc_lat = obj.getDouble("destination_loc_lat");
                                destination_loc_lng = obj.getDouble("destination_loc_lng");
                                order_transport_id = obj.getInt("order_transport_id");
                                status = obj.getInt("status");
                                status_teks = obj.getString("status_teks");
                                note = obj.getString("note");
                                order_type = obj.getInt("order_type");
                                driver_type_id = obj.getInt("driver_type_id");
                            }

                            if (response.length() > 0) {

                                // The extras use different keys from the JSON, for example
                                // pick_up_loc_lat is sent as "lat_awal" and destination_loc_lng as
                                // "lng_tujuan".
                                Intent intent = new Intent(OrderAktif.this, OrderDetail.class);
                                intent.putExtra("order_transport_id", order_transport_id);
                                intent.putExtra("driver_id", driver_id);
                                intent.putExtra("user_id", user_id);
                                intent.putExtra("status", status);
                                intent.putExtra("status_teks", status_teks);
                                intent.putExtra("lat_awal", pick_up_loc_lat);
                                intent.putExtra("lng_awal", pick_up_loc_lng);
                                intent.putExtra("lat_tujuan", destination_loc_lat);
                                intent.putExtra("lng_tujuan", destination_loc_lng);
                                intent.putExtra("note", note);
                                intent.putExtra("order_type",order_type);
                                intent.putExtra("driver_type_id",driver_type_id);
                                // Finishing this activity before starting the next means pressing
                                // back in OrderDetail does not return to this screen.
                                finish();
                                startActivity(intent);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(OrderAktif.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                        }

                        // Uses hide rather than dismiss, so the dialog object stays alive until
                        // onDestroy dismisses it.
                        loading.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loading.hide();
                Toast.makeText(OrderAktif.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();

            }
        }
        );

        // Clearing the whole cache and disabling caching for this request ensures the order list
        // is always fetched fresh from the server.
        queue.getCache().clear();
        arrReq.setShouldCache(false);
        queue.add(arrReq);

    }

    /**
     * Must run before setKlik, which attaches its listener to the toolbar found here.
     */
    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);


    }

    public void setKlik() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Dismisses the progress dialog so its window does not stay attached after the activity is
     * destroyed, including the case where the activity finished while the request was still
     * showing the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loading != null) {
            loading.dismiss();
        }
    }

}
