/*
 * Loads one transport order for the logged-in driver and lets the driver claim it. getOrderData
 * fills the labels from prilude.data and stores the distance, which pickOrder later posts back
 * together with the order and driver ids. The take button shows only while the order's status is
 * 1. pickOrder turns the server's plain-text code into either opening OrderDetail or an error
 * dialog.
 */
package com.obdeza.driver;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.util.SingletonVolley;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail of a courier order (order type 5), extra "order_transport_id": who, from where to
 * where, the fare and the note, with a button to take it. Once taken, the order goes on in
 * OrderDetail.
 */
public class CourierDetail extends AppCompatActivity {
    private int orderTransportId, driverId;
    /**
     * Stays 0.0 until getOrderData reads it from a successful answer.
     */
    private double distance;
    private TextView tv_error;
    private Button btn_ambil;
    /**
     * One instance supplies the domain and the hash for both requests.
     */
    private final Website web = new Website();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_detail);
        // 0 when the extra is missing; the requests are still made with that id.
        orderTransportId = getIntent().getIntExtra("order_transport_id", 0);
        driverId = new DBUser(this).findUser().getUserId();
        tv_error = findViewById(R.id.tv_error);
        btn_ambil = findViewById(R.id.btn_ambil);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_ambil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickOrder();
            }
        });
        getOrderData();
    }

    void getOrderData() {
        // Example: order 77 and driver 5 give
        // <domain>/ordertransport/find_detail/77/5?hash=<hash>.
        String url = web.getNewDomain() + "/ordertransport/find_detail/" + orderTransportId + "/" + driverId + "?hash=" + web.getHash();
        // Passing a non-null JSONObject makes Volley send this as a POST with an empty JSON body.
        JsonObjectRequest request = new JsonObjectRequest(url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject prilude = response.getJSONObject("prilude");
                    // Here the success status is "ok", not the "success" that the other screens
                    // check. Any other status shows the server's message and leaves the labels
                    // unchanged.
                    if (!prilude.getString("status").equalsIgnoreCase("ok")) {
                        tv_error.setText(prilude.getString("message"));
                        return;
                    }
                    JSONObject d = prilude.getJSONObject("data");
                    // Read before the labels, so the distance is kept even if a later key is
                    // missing and the catch runs.
                    distance = d.getDouble("distance");
                    setText(R.id.tv_title, "Pesanan No. " + d.getString("order_transport_id"));
                    setText(R.id.tv_nama, d.getString("full_name"));
                    setText(R.id.tv_status, d.getString("status_teks"));
                    setText(R.id.tv_alamat_awal, d.getString("pick_up_address"));
                    setText(R.id.tv_alamat_tujuan, d.getString("destination_address"));
                    setText(R.id.tv_note, d.getString("note"));
                    setText(R.id.tv_jarak, d.getString("distance") + " KM");
                    // Example: 25000 becomes Rp 25,000 in an English locale; the grouping
                    // separator follows the device locale.
                    setText(R.id.tv_harga, "Rp " + new DecimalFormat("#,###,###").format(d.getDouble("total_price")));
                    // Status 1 is the only value that offers the take button; any other value
                    // hides it.
                    btn_ambil.setVisibility(d.getInt("status") == 1 ? View.VISIBLE : View.GONE);
                    // Clears an error left by an earlier attempt.
                    tv_error.setText("");
                } catch (JSONException e) {
                    tv_error.setText(R.string.error_json);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_error.setText(R.string.error_koneksi_internet);
            }
        });
        SingletonVolley.getInstance(this).addToRequestQueue(request);
    }

    void pickOrder() {
        String url = web.getNewDomain() + "/ordertransport/pick_order_new?hash=" + web.getHash();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is a bare code, trimmed of whitespace. 1 means the order was taken, 2
                // to 4 name a refusal, and anything else gets a generic failure message.
                switch (response.trim()) {
                    case "1":
                        Intent i = new Intent(CourierDetail.this, OrderDetail.class);
                        i.putExtra("order_transport_id", orderTransportId);
                        startActivity(i);
                        // Finishing after starting OrderDetail means Back does not return to the
                        // claim screen.
                        finish();
                        break;
                    case "2":
                        showError("Anda masih mempunyai order Aktif");
                        break;
                    case "3":
                        showError("Order Sudah Di Ambil Oleh Orang Lain");
                        break;
                    case "4":
                        showError("Saldo Anda Tidak Mencukupi Untuk Mengambil Order Ini");
                        break;
                    default:
                        showError("Gagal mengambil order, silakan coba lagi dalam beberapa saat");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_transport_id", String.valueOf(orderTransportId));
                params.put("driver_id", String.valueOf(driverId));
                // is_bid is always 0 from this screen. distance goes as Java's text for a double,
                // for example 3.5.
                params.put("is_bid", "0");
                params.put("distance", String.valueOf(distance));
                return params;
            }
        };
        SingletonVolley.getInstance(this).addToRequestQueue(request);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void showError(String message) {
        // Builds a new untitled dialog on each call, using the error layout and an OK button that
        // only dismisses it.
        final Dialog alertd = new Dialog(this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_error);
        ((TextView) alertd.findViewById(R.id.tv_pesan_error)).setText(message);
        alertd.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertd.dismiss();
            }
        });
        alertd.show();
    }
}
