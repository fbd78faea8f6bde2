/*
 * Lists the menu lines of a food order as cards in a RecyclerView. Each card shows a name, an
 * image, price text and a nested list of add-ons. Every bind of a row posts a request through
 * getSubMenu, and its response later swaps an add-on adapter into that row's nested list. The
 * request queue is built lazily by the first bind and then kept, so onBindViewHolder must run
 * before getSubMenu. The quantity fields and the nested view pool are shared by all rows. Rows
 * whose status is not 1 open a quantity dialog when tapped.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.MyApplication;
import com.obdeza.driver.R;
import com.obdeza.driver.Website;
import com.obdeza.driver.model.FoodOrderMenu;
import com.obdeza.driver.model.SubItemCartModel;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter holds one set of mutable fields for all rows, so anything set during one bind can be
 * overwritten by the next bind.
 */
public class RestaurantCartAdapter2 extends RecyclerView.Adapter<RestaurantCartAdapter2.ItemViewHolder> {

    private Activity act;
    private List<FoodOrderMenu> menuList;
    private LayoutInflater inflater;
    /**
     * One pool shared by every row's nested add-on list, so add-on row views can be reused from
     * one cart line in another.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Built in onBindViewHolder for the queue that getSubMenu also uses, so a bind must run before
     * getSubMenu is called.
     */
    private HurlStack hurlStack;
    /**
     * Read again on every bind, but it only matters when the queue is first created; after that
     * the queue is kept whatever the flag says.
     */
    private boolean is_development_mode;

    private Website web = new Website();
    private RequestQueue queue;
    /**
     * This list is handed to each row's first SubItemAdapter and gives the prefetch count;
     * getSubMenu builds a separate list per response rather than filling this one.
     */
    private List<SubItemCartModel> sublist = new ArrayList<>();
    /**
     * Single fields shared by every row and dialog: each bind sets both to the bound item's
     * quantity, and each dialog resets new_qty when it opens.
     */
    private int quantity, new_qty;

