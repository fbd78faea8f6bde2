/*
 * Shows the driver's balance menu and sends each tap to its own screen: withdraw, history, top-up,
 * transfer, or closing. onCreate reads the user id from the local DBUser store, then setLayout
 * finds the views and setKlik attaches listeners to them, in that order. getBalance fetches the
 * balance with Volley and writes it into a TextView the caller passes in, reporting failures in
 * SweetAlert dialogs. The history entry passes the extra "lewatMana" = 1, which tells SaldoHistory
 * which history to load.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.db.DBUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Saldo extends Activity{
    
    private Toolbar toolbar;
    private LinearLayout LL_history, LL_topup, LL_transfer, LL_tarik;
    private ImageView BT_exit;
    /**
     * Filled once in onCreate from the stored user record and later placed into the balance URL
     * path by getBalance.
     */
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_new);
        DBUser dbUser = new DBUser(this);
        // Read before the views are set up, so the id is ready before any request can be built
        // from it.
        user_id = dbUser.findUser().getUserId();

        setLayout();
        // Must run after setLayout, because every listener is attached to a field that setLayout
        // assigns; reversing the two calls would dereference null views.
        setKlik();
    }

    //inisialisasi semua komponen di layout
    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        LL_tarik = findViewById(R.id.LL_tarik);
        LL_history = findViewById(R.id.LL_history);
        LL_topup = findViewById(R.id.LL_topup);
        LL_transfer = findViewById(R.id.LL_transfer);
        BT_exit = findViewById(R.id.bt_exit);
    }

    //untuk onclick listener
    public void setKlik(){
        // The toolbar arrow and the exit button both call finish, so either one closes this screen
        // and returns to the previous activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        BT_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LL_tarik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Saldo.this, SaldoTarik.class);
                startActivity(intent);
            }
        });

        LL_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Saldo.this, SaldoHistory.class);
                // The value 1 makes SaldoHistory call its balance-history request; any other
                // value, including a missing extra, makes it load the other history endpoint.
                intent.putExtra("lewatMana", 1);
                startActivity(intent);
            }
        });

        LL_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Saldo.this, SaldoTopup.class);
                startActivity(intent);
            }
        });

        LL_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Saldo.this, TransferSaldo.class);
                startActivity(intent);
            }
        });

    }

    //fungsi untuk mengecek saldo user saat ini
    public void getBalance(final TextView TV_balance){
        // Builds a GET URL from the domain, user_id and saved token, then queues a
        // JsonArrayRequest whose callbacks run on the main thread and update TV_balance directly.
        String URL;
        final Website website = new Website();
        SharedPreferences pref = getSharedPreferences("Settings", MODE_PRIVATE);
        // Falls back to an empty string when "tkn" was never saved, and the value is placed in the
        // URL as a path segment.
        String tkn = pref.getString("tkn", "");
        URL = website.getNewDomain() + "/user_balance/find_by_user_id/" + user_id + "/" + tkn + "?hash=" + website.getHash();
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Set on both the success path and the error path, so the TextView becomes visible
                // whatever the result.
                TV_balance.setVisibility(View.VISIBLE);
                int total_balance = 0;
                try {
                    // Each element's "balance" replaces the previous value, so the text ends up
                    // holding the last element's amount; a missing or non-integer field throws
                    // JSONException, which the catch below handles.
                    for(int i = 0; i < response.length(); i++)
                    {
                        JSONObject jsonObject = response.getJSONObject(i);
                        total_balance = jsonObject.getInt("balance");
                    }
                    // An empty array shows the JSON error dialog instead of displaying "Rp 0".
                    if (response.length() > 0)
                    {
                        // Uses the default locale's grouping separator, so 1500000 becomes
                        // "1,500,000" under an English locale and is shown as "Rp 1,500,000".
                        String formatMoney = String.format("%,d", total_balance);
                        TV_balance.setText("Rp " + formatMoney);
                    }
                    else
                    {
                        new SweetAlertDialog(Saldo.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.tv_error))
                                .setContentText(getResources().getString(R.string.error_json)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(Saldo.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.tv_error))
                            .setContentText(getResources().getString(R.string.error_json)).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TV_balance.setVisibility(View.VISIBLE);
                // Every Volley failure, whether timeout, HTTP error or no network, ends up here
                // and shows the same connection dialog.
                new SweetAlertDialog(Saldo.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.no_internet_connection))
                        .setContentText("Gagal terhubung ke server").show();
            }
        });
        // A new queue is created on each call rather than shared across calls.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }


}
