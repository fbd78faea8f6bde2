/*
 * Shows a food order's menu lines as a cart and lets the driver change one line's quantity and
 * unit price. Each row shows the menu name, the unit price times quantity and the total after
 * discount. When a discount applies, the row also shows the display price struck out in red.
 * Tapping a row whose status is not 1 opens a dialog, and its OK button calls updateQty, which
 * posts the values and, on success, restarts the activity from its own intent so the whole cart
 * reloads. Each request method builds its own Volley queue, over hurlStack unless development mode
 * is on.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.MyApplication;
import com.obdeza.driver.R;
import com.obdeza.driver.Website;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.FoodOrderMenu;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RestaurantCartAdapter extends BaseAdapter {
	private Activity activity;
    private Context mContext;
	private LayoutInflater inflater;
    private TextView tv_perkiraan_harga,tvSubTotalDisc,tvTotalDiscount;
    private List<FoodOrderMenu> menuList;
    private int food_order_id   = 0;
    private int restaurant_id;
    private int user_id;
    public int idNa             = 0;
    private int quantity;
    private int new_qty;
    private boolean is0         = true;
    String isiNote              = "";
    private boolean is_development_mode;
    /**
     * Built once in the constructor and handed to every new request queue outside development
     * mode.
     */
    private HurlStack hurlStack;
	
	/**
	 * Looks up the current user's id through DBUser, stores the caller's list and views, and
	 * builds hurlStack. No queue is made here, because each request method creates its own.
	 */
	public RestaurantCartAdapter(Activity act,Context mContext, List<FoodOrderMenu> menuList, TextView tv_perkiraan_harga,
                                 TextView tvSubTotalDisc, TextView tvTotalDiscount){

        DBUser dbu          = new DBUser(act);
        user_id             = dbu.findUser().getUserId();

		this.activity = act;
        this.mContext = mContext;
        this.menuList = menuList;
        this.tv_perkiraan_harga = tv_perkiraan_harga;
        this.tvSubTotalDisc = tvSubTotalDisc;
        this.tvTotalDiscount = tvTotalDiscount;
        this.is_development_mode = ((MyApplication) act.getApplication()).getIsDevelopmentMode();
        hurlStack = new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast needs an https URL. A new ClientSSLSocketFactory supplies the socket
                // factory and hostname verifier for every connection. If that throws, the trace is
                // printed and the connection keeps its defaults.
                HttpsURLConnection httpsURLConnection =
                        (HttpsURLConnection) super.createConnection(url);

                try {
                    ClientSSLSocketFactory sslSocketFactory =
                            new ClientSSLSocketFactory(activity);
                    httpsURLConnection.setSSLSocketFactory(
                            sslSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(
                            sslSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
	}

	@Override
	public int getCount() {
		return menuList.size();
	}
	
	@Override
	public Object getItem(int location) {
		return menuList.get(location);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the row position, not the food order menu id.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

		// The first bind of a view inflates the layout and caches its children in a ViewHolder
		// stored as the view's tag. Recycled views reuse that holder, so every text, visibility
		// and listener below has to be set on every bind.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView         = inflater.inflate(R.layout.list_menu_restaurant_cart, null);

            holder              = new ViewHolder();
            holder.tv_menu_restaurant     = convertView.findViewById(R.id.tv_menu_restaurant);
            holder.tv_price               = convertView.findViewById(R.id.tv_price);
            holder.ib_plus                = convertView.findViewById(R.id.ib_plus);
            holder.ib_min                 = convertView.findViewById(R.id.ib_min);
            holder.loading                = convertView.findViewById(R.id.loading);

            holder.tvPriceDisc           = convertView.findViewById(R.id.tvPriceDisc);
            holder.tvDisc                = convertView.findViewById(R.id.tvDisc);
            holder.tvPrice                = convertView.findViewById(R.id.tvPrice);

            holder.llDisc                    = convertView.findViewById(R.id.llDisc);
            holder.llAll                    = convertView.findViewById(R.id.llAll);
            convertView.setTag(holder);
		} else {
            holder              = (ViewHolder) convertView.getTag();
		}

        final FoodOrderMenu m = menuList.get(position);
        // quantity and new_qty are adapter fields, not per-row state. Every bind overwrites them,
        // and the edit dialog starts new_qty again from its own row's quantity.
        quantity                            = m.getQuantity();
        new_qty                            = m.getQuantity();
        holder.tv_menu_restaurant.setText(m.getMenuName());

        NumberFormat nf     = NumberFormat.getInstance(Locale.getDefault());
        // The pattern groups digits in threes with no decimals, using the default locale's
        // separator. For example, 25000 prints as 25,000 in an English locale.
        DecimalFormat formatter = new DecimalFormat("#,###,###");

        final String hasil_price    = formatter.format(m.getRealPrice());
        final String hasil_dispPrice    = formatter.format(m.getDisplayPrice());
        String hasil_priceAfter    = formatter.format(m.getTotalPriceAfterDisc());
        String hasil_disc    = formatter.format(m.getDiscountPrice());

        // A zero discount hides the struck-out price and shows tvDisc as, say, Rp 15,000 x (2)
        // above the after-discount total. A non-zero discount also shows the display price with
        // strike-through in red, and turns the other two green.
        if(m.getDiscountPrice()==0){
            holder.llDisc.setVisibility(View.VISIBLE);
            holder.tvPrice.setVisibility(View.GONE);
            holder.tvDisc.setText("Rp "+hasil_price+" x ("+m.getQuantity()+") ");
            holder.tvPriceDisc.setText("Rp "+ hasil_priceAfter);

        }else {
            holder.llDisc.setVisibility(View.VISIBLE);
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText("Rp "+hasil_dispPrice);
            holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvPrice.setTextColor(activity.getResources().getColor(R.color.merah));

            holder.tvPriceDisc.setText("Rp "+ hasil_priceAfter);
            holder.tvPriceDisc.setTextColor(activity.getResources().getColor(R.color.main_green_stroke_color));
            holder.tvDisc.setText("Rp "+hasil_price+" x ("+m.getQuantity()+") ");
            holder.tvDisc.setTextColor(activity.getResources().getColor(R.color.main_green_stroke_color));

        }

        // Rows with status 1 get no edit dialog, nor keep the one of a recycled row.
        if(m.getStatusNa()!=1){
            holder.llAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a fresh dialog from custom_input_text_b, filled with this
                    // row's name, quantity and real price. Plus, minus and OK all share the
                    // adapter field new_qty.
                    LayoutInflater factory = LayoutInflater.from(activity);
                    final View newView = factory.inflate(R.layout.custom_input_text_b, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(newView);
                    final EditText etHarga  = newView.findViewById(R.id.etHarga);
                    final EditText etQty    = newView.findViewById(R.id.et_qty);
                    TextView tvMenuName    = newView.findViewById(R.id.tvMenuName);
                    ImageButton ibMin           = newView.findViewById(R.id.ib_min);
                    ImageButton ibPlus           = newView.findViewById(R.id.ib_plus);

                    tvMenuName.setText(m.getMenuName());
                    etQty.setText(""+m.getQuantity());
                    new_qty = m.getQuantity();
                    etHarga.setText(""+m.getRealPrice());

                    ibPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plus counts on from the dialog's current value. With quantity 3,
                            // two taps give 5.
                            new_qty     = new_qty+1;
                            etQty.setText(new_qty+"");


                        }
                    });
                    ibMin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Minus works the same way. With quantity 3, two taps give 1. It
                            // does nothing while new_qty is 0.
                            if(new_qty !=0){
                                new_qty  = new_qty-1;


                                etQty.setText(new_qty+"");
                            }


                        }
                    });

                    // The dialog is not cancelable, so Back and outside taps do nothing. Cancel
                    // only dismisses it.
                    builder.setCancelable(false)
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Sends the quantity field's text, as plus and minus
                                            // or the driver left it, and the price field's text,
                                            // both unparsed. This row's spinner shows progress.
                                            updateQty(etQty.getText().toString(),m.getFoodOrderMenuId(),holder.loading,etHarga.getText().toString());

                                        }

                                    });

                    // The driver can also type directly into either field, and OK sends whatever
                    // text is there at that moment.
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

        }else {
            // Clearing the listener stops a recycled row from keeping the dialog of the row it
            // showed before.
            holder.llAll.setOnClickListener(null);
        }

		return convertView;
	}
    /**
     * Posts an empty form to /food_order/findAllNaPercobaan/ followed by the id, with the hash in
     * the query. The URL and the reply are logged under testsubmenuna. The parameter shadows the
     * food_order_id field.
     */
    public void getSubMenu(int food_order_id){
        Website webs = new Website();
        String link   = webs.getNewDomain()+"/food_order/findAllNaPercobaan/"+food_order_id+"?hash="+webs.getHash();
        Log.d("testsubmenuna",link);

        // A new queue for this call: Volley's default stack in development mode, hurlStack
        // otherwise.
        RequestQueue queue;
        if(is_development_mode){
            queue   = Volley.newRequestQueue(activity);
        }
        else{
            queue   = Volley.newRequestQueue(activity, hurlStack);
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, link, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.d("testsubmenuna",response);

                    // The parse throws when the reply is not JSON or lacks prilude, status or
                    // message. That lands in the catch, which shows the error_json toast.
                    JSONObject jObj             = new JSONObject(response);
                    JSONObject jError           = jObj.getJSONObject("prilude");
                    String status               = jError.getString("status");
                    String message              = jError.getString("message");

                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_json), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Log.d("testsubmenuna","errorna "+e.getMessage());

                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only printed and logged, and the driver sees nothing.
                error.printStackTrace();
                Log.d("testsubmenuna","errorna "+error.getMessage());

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

	/**
	 * Shows the given row's spinner, then posts food_order_menu_id, quantity and new_harga to
	 * /food_order_menu/updateDriver. Both strings are sent exactly as typed, so a blank or
	 * non-numeric field reaches the server unchanged. The new_qty parameter shadows the adapter
	 * field of the same name.
	 */
	public void updateQty(final String new_qty,final int food_order_menu_id, final AVLoadingIndicatorView loading, final String new_harga) {
        loading.setVisibility(View.VISIBLE);

        Website webs    = new Website();
        String link   = webs.getNewDomain()+"/food_order_menu/updateDriver?hash="+webs.getHash();

        Log.d("test",food_order_menu_id+" "+link);

        RequestQueue queue;
        // Like getSubMenu, this builds a fresh queue per call, choosing the stack by development
        // mode.
        if(is_development_mode){
            queue   = Volley.newRequestQueue(activity);
        }
        else{
            queue   = Volley.newRequestQueue(activity, hurlStack);
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, link, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The spinner is hidden as soon as any reply arrives, before parsing.
                loading.setVisibility(View.GONE);
                Log.d("test",response);
                try {
                    JSONObject jObj         = new JSONObject(response);
                    JSONObject jError       = jObj.getJSONObject("prilude");
                    String status           = jError.getString("status");
                    String message          = jError.getString("message");

                    // A prilude status of error, in any case, shows the server's message as a long
                    // toast and leaves the cart as it was.
                    if(status.equalsIgnoreCase("error")){
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                    else{
                        // A missing data object or new_qty throws into the catch. A value of 0 and
                        // any other value are handled the same way.
                        JSONObject jData    = jError.getJSONObject("data");
                        int new_quantity    = jData.getInt("new_qty");

                        if(new_quantity==0){
                            // The activity relaunches itself with its own intent and finishes, so
                            // the list is rebuilt from the server rather than updated in place.
                            Intent intent = activity.getIntent();
                            activity.startActivity(intent);
                            activity.finish();
                        }else {
                            Intent intent = activity.getIntent();
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_json), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the spinner is hidden and the trace printed, with no
                // message to the driver.
                loading.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("food_order_menu_id", String.valueOf(food_order_menu_id));
                params.put("quantity", String.valueOf(new_qty));
                params.put("new_harga", String.valueOf(new_harga));
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // The timeout is 20000 ms, with Volley's default retry count and backoff. With a
        // multiplier of 1, the retry waits 40000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
	}

	/**
	 * Caches one row's child views so recycled rows skip findViewById. It is stored as the row
	 * view's tag.
	 */
	static class ViewHolder{
        TextView tv_menu_restaurant,tv_price, tvPriceDisc, tvDisc, tvPrice;
        EditText et_note_perbarang;
        ImageButton ib_plus, ib_min;
        AVLoadingIndicatorView loading;
        LinearLayout llDisc, llAll;
    }
}
