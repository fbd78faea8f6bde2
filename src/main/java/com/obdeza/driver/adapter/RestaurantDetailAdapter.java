/*
 * A list adapter for the menus of one food order, showing each menu's name, price, quantity line
 * and note. When the apakahNa flag is set, each row shows a button that opens a price dialog.
 * Pressing OK with non-empty text calls updateHarga, which posts the new display price. A plain
 * "1" response restarts the activity with its own intent so the list is rebuilt from fresh data.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.R;
import com.obdeza.driver.Website;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.FoodOrderMenu;
import com.obdeza.driver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RestaurantDetailAdapter extends BaseAdapter {

    private Activity activity;
    private List<FoodOrderMenu> menuList;
    private LayoutInflater inflater;
    private int food_order_id = 0, user_id;
    private int status;
    private int restaurant_id;
    private boolean apakahNa;
    private int quantity;

    /**
     * The user returned by findUser is dereferenced at once, so construction needs a stored user.
     */
    public RestaurantDetailAdapter(Activity activity, List<FoodOrderMenu> menuList, int status, boolean apakahNa) {
        DBUser dbUser = new DBUser(activity);
        User user = dbUser.findUser();
        user_id = user.getUserId();
        this.apakahNa = apakahNa;
        this.activity = activity;
        this.menuList = menuList;
        this.status = status;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is created lazily on the first getView and then kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // New views store their holder as the tag; recycled views get it back, so lookups happen
        // once per view.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_menu_restaurant_detail, null);
            holder = new ViewHolder();

            holder.tv_menu_restaurant = convertView.findViewById(R.id.tv_menu_restaurant);
            holder.et_price = convertView.findViewById(R.id.et_price);
            holder.loading = convertView.findViewById(R.id.loading);
            holder.tv_qty = convertView.findViewById(R.id.tv_qty);
            holder.tv_keterangan = convertView.findViewById(R.id.tv_keterangan);
            holder.btn_update_harga = convertView.findViewById(R.id.btn_update_harga);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final FoodOrderMenu m = menuList.get(position);
        // A single field overwritten by each getView call, so it only holds the quantity of the
        // last row drawn.
        quantity = m.getQuantity();
        final DecimalFormat format = new DecimalFormat("#,###,###");
        final String displap = format.format(m.getDisplayPrice());
        holder.tv_menu_restaurant.setText(m.getMenuName());
        holder.et_price.setText(String.valueOf(m.getDisplayPrice()));
        holder.tv_keterangan.setText(m.getNote());
        // Example: quantity 2 and display price 15000 give "2x (15,000)".
        holder.tv_qty.setText(m.getQuantity() + "x (" + displap + ")");

        holder.tv_keterangan.setText(m.getNote());

        // Visibility is set on every call, so a recycled view always matches the flag.
        if (apakahNa) {
            holder.btn_update_harga.setVisibility(View.VISIBLE);
        } else {
            holder.btn_update_harga.setVisibility(View.GONE);
        }

        // The listener is replaced on each call, so it captures the menu for the row's current
        // position.
        holder.btn_update_harga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(activity);
                View promptsView = li.inflate(R.layout.custom_input_text_b, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setView(promptsView);
                // The dialog's et_qty field is used here for the price and is pre-filled with the
                // raw, unformatted display price.
                final EditText etPriceEdit = promptsView.findViewById(R.id.et_qty);
                etPriceEdit.setText(String.valueOf(m.getDisplayPrice()));
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        String new_price = etPriceEdit.getText().toString();
                                        // Only empty text is skipped; any other text is sent as
                                        // typed.
                                        if (!(new_price.length() == 0)) {
                                            updateHarga(String.valueOf(m.getFoodOrderMenuId()), new_price);
                                        }
                                    }
                                });
                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
            }
        });
        return convertView;
    }

    public void updateHarga(final String food_order_menu_id, final String new_price) {
        // The progress dialog stays up until either the response listener or the error listener
        // dismisses it.
        final ProgressDialog loading = new ProgressDialog(activity);
        loading.setMessage("Memperbaharui Harga...");
        loading.show();
        Website web = new Website();
        String url_update_harga = web.getNewDomain() + "/food_order_menu/update_harga?hash=" + web.getHash();
        // A new queue is created for each price update.
        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest myrequest = new StringRequest(
                Request.Method.POST,
                url_update_harga,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        // The body is compared as plain text: "0" and "1" ignoring case, and
                        // anything else gets a different toast.
                        if (response.equalsIgnoreCase("0")) {
                            Toast.makeText(activity, "Gagal memperbaharui jumlah", Toast.LENGTH_LONG).show();
                        } else if (response.equalsIgnoreCase("1")) {
                            // Starting the activity's own intent and finishing this instance
                            // reloads the screen with the updated price.
                            Intent intent = activity.getIntent();
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "Ada masalah saat mengubah jumlah", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only dismisses the progress dialog; no message is shown.
                        loading.dismiss();
                    }
                }
        ) {
            // Sent as form fields, matching the urlencoded content type set in getHeaders.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("food_order_menu_id", food_order_menu_id);

                params.put("display_price", new_price);
                return params;
            }

            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // With one retry and multiplier 1.0, a request gets up to two attempts: 20000 ms, then
        // 40000 ms.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20); //20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        myrequest.setRetryPolicy(policy);
        queue.add(myrequest);
    }

    static class ViewHolder {
        TextView tv_menu_restaurant;
        EditText et_price;
        TextView tv_qty;
        TextView tv_keterangan;
        AVLoadingIndicatorView loading;
        Button btn_update_harga;
    }

}
