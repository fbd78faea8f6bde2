/*
 * Shows a driver's order history screen, with the day's distance, earnings, admin fee and net pay
 * at the top and a list of past orders below that can be tapped. onCreate reads the stored driver
 * id and binds the views. getDailyStatistics then fetches the totals, and once they arrive it
 * calls getData, which fetches the orders from another endpoint and fills listOrder. listOrder is
 * shared by the fetch, the adapter and the item click handler, so a row position maps straight to
 * an entry. Pull-to-refresh reruns the same chain, and the back arrow finishes the activity.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.obdeza.driver.adapter.OrderAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.Order;
import com.obdeza.driver.util.SingletonVolley;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRiwayat extends Activity
{

    private DBUser dbUser;
    /**
     * Id of the locally stored user, read once in onCreate and used in both request URLs.
     */
    private int driver_id;

    private Toolbar toolbar;
    private ExpandableHeightListView lv_order;
    private OrderAdapter adapter;
    /**
     * Backing list for the order rows: cleared only in getDailyStatistics, appended to only in
     * getData, and indexed directly by the item click handler.
     */
    private List<Order> listOrder=new ArrayList<>();

    private TextView tv_total_penghasilan,tv_total_jarak,tv_biaya_admin,tv_penghasilan_bersih;
    private AVLoadingIndicatorView pb_loading;

    /**
     * Screen width in pixels, handed to OrderAdapter each time it is built.
     */
    private int lebar_layar;
    /**
     * These four fields are written only inside the statistics response and hold the values of the
     * last element parsed there.
     */
    private double total_jarak;
    private int total_harga;
    private int fee_admin;
    private int fee_driver;
    private RefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_riwayat);

        dbUser=new DBUser(this);
        // A stored user is expected at this point; the id is read once and stays fixed for the
        // life of the activity.
        driver_id=dbUser.findUser().getUserId();

        // Views must be bound before getDailyStatistics and setKlik, since their callbacks and
        // listeners use toolbar, the text views, pb_loading and lv_order.
        setLayout();
        getDailyStatistics();
        setKlik();
    }

    public void setLayout()
    {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        tv_total_penghasilan=findViewById(R.id.tv_total_penghasilan);
        tv_total_jarak=findViewById(R.id.tv_total_jarak);
        tv_biaya_admin=findViewById(R.id.tv_biaya_admin);
        tv_penghasilan_bersih=findViewById(R.id.tv_penghasilan_bersih);
        swipeRefresh=findViewById(R.id.refreshLayout);

        DisplayMetrics displaymetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        lebar_layar=displaymetrics.widthPixels;

        pb_loading=findViewById(R.id.pb_loading);

        lv_order=findViewById(R.id.lv_order);
        // Expanded mode makes the list take the full height of all its rows rather than scroll on
        // its own.
        lv_order.setExpanded(true);
    }

    public void getDailyStatistics()
    {
        // Clearing here rather than in getData means each refresh starts from an empty list and
        // getData only appends; if this request fails, getData is never called and the list stays
        // empty.
        listOrder.clear();
        if(adapter!=null) adapter.notifyDataSetChanged(); // the list shown is emptied: tell it before the next layout

        Website website=new Website();
        // The totals come from the newer domain with a hash query parameter, while the order list
        // in getData uses the older domain and takes only the driver id.
        String url=website.getNewDomain()+"/ordertransport/find_daily_statistics_driver/"+driver_id+"?hash="+website.getHash();
        Log.d("test",url);
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                try
                {
                    // Each element overwrites the four totals instead of adding to them, so with
                    // several elements the screen shows the last one's values, and with an empty
                    // array the fields keep whatever they held before.
                    for (int i=0; i<response.length(); i++)
                    {
                        JSONObject jObj=response.getJSONObject(i);
                        // A field whose text is "null", in any letter case, is taken as zero
                        // instead of being parsed as a number; the same check guards the other
                        // three fields.
                        if(jObj.getString("jarak").equalsIgnoreCase("null"))
                        {
                            total_jarak=0;
                        }
                        else
                        {
                            total_jarak=jObj.getDouble("jarak");
                        }

                        if(jObj.getString("harga").equalsIgnoreCase("null"))
                        {
                            total_harga=0;
                        }
                        else
                        {
                            total_harga=jObj.getInt("harga");
                        }

                        if(jObj.getString("fee_admin").equalsIgnoreCase("null"))
                        {
                            fee_admin=0;
                        }
                        else
                        {
                            fee_admin=jObj.getInt("fee_admin");
                        }

                        if(jObj.getString("fee_driver").equalsIgnoreCase("null"))
                        {
                            fee_driver=0;
                        }
                        else
                        {
                            fee_driver=jObj.getInt("fee_driver");
                        }
                    }

                    //Display Daily Statistics Data
                    String jarak = String.format("%.2f",total_jarak);
                    // Distance gets two decimals, e.g. a total_jarak of 12.345 is formatted as
                    // "12.35" and shown as "12.35 KM".
                    tv_total_jarak.setText(jarak + " KM");
                    // %,d adds the default locale's grouping separators, e.g. 1500000 becomes
                    // "1,500,000" in an English locale.
                    String harga = String.format("%,d",total_harga);
                    tv_total_penghasilan.setText("Rp "+harga);

                    String penghasilan_bersih_driver = String.format("%,d",fee_driver);
                    tv_penghasilan_bersih.setText("Rp "+penghasilan_bersih_driver);
                    String fee_admin_driver = String.format("%,d",fee_admin);
                    tv_biaya_admin.setText("Rp "+fee_admin_driver);

                    //Load data order
                    if(total_jarak>0)
                    {
                        // Both branches load the order list; here the spinner stays up until
                        // getData's response or error hides it.
                        getData();
                    }
                    else
                    {
                        // With no distance the spinner is hidden at once, and getData still runs
                        // and hides it again when it finishes.
                        getData();
                        pb_loading.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A parse error returns before getData is called, so no orders are loaded and
                    // the spinner is not hidden on this path.
                    Toast.makeText(OrderRiwayat.this,"Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or server error the spinner is left as it is and getData is never
                // called.
                Toast.makeText(OrderRiwayat.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
            }
        });

        SingletonVolley.getInstance(OrderRiwayat.this).addToRequestQueue(jArr);
    }

    public void getData()
    {
        Website web=new Website();
        String url=web.getDomain()+"/klik_driver_order_history.php?driver_id="+driver_id;
        Log.d("test",url);
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                try
                {
                    for (int i=0; i<response.length(); i++)
                    {
                        JSONObject jObj=response.getJSONObject(i);
                        // Every key read below is required: a missing key throws JSONException,
                        // which ends the loop and skips building the adapter, so rows already
                        // added are not shown.
                        Order o=new Order();
                        o.setOrderTransportId(jObj.getInt("order_transport_id"));
                        o.setUserId(jObj.getInt("user_id"));
                        o.setNama(jObj.getString("full_name"));
                        o.setAlamatAwal(jObj.getString("pick_up_address"));
                        o.setAlamatTujuan(jObj.getString("destination_address"));
                        o.setJenisOrder(jObj.getInt("order_type"));
                        o.setStatus(jObj.getInt("status"));
                        o.setNote(jObj.getString("note"));
                        o.setLatAwal(jObj.getDouble("pick_up_loc_lat"));
                        o.setLngAwal(jObj.getDouble("pick_up_loc_lng"));
                        o.setLatTujuan(jObj.getDouble("destination_loc_lat"));
                        o.setLngTujuan(jObj.getDouble("destination_loc_lng"));
                        o.setStatusTeks(jObj.getString("status_teks"));
                        o.setUrl_client_photo(jObj.getString("client_photo"));
                        o.setJenisOrderTeks(jObj.getString("order_type_teks"));
                        listOrder.add(o);
                    }
                    // A new adapter is made over the same listOrder on each load; this is the
                    // adapter getDailyStatistics notifies when it clears the list.
                    adapter=new OrderAdapter(OrderRiwayat.this,listOrder,lebar_layar);
                    lv_order.setAdapter(adapter);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(OrderRiwayat.this,"Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                }
                // Runs after both success and a parse failure, so the spinner is hidden either
                // way.
                pb_loading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                pb_loading.setVisibility(View.GONE);
                Toast.makeText(OrderRiwayat.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
            }
        });

        SingletonVolley.getInstance(OrderRiwayat.this).addToRequestQueue(jArr);
    }

    public void setKlik()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position i indexes listOrder directly, which holds because the adapter is built
                // over that same list.
                Order order=listOrder.get(i);
                Intent intent=new Intent(OrderRiwayat.this,OrderDetail.class);
                intent.putExtra("order_transport_id",order.getOrderTransportId());
                intent.putExtra("driver_id",order.getDriverId());
                intent.putExtra("user_id",order.getUserId());
                intent.putExtra("status",order.getStatus());
                intent.putExtra("lat_awal",order.getLatAwal());
                intent.putExtra("lng_awal",order.getLngAwal());
                intent.putExtra("lat_tujuan",order.getLatTujuan());
                intent.putExtra("lng_tujuan",order.getLngTujuan());
                intent.putExtra("note",order.getNote());
                intent.putExtra("order_type",order.getJenisOrder());
                intent.putExtra("status_teks",order.getStatusTeks());
                // OrderDetail receives the order's ids, coordinates, note, type and status as
                // extras; the name, addresses and photo are not passed.
                startActivity(intent);
            }
        });

        swipeRefresh.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                getDailyStatistics();
                // finishRefresh(2000) ends the pull animation after a fixed 2000 ms delay, whether
                // or not the requests have returned.
                refreshlayout.finishRefresh(2000);
            }
        });
    }

}