    public RestaurantCartAdapter2(Activity activity, List<FoodOrderMenu> list) {
        this.act = activity;
        this.menuList = list;
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_menu_restaurant_cart2, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {


        is_development_mode = ((MyApplication) act.getApplication()).getIsDevelopmentMode();
        // A new stack is built on every bind, but it is only used when a bind finds no queue yet
        // and development mode is off.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires every URL sent through this stack to be https.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory factory = new ClientSSLSocketFactory(act);
                    httpsURLConnection.setSSLSocketFactory(factory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(factory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        // In development mode the default stack is used, so ClientSSLSocketFactory is not applied.
        // The first bind builds the queue; later binds and getSubMenu reuse it.
        if (queue == null && is_development_mode) {
            queue = Volley.newRequestQueue(act);
        } else if (queue == null) {
            queue = Volley.newRequestQueue(act, hurlStack);
        }

        FoodOrderMenu item = menuList.get(position);
        quantity = item.getQuantity();
        new_qty = item.getQuantity();
        holder.tv_menu_restaurant.setText(item.getMenuName());
        // The image comes from getDomain(), while getSubMenu calls getNewDomain(); the two are
        // separate values.
        String url_img = web.getDomain() + "/img/" + item.getMenuImage();
        holder.iv_menu.setImageURI(Uri.parse(url_img));

        // Only the request is queued here; Volley delivers the response on the main thread after
        // this bind returns, so the adapter set below shows first and the response's adapter
        // replaces it.
        getSubMenu(item.getFoodOrderMenuId(), holder.rvSubItem);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                holder.rvSubItem.getContext(), LinearLayoutManager.VERTICAL, false);
        // Uses the size of the field list, not of any list fetched for this row.
        linearLayoutManager.setInitialPrefetchItemCount(sublist.size());
        SubItemAdapter subItemAdapter = new SubItemAdapter(sublist);
        holder.rvSubItem.setLayoutManager(linearLayoutManager);
        holder.rvSubItem.setAdapter(subItemAdapter);
        holder.rvSubItem.setRecycledViewPool(viewPool);


        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        // Groups thousands and drops decimals, with the grouping symbol from the default locale:
        // 1234567 becomes "1,234,567" in an English locale.
        DecimalFormat mFormat = new DecimalFormat("#,###,###");
        String realp = mFormat.format(item.getRealPrice());
        String displap = mFormat.format(item.getDisplayPrice());
        String totalPrice = mFormat.format(item.getTotalPriceAfterDisc());
        String disc1Price = mFormat.format(item.getDiscountPrice());
        // This is the per-unit discount price times quantity: 12000 × 3 = 36000 gives "36,000".
        String disc2Price = mFormat.format(item.getDiscountPrice() * item.getQuantity());

        // A zero discount price means there is no discount, so the struck-through price is hidden.
        // Otherwise, with display 15000, discount 12000 and qty 2, the card shows "Rp 15,000"
        // struck in red, "Rp 12,000 x (2) " and "Rp 24,000".
        if (item.getDiscountPrice() == 0) {
            holder.llDisc.setVisibility(View.VISIBLE);

            holder.tvPrice.setVisibility(View.GONE);
            holder.tvDisc.setText("Rp " + displap + " x (" + item.getQuantity() + ") ");
            holder.tvPriceDisc.setText("Rp " + totalPrice);
        } else {
            holder.llDisc.setVisibility(View.VISIBLE);
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText("Rp " + displap);
            holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvPrice.setTextColor(act.getResources().getColor(R.color.merah));
            holder.tvPriceDisc.setText("Rp " + disc2Price);
            holder.tvPriceDisc.setTextColor(act.getResources().getColor(R.color.main_green_stroke_color));
            holder.tvDisc.setText("Rp " + disc1Price + " x (" + item.getQuantity() + ") ");
            holder.tvDisc.setTextColor(act.getResources().getColor(R.color.main_green_stroke_color));
        }
        // Rows with status 1 get no click listener in this bind.
        if(item.getStatusNa() != 1){
            holder.llAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater li = LayoutInflater.from(act);
                    // The layout supplies the name, price and quantity fields plus the plus and
                    // minus buttons used below.
                    View promptsView = li.inflate(R.layout.custom_input_text_b, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
                    alertDialogBuilder.setView(promptsView);
                    final EditText etHarga = promptsView.findViewById(R.id.etHarga);
                    final EditText et_q = promptsView.findViewById(R.id.et_qty);
                    TextView tv = promptsView.findViewById(R.id.tvMenuName);
                    ImageButton ib_min = promptsView.findViewById(R.id.ib_min);
                    ImageButton ib_plus = promptsView.findViewById(R.id.ib_plus);

                    tv.setText(item.getMenuName());
                    et_q.setText(item.getQuantity() + "");
                    // The shared field is reset from this row's item when the dialog opens, so
                    // counting starts from this line and not from whichever row was bound last.
                    new_qty = item.getQuantity();
                    etHarga.setText(item.getRealPrice() + "");

                    ib_plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The value counts on from the dialog's own, which starts at this
                            // item's quantity.
                            new_qty = new_qty + 1;
                            et_q.setText(new_qty + "");
                        }
                    });

                    ib_min.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The minus button stops at 0, so the shown quantity never goes below
                            // zero.
                            if (new_qty != 0) {
                                new_qty = new_qty - 1;
                                et_q.setText(new_qty + "");
                            }
                        }
                    });
                    // Because the dialog is not cancelable, it only closes through its buttons.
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
                                        }
                                    });
                    AlertDialog alertD = alertDialogBuilder.create();
                    alertD.show();
                }
            });
        }

    }

    /**
     * Posts to findAllNaPercobaan for one menu id. On status "ok" it collects the entries of
     * prilude.data in a list of their own and shows that list in rv_adapter. It uses the adapter's
     * queue, built by the first bind.
     */
    public void getSubMenu(int food_order_menu_id, final RecyclerView rv_adapter) {
        // Example: menu id 42 gives getNewDomain() + "/food_order/findAllNaPercobaan/42?hash=" +
        // getHash().
        Website website = new Website();
        String myUrl = website.getNewDomain() + "/food_order/findAllNaPercobaan/"+food_order_menu_id+"?hash=" + website.getHash();
        Log.d("testsubmenuna",myUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, myUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse( String response) {
                        try {
                            Log.d("testsubmenuna",response);
                            // The body must be a JSON object with a "prilude" object. Bad JSON or
                            // any missing key throws and is caught below, so the row keeps
                            // whatever adapter it had.
                            JSONObject obj = new JSONObject(response);
                            JSONObject prilude = obj.getJSONObject("prilude");
                            //get the status and message from response JSONObject
                            String status = prilude.getString("status");
                            // A missing "message" throws before the status check, so the list is
                            // not shown even when the status is ok.
                            String message = prilude.getString("message");
                            //check the status
                            if (status.equalsIgnoreCase("ok")) {
                                // This menu's own add-ons, so no line shows another line's.
                                List<SubItemCartModel> sublist = new ArrayList<>();
                                //mengambil dari JSONObject menjadi JSONArray
                                /**
                                 * karena data yang mau di ambil lebih dari 1 maka
                                 * ambil dari JSONArray, jadi ambil kan dulu data JSONObject nya
                                 */
                                JSONArray jsonArray = prilude.getJSONArray("data");
                                // Every entry needs "name", "price" and "id" as ints where read.
                                // One bad entry aborts the whole list, because the exception
                                // leaves the loop.
                                for (int subItem = 0; subItem < jsonArray.length(); subItem++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(subItem);
                                    String nama_sub = jsonObject.getString("name");
                                    int realPrice = jsonObject.getInt("price");
                                    SubItemCartModel temp_sub_data = new SubItemCartModel();
                                    temp_sub_data.setNamaSubItem(nama_sub);
                                    temp_sub_data.setPriceSubItem(realPrice);
                                    temp_sub_data.setId_sub(jsonObject.getInt("id"));
                                    sublist.add(temp_sub_data);
                                }


                                //add data to adapter
                                SubItemAdapter subItemAdapter = new SubItemAdapter(sublist);
                                // Replaces the nested list's adapter; an empty "data" array gives
                                // an empty list.
                                rv_adapter.setAdapter(subItemAdapter);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("testsubmenuna","errorna "+e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d("testsubmenuna","errorna "+error.getMessage());
            }
        }) {
            // The POST sends no form fields; the menu id travels only in the path.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // DefaultRetryPolicy with one retry and multiplier 1.0 allows at most two attempts. The
        // first waits 20000 ms and the retry 20000 + 20000 × 1.0 = 40000 ms.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20); //20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // The queue field is null until a bind creates it, so this call depends on that earlier
        // bind.
        queue.add(stringRequest);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    /**
     * Holds the card's views; llAll is the CardView that receives the dialog click.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvSubItem;
        private TextView tv_menu_restaurant, tv_price;
        private EditText et_note_perbarang;
        private LinearLayout llDisc;
        private TextView tvPrice;
        private TextView tvDisc;
        private TextView tvPriceDisc;
        private ImageView iv_menu;
        private AVLoadingIndicatorView loading;
        private ImageButton ib_min, ib_plus;
        private CardView llAll;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            llAll = itemView.findViewById(R.id.llAll);
            tv_menu_restaurant = itemView.findViewById(R.id.tv_menu_restaurant);
            rvSubItem = itemView.findViewById(R.id.rv_sub_item);
            iv_menu = itemView.findViewById(R.id.iv_img_menu);
            tv_menu_restaurant = itemView.findViewById(R.id.tv_menu_restaurant);
            tv_price = itemView.findViewById(R.id.tv_price);
            ib_plus = itemView.findViewById(R.id.ib_plus);
            ib_min = itemView.findViewById(R.id.ib_min);
            loading = itemView.findViewById(R.id.loading);
            tvPriceDisc = itemView.findViewById(R.id.tvPriceDisc);
            tvDisc = itemView.findViewById(R.id.tvDisc);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            llDisc = itemView.findViewById(R.id.llDisc);
        }
    }

}
