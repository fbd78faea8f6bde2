/*
 * Shows a driver the list of new orders around their position. onCreate builds the shared Volley
 * queue, with a client SSL socket factory outside development mode. It puts the most accurate last
 * known fix, or a fixed fallback, into the static latitude and longitude, finds the views, then
 * asks the server through isActiveOrder about the driver's state. An answer of "1" loads the list
 * with getData and wires clicks and pull-to-refresh with setKlik. An answer of "2" blocks the
 * screen with a dialog leading to OrderAktif or MainActivity. Requests are tagged with the
 * activity so onDestroy can cancel pending ones.
 */
package com.obdeza.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.obdeza.driver.adapter.OrderAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.lib.GpsService;
import com.obdeza.driver.model.Order;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.RandomHash;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location and Google API client callbacks below have empty bodies; the position is read once,
 * in onCreate, through getLastKnownLocation.
 */
public class OrderBaru extends Activity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    private static GoogleMap mMap;
    /**
     * Static, so the position is shared by every instance of this class; getData writes both
     * values into its request path.
     */
    private static Double latitude,longitude;
    private RandomHash randomHash;
    private static View view;

    private Toolbar toolbar;
    private ExpandableHeightListView lv_order;
    private int lebar_layar;
    /**
     * Public and static: each onCreate replaces it with a new queue, and every request of this
     * screen is added to it.
     */
    public static RequestQueue queue;

    private GpsService gpsService;

    private RefreshLayout swipeRefresh;
    private MapView mapView;

    private int driver_id,driver_type;
    private OrderAdapter adapter;
    /**
     * Rows behind lv_order: getData clears and refills it, and the click listener in setKlik reads
     * it by clicked position, so its order must match the rows shown.
     */
    private List<Order> listOrder = new ArrayList<>();

    private HurlStack hurlStack;
    /**
     * Read from MyApplication in onCreate; it chooses between the default queue and the
     * SSL-wrapped one.
     */
    private boolean is_development_mode;

    private AVLoadingIndicatorView pb_loading;

    private Boolean mRequestingLocationUpdate;

    private Location mLastLocation;
    private Location mCurrentLocation;

    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_baru);

        randomHash = new RandomHash();

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        // Each connection from this stack is cast to HttpsURLConnection, so only https URLs can
        // pass through it. The client SSL factory then sets the socket factory and hostname
        // verifier on each connection. If building the factory throws, the stack trace is printed
        // and the connection is returned with its default TLS settings.
        hurlStack = new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);

                try{
                    ClientSSLSocketFactory mClientSSLSocketFactory = new ClientSSLSocketFactory(OrderBaru.this);
                    httpsURLConnection.setSSLSocketFactory(mClientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(mClientSSLSocketFactory.getHostnameVerifier());
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // Development mode uses Volley's default stack, without the client SSL settings.
        if(is_development_mode==true) {
            queue = Volley.newRequestQueue(this);
        }else{
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        mLocationRequest = new LocationRequest();
        mRequestingLocationUpdate = true;

        // Null when neither location permission is granted or no enabled provider has a fix, in
        // which case the fixed coordinates below are used.
        mLastLocation = getLastKnownLocation();

        if(mLastLocation != null) {
            latitude    = mLastLocation.getLatitude();
            longitude   = mLastLocation.getLongitude();
        }else{
            // fixed fallback position when no location is known
            latitude    = -2.56314;
            longitude   = 140.693681;
        }

        setLayout();
        // Runs after setLayout because both response handlers use pb_loading and lv_order.
        isActiveOrder();

    }

    /**
     * Reads the stored driver into driver_id and driver_type, which getParams and getData both
     * use, so this must run before getData. It then POSTs driver_id to the status endpoint. Only
     * the bodies "1" and "2" (compared ignoring case) lead to any action; any other body changes
     * nothing on screen.
     */
    public void isActiveOrder(){

        DBUser dbu = new DBUser(OrderBaru.this);
        User driver = dbu.findUser();
        driver_id = driver.getUserId();
        driver_type = driver.getDriverType();

        // A new random hash is appended on every call, so each status check gets a distinct URL.
        String url = new Website().getDomain()+"/klik_driver_is_narik.php?hash="+randomHash.getRandomHash();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is not cancelable, so back and outside touches don't close
                        // it; only its two buttons move the driver on.
                        if (response.equalsIgnoreCase("2")) {
                            pb_loading.setVisibility(View.GONE);

                            final Dialog dialog = new Dialog(OrderBaru.this);
                            dialog.setCancelable(false);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_with_button);
                            ((TextView) dialog.findViewById(R.id.tv_dialog_title))
                                    .setText("Sedang Menerima Order");
                            ((TextView) dialog.findViewById(R.id.tv_dialog_message))
                                    .setText("Anda memiliki Order yang belum selesai, silakan untuk menyelesaikan order terlebih dahulu.");
                            final Button btn_top   = dialog.findViewById(R.id.btn_top);
                            btn_top.setText("Lihat Order");
                            final Button btn_bottom   = dialog.findViewById(R.id.btn_bottom);
                            btn_bottom.setText("Beranda");

                            btn_top.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(OrderBaru.this, OrderAktif.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, an OrderAktif already in the
                                    // task is brought forward and the activities above it are
                                    // closed.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            });

                            btn_bottom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(OrderBaru.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            });

                            dialog.show();

                        } else if (response.equalsIgnoreCase("1")) {
                            // The refresh listener is set inside setKlik, so pull-to-refresh only
                            // works after the first "1" answer; each refresh that gets "1" again
                            // reloads and rewires.
                            getData();
                            setKlik();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts after the retry, and HTTP error codes all end
                        // here: the indicator is hidden and a dismissable error dialog is shown.
                        pb_loading.setVisibility(View.GONE);

                        final Dialog alertd = new Dialog(OrderBaru.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);
                        final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                        final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                        tv_pesan_error.setText("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertd.hide();
                            }
                        });

                        alertd.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a form field; for example, driver 12 gives the body driver_id=12.
                params.put("driver_id", driver_id + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Matches the form encoding that getParams produces.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // 20 seconds becomes 20000 ms. With one retry and Volley's default backoff multiplier of
        // 1, the retry's timeout grows to 20000 + 20000 × 1 = 40000 ms, so the request fails after
        // two attempts.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // The tag lets onDestroy cancel this request with queue.cancelAll(this).
        stringRequest.setTag(this);

        queue.add(stringRequest);
    }

    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        // The back arrow works from the start, whatever the status check answers.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_order    = findViewById(R.id.lv_order);
        lv_order.setExpanded(true);

        // The screen width in pixels is kept for OrderAdapter, which receives it on each load.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        lebar_layar = displayMetrics.widthPixels;

        swipeRefresh = findViewById(R.id.refreshLayout);

        pb_loading  = findViewById(R.id.pb_loading);
    }

    /**
     * Replaces the list with the server's orders for driver_id near the static latitude and
     * longitude. driver_id must already have been set by isActiveOrder.
     */
    public void getData(){
        listOrder.clear();
        if (adapter != null) adapter.notifyDataSetChanged(); // the list shown is emptied: tell it before the next layout

        Website ws  = new Website();
        // Doubles are concatenated with their Java text form; for example, driver 12 at -2.5,
        // 140.7 gives the path /ordertransport/new_active_order/12/-2.5/140.7, followed by the
        // hash query.
        String url  = ws.getNewDomain()+"/ordertransport/new_active_order/"+driver_id+"/"+latitude+"/"+longitude+"?hash="+ws.getHash();
        Log.d("test","OrderBaru,findCartDetail:url="+url);
        JsonArrayRequest arrReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Every object must carry all of these keys with matching types. A
                            // missing or mistyped one throws JSONException, which stops the loop
                            // and shows the toast instead of setting a new adapter.
                            for(int i=0 ; i<response.length(); i++){
                                JSONObject obj      = response.getJSONObject(i);
                                Order order         = new Order();

                                order.setOrderTransportId(obj.getInt("order_transport_id"));
                                order.setUserId(obj.getInt("user_id"));
                                order.setNama(obj.getString("full_name"));
                                order.setAlamatAwal(obj.getString("pick_up_address"));
                                order.setAlamatTujuan(obj.getString("destination_address"));
                                order.setJenisOrder(obj.getInt("order_type"));
                                order.setStatus(obj.getInt("status"));
                                order.setNote(obj.getString("note"));
                                order.setLatAwal(obj.getDouble("pick_up_loc_lat"));
                                order.setLngAwal(obj.getDouble("pick_up_loc_lng"));
                                order.setLatTujuan(obj.getDouble("destination_loc_lat"));
                                order.setLngTujuan(obj.getDouble("destination_loc_lng"));
                                order.setStatusTeks(obj.getString("status_teks"));
                                order.setDriverTypeId(obj.getInt("driver_type_id"));
                                order.setJenisOrderTeks(obj.getString("order_type_text"));
                                order.setUrl_client_photo(obj.getString("client_photo"));

                                listOrder.add(order);
                            }

                            // A fresh adapter is built on each load, over the same listOrder
                            // instance.
                            adapter = new OrderAdapter(OrderBaru.this,listOrder,lebar_layar);
                            lv_order.setAdapter(adapter);

                        } catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(OrderBaru.this,"Ada masalah saat mengambil data JSON. Silakan coba lagi.",Toast.LENGTH_LONG).show();
                        }
                        // Reached after both a full parse and a JSON error, so the indicator is
                        // always hidden once a response arrives.
                        pb_loading.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb_loading.setVisibility(View.GONE);
                        Toast.makeText(OrderBaru.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi",Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Caching is off so every load, including pull-to-refresh, goes to the server.
        arrReq.setShouldCache(false);
        arrReq.setTag(this);
        queue.add(arrReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way (the blocking or error dialog among them) have no screen left to show on.
        queue.cancelAll(this);
    }

    /**
     * Wires the list click and pull-to-refresh. The list listener relies on listOrder matching
     * the rows shown.
     */
    public void setKlik(){
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        // position indexes listOrder directly, which holds as long as the adapter
                        // shows the rows in the list's order.
                        Order order = listOrder.get(position);
                        Intent intent;

                        // Order type 1 passes the full route and status to OrderDetail. Type 5
                        // opens CourierDetail, and any other type opens OrderDetail; both of these
                        // pass only the order id.
                        switch (order.getJenisOrder()){
                            case 1 :
                                intent = new Intent(OrderBaru.this, OrderDetail.class);
                                intent.putExtra("order_transport_id",order.getOrderTransportId());
                                intent.putExtra("driver_id",        order.getDriverId());
                                intent.putExtra("user_id",          order.getUserId());
                                intent.putExtra("status",           order.getStatus());
                                intent.putExtra("lat_awal",         order.getLatAwal());
                                intent.putExtra("lng_awal",         order.getLngAwal());
                                intent.putExtra("lat_tujuan",       order.getLatTujuan());
                                intent.putExtra("lng_tujuan",       order.getLngTujuan());
                                intent.putExtra("note",             order.getNote());
                                intent.putExtra("order_type",       order.getJenisOrder());
                                startActivity(intent);
                                break;
                            case 5 :
                                intent = new Intent(OrderBaru.this, CourierDetail.class);
                                intent.putExtra("order_transport_id",order.getOrderTransportId());
                                startActivity(intent);
                                break;
                            default:
                                intent = new Intent(OrderBaru.this, OrderDetail.class);
                                intent.putExtra("order_transport_id",order.getOrderTransportId());
                                startActivity(intent);
                                break;
                        }
            }
        });

        swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isActiveOrder();
                // The refresh animation closes after 2000 ms, whether or not the status request
                // has finished by then.
                refreshLayout.finishRefresh(2000);
            }
        });
    }

    /**
     * Asks each enabled provider for its last fix and keeps the one with the smallest accuracy
     * radius; for example, a GPS fix of 8 m beats a network fix of 30 m. Returns null if neither
     * location permission is granted or no provider has a fix. No new fix is requested here.
     */
    private Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        Location bestLocation = null;

        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // The first non-null fix is always taken; a later one replaces it only if its accuracy
            // radius is strictly smaller.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
