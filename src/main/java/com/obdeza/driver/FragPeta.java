/*
 * Runs the driver's home screen: a map with the driver's own marker and nearby drivers, a profile
 * panel with balance, rating, points, vehicle data, daily stats and order history, an image
 * slider, a QR code dialog and an online/offline switch. onCreateView binds the views in
 * setLayout, loads the profile with getAll and the slider with getDataImageSlider, starts a 5 s
 * timer in setMaps and wires the clicks in setKlik. Each tick runs sendLocation on the UI thread,
 * and a successful answer chains into nearbyDriver, which redraws markers. The static latitude,
 * longitude and tempatTerakhir are shared by the map callback, the timer, the switch listener and
 * the request callbacks.
 */
package com.obdeza.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.obdeza.driver.adapter.OrderAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.lib.MapViewScrollable;
import com.obdeza.driver.model.ImageSliderModel;
import com.obdeza.driver.model.Order;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ScreenSize;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreateView hands the map to onMapReady,
 * which stores it in mMap.
 */
public class FragPeta extends Fragment implements OnMapReadyCallback {

    public FragPeta() {
        // Required empty public constructor
    }

    private DBUser dbUser;
    private User userModel;
    /**
     * Online flag as last confirmed: getAll sets it from statusDriver, and onOffNa sets it on a
     * successful change. The timer uses it to choose updateLocation 1 or 0, and the switch
     * listener compares the switch position against it to skip changes that only mirror this
     * value.
     */
    public static boolean tempatTerakhir;
    private ScrollView scrollView;
    private LinearLayout ll_atas, KlikClose;
    private LinearLayout llRating, llWecare, llMpay;
    private RequestQueue queue;
    private ProgressDialog loading;
    private ProgressBar loading_bar;
    private RefreshLayout swipeRefresh;
    private RelativeLayout RLPeta;
    private LinearLayout LLSwipe;
    private ViewGroup kelompok;
    private TextView    tvMpayDriver, tvWeCare;
    /**
     * Reset to empty before each reload; showImage overwrites it once per slide, so after a load
     * it holds the last slide's URL.
     */
    private String  urlImage    = "";

    /* text slider */
    private DefaultSliderView   textSliderView;
    private SliderLayout slideImage;
    private PagerIndicator  CustomeIndicators;
    /**
     * Filled by the getDataImageSlider answer ("data" entries first, then "data_per_app" entries)
     * and turned into slides by showImage.
     */
    private List<ImageSliderModel> listSlider = new ArrayList<>();

    private HurlStack hurlStack;
    private  LinearLayout llQrcode;
    /* map */
    private MapViewScrollable location_map;
    private TextView    tvRatingDriver;
    /* qr code */
    private Resources res;
    /**
     * Empty until getAll reads it; the QR button calls updateBarcode while it is empty and
     * showDialog once it holds a value.
     */
    private String  barcode = "";
    private DialogPlus  dialogPlus;
    /**
     * Waiting-order count from the last notification; sendLocation notifies only when the server
     * count differs from it.
     */
    private int jumlah_order = 0;
    /* detail profile */
    private SimpleDraweeView ivProfile;
    private ImageView ivProfile2;

    /* location */
    private Location mLastLocation;

    private List<Order> listOrder;
    private OrderAdapter    adapter;

    private ScreenSize  ss;
    private SimpleDraweeView  iv_profile;
    private LinearLayout    LL_saldo;
    private LinearLayout    LL_status;
    private LinearLayout    LL_no_internet;
    private LinearLayout    LL_tabungan;
    private LinearLayout    LL_wecare;
    private ImageView   iv_barcode;

    private TextView    tv_fullname, tv_saldo, tv_status, tv_poin, tv_wecare, tv_tabungan;
    /* history move history */
    private ExpandableHeightListView    lv_daftar_history;
    private TextView    tv_jumlah_order, tv_jumlah_pendapatan, tv_jarak;

    /**
     * Used by setMaps as both the first delay and the period in milliseconds, so the first
     * location post happens 5 s after the view is created.
     */
    public static final long GET_NEW_LOCATION_TIMER = 5000;

    private TextView    tv_jenis_driver, tv_merk_kendaraan, tv_tipe_kendaraan, tv_plat_nomor, tv_color_kendaraan;
    /**
     * Copied from driver_type at the end of a successful getAll. Until then it is 0, which matches
     * no case in nearbyDriver, so no other drivers' markers are drawn.
     */
    private int driverType;

    private LinearLayout    LL_poin;
    private TextView    tv_receivable;
    private LinearLayout    LL_receivable;

    /**
     * Own position at the previous own row of a nearbyDriver answer. Starting at 0.0, the first
     * comparison measures from (0, 0) and redraws unless the position lies within 15 m of that
     * point.
     */
    private  double        awalLat = 0.0;
    private  double        awalLong = 0.0;
    /**
     * Current own position, written by onMapReady and by the timer, and read by nearbyDriver,
     * sendLocation and the centre button; when no last-known location exists both are set to the
     * fixed fallback pair.
     */
    private static double latitude;
    private static double longitude;

    /**
     * Filled from the phone field of a successful getAll answer.
     */
    public static String   noHandphone = "";

    private SwitchButton    switch_button;

    private boolean is_development_mode;
    private Website web;

    private boolean statusNa    = false;

    /**
     * Null until onMapReady runs; setTanda checks it before use.
     */
    private static GoogleMap mMap;

    private ImageButton btnCenter;
    /**
     * Counts the own-marker redraws in nearbyDriver; it is only written to the log.
     */
    int ownMarkerRedraws = 0;

    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Created by setMaps and cancelled in onDestroyView.
     */
    private Timer timer;
    /** The other drivers' markers from the last nearbyDriver answer. */
    private List<Marker> markerNearby = new ArrayList<>();

    /**
     * The order is needed: the view must be inflated before setLayout binds fields from it, and
     * setLayout must run before getAll, getDataImageSlider and setKlik touch those fields. The map
     * view is forwarded onCreate and onResume by hand because a MapView needs its host's lifecycle
     * calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_frag_peta, container, false);

        /* res untuk mengganti warna semua */
        res = getResources();

        /* mengetahui ukuran layar hp */
        ss = new ScreenSize(FragPeta.this.getActivity());
        /* list order */
        listOrder = new ArrayList<>();
        // The adapter gets the screen width from ScreenSize and holds the same listOrder that
        // getAll fills.
        adapter = new OrderAdapter(getActivity(), listOrder, ss.getWidth());
        adapter.notifyDataSetChanged();
        /* DB user. digunakan untuk mengetahui data user dari device */
        dbUser = new DBUser(FragPeta.this.getActivity());
        // The user row stored on the device supplies the user id and email that the requests below
        // send.
        userModel = dbUser.findUser();

        // Every request in this fragment goes through the queue that MainActivity holds
        // statically.
        queue = MainActivity.queue;
        // Gets the MapView from the XML layout and creates it
        location_map = view.findViewById(R.id.location_map);
        location_map.onCreate(icicle);

        // Gets to GoogleMap from the MapView and does initialization stuff
        if(location_map!=null){
            location_map.onCreate(null);
            location_map.onResume();
            // The map arrives later through onMapReady, so mMap stays unset for any code that runs
            // before that callback.
            location_map.getMapAsync(this);
          }

        // Binds every view field; getAll right after already uses loading_bar, switch_button and
        // the text views.
        setLayout();
        getAll();

        getDataImageSlider();
        // The Timer is kept in a field and cancelled in onDestroyView, so each view has one.
        setMaps();
        setKlik();

        return view;
    }


    /**
     * Set in onCreateView and used by setLayout for every findViewById.
     */
    private View view;

    /**
     * Stores the map, hides the my-location button and, only with fine or coarse location
     * permission, turns on the location layer and moves the camera to the most accurate last-known
     * position or to the fallback pair, at zoom 17.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Need to check permissions to access location

        // Without location permission nothing else is set up
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without permission the camera stays at the map's default view and latitude/longitude
            // keep their earlier values.
            return;
        }
        mMap.setMyLocationEnabled(true);
        try {
            // A failure here is only printed; the camera step below still runs.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Writing the static coordinates here gives sendLocation and the centre button a position
        // before the first timer tick.
        mLastLocation = getLastKnownLocation();
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
        } else {
            latitude = -6.175392;
            longitude = 106.827156;
        }
        Log.d("testlocation",  "" + latitude);
        Log.d("testlocation",  "" + longitude);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17);
        mMap.moveCamera(update);

    }

    /**
     * Clears the history and asks the server for this driver's profile, status, stats, receivables
     * and history; the email and user id go in the URL path and the POST body is empty. The answer
     * fills the profile panel, the banner and switch, and the history list.
     */
    @SuppressLint("LongLogTag")
    void  getAll()  {
        loading_bar.setVisibility(View.VISIBLE);
        listOrder.clear();
        adapter.notifyDataSetChanged();

        Website web = new Website();
        String url    =  web.getNewDomain()+ "/mainmenu/findAll/"+userModel.getEmail()+"/"+userModel.getUserId()+"?hash="+web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                loading_bar.setVisibility(View.GONE);

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject prilude = obj.getJSONObject("prilude");

                    String status    = prilude.getString("status");
                    String message    = prilude.getString("message");

                    if (status.equalsIgnoreCase("success")) {
                        JSONObject data = prilude.getJSONObject("data");
                        JSONObject jsonObject = data.getJSONObject("dataDriver");

                        // melihat status na nya
                        if(jsonObject.getInt("statusDriver")==1)    {
                            // tempatTerakhir is set before switch_button.setChecked so the switch
                            // listener sees isChecked equal to it and returns without sending
                            // onOffNa; the offline branch keeps the same order.
                            tempatTerakhir = true;
                            OffToOn();
                            switch_button.setChecked(true);
                            // menggubah untuk switch na nya
                            MainActivity.switchNa.setChecked(true);
                            MainActivity.tvStatusNa.setText("Aktif");
                        }
                        else    {
                            OnToOffNa();
                            tempatTerakhir = false;
                            // Offline branch: the banner turns red, and the flag is false before
                            // the switch is unchecked, so no confirmation dialog opens.
                            switch_button.setChecked(false);

                            MainActivity.switchNa.setChecked(false);
                            MainActivity.tvStatusNa.setText("Non Aktif");
                        }

                        noHandphone = jsonObject.getString("phone");
                        // %,d groups digits with the default locale's separator, e.g. 1500000
                        // becomes "1,500,000" under an English locale, and then shows as "Rp
                        // 1,500,000".
                        String  saldo_na = String.format("%,d", jsonObject.getInt("saldoNa"));

                        // The literal text "null" or an empty value shows a rating of 0.
                        if(jsonObject.getString("feedRate").equalsIgnoreCase("null") || jsonObject.getString("feedRate").equalsIgnoreCase("") || jsonObject.getString("feedRate").equalsIgnoreCase(null))   {
                            tvRatingDriver.setText( "0");
                        }
                        else    {
                            // Keeps at most the first three characters with no rounding, e.g.
                            // "4.75" becomes "4.7"; a shorter value such as "5" is shown whole.
                            tvRatingDriver.setText( jsonObject.getString("feedRate").substring(0, Math.min(3, jsonObject.getString("feedRate").length())));
                        }

                        tv_saldo.setText("Rp "+saldo_na);
                        tvMpayDriver.setText("Rp "+saldo_na);
                        tv_wecare.setText("Rp "+String.format("%,d", jsonObject.getInt("weCare")));
                        tvWeCare.setText("Rp "+String.format("%,d", jsonObject.getInt("weCare")));
                        tv_fullname.setText(jsonObject.getString("full_name"));
                        barcode = jsonObject.getString("barcode");
                        tv_jenis_driver.setText(jsonObject.getString("type_name"));
                        tv_merk_kendaraan.setText(jsonObject.getString("vehicle_brand"));
                        tv_tipe_kendaraan.setText(jsonObject.getString("vehicle_type"));
                        tv_plat_nomor.setText(jsonObject.getString("license_plat"));
                        tv_color_kendaraan.setText(jsonObject.getString("vehicle_color"));
                        Log.d("testBarcode", barcode);

                        // The literal text "null" shows "0 Poin"; any other value is shown with "
                        // Poin" after it.
                        if(jsonObject.getString("poin").equalsIgnoreCase("null"))   {
                            tv_poin.setText( "0 Poin" );
                        }
                        else    {
                            tv_poin.setText(jsonObject.getString("poin")+" Poin" );
                        }

                        // Profile pictures come from getDomain under /img/, not from getNewDomain,
                        // which the requests use; the same URI feeds both profile images.
                        Uri uri = Uri.parse(web.getDomain() + "/img/" + jsonObject.getString("profile_pic"));
                        Log.d("look", "" + uri);
                        iv_profile.setImageURI(uri);
                        ivProfile.setImageURI(uri);

                        // data stat
                        if(data.has("dataStat"))    {
                            // The stats block is optional: without it the panel shows zeros.
                            // fee_driver given as the text "null" counts as 0.
                            JSONObject dataStat = data.getJSONObject("dataStat");

                            int feeDriver       = dataStat.getString("fee_driver").equalsIgnoreCase("null") ? 0 : dataStat.getInt("fee_driver");
                            int banyakOrder     = dataStat.getInt("banyak_order");
                            double jarak             = dataStat.getDouble("jarak");

                            String    sFee = String.format("%,d", feeDriver);

                            tv_jumlah_pendapatan.setText("Rp "+sFee);
                            tv_jumlah_order.setText(banyakOrder+" Orderan");
                            // Two decimals in the default locale, e.g. 3.456 becomes "3.46 KM".
                            tv_jarak.setText(String.format("%.2f", jarak)+" KM");
                        }
                        else    {
                            tv_jumlah_pendapatan.setText("Rp 0");
                            tv_jumlah_order.setText("0 Orderan");
                            tv_jarak.setText("0 KM");
                        }

                        // dataReceivable is required: if it is missing, getJSONObject throws into
                        // the catch below, so the history and driverType steps after it are
                        // skipped and the error snackbar shows.
                        JSONObject  dataReceivable  = data.getJSONObject("dataReceivable");
                        if(dataReceivable.getInt("banyakDeadline")>0)  {
                            LL_receivable.setVisibility( View.VISIBLE );
                            tv_receivable.setText( "Anda mempunyai "+dataReceivable.getInt("banyakDeadline")+" tagihan yang belum dibayar. Klik untuk melihat detail" );
                        }
                        else    {
                            LL_receivable.setVisibility( View.GONE );
                        }

                        // The history block is optional. Each row becomes an Order, and the
                        // adapter is attached after the loop, so an empty array attaches an
                        // adapter with an empty list.
                        if(data.has("dataHistory")) {
                            JSONArray   jsonArray   = data.getJSONArray("dataHistory");

                            for(int x=0; x<jsonArray.length(); x++) {

                                JSONObject  jsonObject22    = jsonArray.getJSONObject(x);

                                Order order = new Order();
                                order.setOrderTransportId( jsonObject22.getInt( "order_transport_id" ) );
                                order.setUserId( jsonObject22.getInt( "user_id" ) );
                                order.setNama( jsonObject22.getString( "full_name" ) );
                                order.setAlamatAwal( jsonObject22.getString( "pick_up_address" ) );
                                order.setAlamatTujuan( jsonObject22.getString( "destination_address" ) );
                                order.setJenisOrder( jsonObject22.getInt( "order_type" ) );
                                order.setJenisOrderTeks( jsonObject22.getString( "jenis_order_teks" ) );
                                order.setStatus( jsonObject22.getInt( "status" ) );
                                order.setNote( jsonObject22.getString( "note" ) );
                                order.setLatAwal( jsonObject22.getDouble( "pick_up_loc_lat" ) );
                                order.setLngAwal( jsonObject22.getDouble( "pick_up_loc_lng" ) );
                                order.setLatTujuan( jsonObject22.getDouble( "destination_loc_lat" ) );
                                order.setLngTujuan( jsonObject22.getDouble( "destination_loc_lng" ) );
                                order.setStatusTeks( jsonObject22.getString( "status_teks" ) );
                                order.setUrl_client_photo( jsonObject22.getString( "client_photo" ) );
                                listOrder.add( order );
                                adapter.notifyDataSetChanged();
                                lv_daftar_history.refreshDrawableState();
                            }
                            lv_daftar_history.setAdapter(adapter);
                            // driverType is assigned after this, as the last step of the success
                            // branch, so any earlier parse failure keeps the previous value.
                            scrollView.fullScroll( ScrollView.FOCUS_UP );
                        }

                        // melihat tipe driver nya
                        driverType         = jsonObject.getInt("driver_type");
                    }
                    else    {
                        Snackbar.make(tvMpayDriver, message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any parse or missing-key failure lands here, after loading_bar was already
                    // hidden at the top of onResponse.
                    Snackbar.make(tvMpayDriver, R.string.error_failed_json, Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the loading bar; the cleared history stays empty
                // until the next successful load.
                loading_bar.setVisibility(View.GONE);
                error.printStackTrace();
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
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        // 20 s timeout with one retry and a backoff multiplier of 1; the other requests in this
        // class use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        queue.add(stringRequest);
    }

    /**
     * Fetches the drivers near the static coordinates for the given type as a JSON array. Other
     * drivers get a randomly rotated icon, and the row for this driver decides whether the map is
     * cleared and the own marker is redrawn.
     */
    public void  nearbyDriver(final int driverType)   {

        web = new Website();
        String urlNearby = "";

        if(latitude!=0.0 && longitude!=0.0)    {
            urlNearby = web.getDomain()+ "/klik_driver_nearby.php?latitude="+latitude+"&longitude="+longitude+"&driver_type="+driverType;
        }
        else    {
            urlNearby = web.getDomain()+ "/klik_driver_nearby.php?latitude="+latitude+"&longitude="+longitude+"&driver_type="+driverType;
        }

        Log.d("cek", urlNearby);


        JsonArrayRequest    jsonArrayRequest    = new JsonArrayRequest(urlNearby,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {

                    try {
                        // The other drivers' markers of the previous answer go; this answer
                        // places them again where they are now.
                        for (Marker m : markerNearby) m.remove();
                        markerNearby.clear();
                        // Each row holds latest_latitude, latest_longitude, user_id and full_name;
                        // a missing key throws into the JSONException catch, and markers placed
                        // for earlier rows stay on the map.
                        for (int i = 0; i < jsonArray.length(); i++)   {
                            JSONObject  jsonObject   = jsonArray.getJSONObject(i);

                            /* variable untuk map */
                            LatLng Driver;

                            double    lat;
                            double    lng;

                            lat = jsonObject.getDouble("latest_latitude");
                            lng = jsonObject.getDouble("latest_longitude");

                            int    user_id     = jsonObject.getInt("user_id");
                            String  full_name   = jsonObject.getString("full_name");

                            Driver   = new LatLng(lat, lng);

                            // The rotation is random, 1 to 360 degrees, not a heading.
                            Random rand = new Random();

                            // Rows for other drivers get an icon by type: 1 uses the bike icon
                            // titled with the name, and 2 and 3 use the car icon titled "Driver".
                            // Any other type adds no marker.
                            if(user_id !=userModel.getUserId() )   {

                                float nomor = rand.nextInt(360) + 1;
                                switch (driverType)    {
                                    case 1: // move x
                                        markerNearby.add(mMap.addMarker(new MarkerOptions().position(Driver).title(full_name).rotation(nomor).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bike_top_move))));
                                        break;
                                    case 2: // move car INSTANT
                                        markerNearby.add(mMap.addMarker(new MarkerOptions().position(Driver).title("Driver").rotation(nomor).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_top_move))));
                                        break;
                                    case 3: // move car INSTANT
                                        markerNearby.add(mMap.addMarker(new MarkerOptions().position(Driver).title("Driver").rotation(nomor).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_top_move))));
                                        break;
                                }
                            }
                            else {

                                /* cara mendapatkan distance */
                                double lat1 = awalLat;
                                double lat2 = latitude;

                                // Haversine distance between the previous own position
                                // (awalLat/awalLong) and the current static position: a is the
                                // squared half-chord and c the angular distance in radians.
                                double dLat = Math.toRadians( awalLat - latitude );
                                double dLon = Math.toRadians( awalLong - longitude );

                                lat1 = Math.toRadians(lat1);
                                lat2 = Math.toRadians(lat2);

                                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
                                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

                                /* jarak dalam mil (radius bumi 3958.75 mil) */
                                double miles    = c * 3958.75;

                                // posisi sekarang menjadi posisi awal untuk pengecekan berikutnya
                                awalLat = latitude;
                                awalLong = longitude;

                                // Miles times 1609 gives metres. Example: a latitude change of
                                // 0.001° gives c ≈ 1.745e-5, 0.0691 miles and about 111 m, which
                                // redraws; 0.0001° gives about 11 m and keeps the marker.
                                // awalLat/awalLong are overwritten before this check, so each
                                // answer compares only with the previous answer.
                                Float    f = new Float( miles * 1609 );

                                Log.d("jarakNa", f+"");
                                Log.d("test-coordinat", latitude+"-"+longitude);

                                // check location yang awal
                                if(f>15) {
                                    // clear removes every marker on the map, including other
                                    // drivers' markers placed by earlier rows of this answer; only
                                    // rows after this one show theirs. The camera recentres
                                    // without changing the zoom.
                                    mMap.clear();
                                    Log.e("error", "NOT SAME");
                                    LatLng  semanggi    = new LatLng(latitude, longitude);
                                    CameraUpdate update = CameraUpdateFactory.newLatLng(semanggi);
                                    mMap.moveCamera(update);

                                    // beirkan marker kembali
                                    mMap.addMarker(new MarkerOptions().position(semanggi).title("Saya").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                                    ownMarkerRedraws++;
                                   Log.d("serviceNa2", ownMarkerRedraws+" ");
                                }
                                else    {
                                    Log.d("error", "SAMME");
                                    // The own marker stays; the rows after this one still get
                                    // their markers.
                                    continue;
                                }
                            }
                        }
                    } catch (JSONException e) {
                            // Only logged; no message reaches the screen.
                            e.printStackTrace();
                        Log.d("test", "Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("test", "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi");

                    error.printStackTrace();
                }
            });
        queue.add(jsonArrayRequest);
    }

    /**
     * statusNa 1 means online and 2 means offline, posted as status_na with user_id. Only on
     * success are tempatTerakhir and the status banner changed; a refusal or an unreadable answer
     * puts the switch back. Other values send a request but change nothing locally.
     */
    void  onOffNa(final int statusNa)  {
        // Clearing the history here leaves the list empty until the next getAll.
        listOrder.clear();
        adapter.notifyDataSetChanged();

        Website web = new Website();
        String url    =  web.getNewDomain()+ "/mainmenu/onOff?hash="+web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject prilude = obj.getJSONObject("prilude");

                    String status    = prilude.getString("status");
                    String message    = prilude.getString("message");

                    if (status.equalsIgnoreCase("success")) {
                        // Only 1 and 2 change local state; for both, the banner and the flag
                        // follow the server's confirmation, not the switch press.
                        if(statusNa==1) {
                            tempatTerakhir = true;
                            OffToOn();

                            Snackbar.make(tvMpayDriver, "Online", Snackbar.LENGTH_LONG).show();
                        }
                        else if(statusNa==2)    {
                            tempatTerakhir = false;
                            OnToOffNa();

                            Snackbar.make(tvMpayDriver, "Offline", Snackbar.LENGTH_LONG).show();
                        }
                        // Mirrors the confirmed flag onto MainActivity's switch. The fragment's
                        // own switch already shows this position, because the user moved it or the
                        // dialog led here.
                        MainActivity.switchNa.setChecked(tempatTerakhir);

                    }
                    else    {
                        Snackbar.make(tvMpayDriver, message, Snackbar.LENGTH_LONG).show();
                        // refused: the switch shows the status that still holds
                        switch_button.setChecked(tempatTerakhir);
                    }
                } catch (Exception e) {
                    Snackbar.make(tvMpayDriver, R.string.error_failed_json, Snackbar.LENGTH_LONG).show();
                    switch_button.setChecked(tempatTerakhir);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the trace is printed: the switch keeps the position
                // the user moved it to, while tempatTerakhir keeps the old value.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", ""+userModel.getUserId());
                params.put("status_na", ""+statusNa);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        queue.add(stringRequest);
    }

    /**
     * Starts a fixed-rate Timer whose ticks post to the UI thread, because the work touches views,
     * the map and the Volley queue. Online ticks refresh the position before sending; offline
     * ticks resend the stored position with updateLocation 0.
     */
    void    setMaps()  {

        timer   = new Timer();

        timer.scheduleAtFixedRate( new TimerTask() {

            @Override
            public void run() {

                // Skips the tick while the fragment is detached.
                if(FragPeta.this.getActivity()!=null){
                    // getActivity is checked on the timer thread and used again to post the work;
                    // ticks that find no activity do nothing.
                    FragPeta.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(tempatTerakhir==true)  {

                                // Example: online with no last-known location, the fallback pair
                                // is sent with updateLocation 1.
                                mLastLocation = getLastKnownLocation();

                                if (mLastLocation != null) {
                                    latitude = mLastLocation.getLatitude();
                                    longitude = mLastLocation.getLongitude();
                                } else {
                                    latitude = -6.175392;
                                    longitude = 106.827156;
                                }

                                sendLocation(latitude, longitude, 1);

                            }
                            else {
                                sendLocation(latitude, longitude, 0);
                            }
                        }
                    });

                }
            }
        }, GET_NEW_LOCATION_TIMER, GET_NEW_LOCATION_TIMER);

    }

    // menandai posisi saya pada peta
    void    setTanda()  {
        // Clears every marker, including other drivers' markers, and places only the green "Saya"
        // marker at the static position.
        if (mMap != null) {
            mMap.clear();
            // kita ketahui latitude dan longitude terakhir.
            LatLng Tugu_Tani_Indonesia = new LatLng(latitude, longitude);
            Log.d("test-x",latitude+"-"+longitude);
            mMap.addMarker(new MarkerOptions()
                        .position(Tugu_Tani_Indonesia)
                        .title("Saya")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                );
        }
    }

    /**
     * Posts user_id, lat, lng and updateLocation. On success it may post a waiting-order
     * notification and then calls nearbyDriver, so the nearby markers refresh once for each
     * successful tick.
     */
    @SuppressLint("LongLogTag")
    public void sendLocation(final double lat, final double lng, final int updateLocation)  {
        Website web = new Website();
        String url =  web.getNewDomain()+ "/mainmenu/updateAlamat?hash="+web.getHash();

        Log.d("test_url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject prilude = obj.getJSONObject("prilude");

                    String status    = prilude.getString("status");
                    String message    = prilude.getString("message");

                    if (status.equalsIgnoreCase("success")) {

                        // Notifies only when orders wait, apakahPunya is 0 and the count changed.
                        // Example: counts 3, 3, 0, 3 with jumlah_order starting at 0 notify only
                        // on the first 3; 0 is skipped and leaves jumlah_order at 3, so the later
                        // 3 is silent.
                        if(prilude.getInt("data_banyak")>0 && prilude.getInt("apakahPunya")==0 && jumlah_order!=prilude.getInt("data_banyak"))    {
                            // kita kasih notifikasi disini
                            jumlah_order    = prilude.getInt("data_banyak");
                            sendNotification();
                        }

                        nearbyDriver(driverType);

                    }
                    else    {
                        // A refusal must carry status_driver; if it is missing, getString throws
                        // and the catch shows the JSON error snackbar.
                        String  status_driver    = prilude.getString("status_driver");
                        LL_no_internet.setVisibility(View.GONE);

                        // Values 2, 3 and 4 each open ErrorUser with the server message and finish
                        // the host activity; 5 logs the position through addGpsLog; any other
                        // value does nothing more.
                        if(status_driver.equalsIgnoreCase("2"))    {
                            Intent  intent  = new Intent(FragPeta.this.getActivity(), ErrorUser.class);
                            intent.putExtra( "pesan_error", message );
                            startActivity(intent);
                            FragPeta.this.getActivity().finish();
                        }
                        else if(status_driver.equalsIgnoreCase("3"))    {
                            Intent  intent  = new Intent(FragPeta.this.getActivity(), ErrorUser.class);
                            intent.putExtra( "pesan_error", message );
                            startActivity(intent);
                            FragPeta.this.getActivity().finish();
                        }
                        else if(status_driver.equalsIgnoreCase("4"))    {
                            Intent  intent  = new Intent(FragPeta.this.getActivity(), ErrorUser.class);
                            intent.putExtra( "pesan_error", message );
                            startActivity(intent);
                            FragPeta.this.getActivity().finish();
                        }
                        else if(status_driver.equalsIgnoreCase("5"))    {
                                    addGpsLog(lat, lng);
                        }
                    }
                } catch (Exception e) {
                    Snackbar.make(tvMpayDriver, R.string.error_failed_json, Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }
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
                params.put("user_id", ""+userModel.getUserId());
                params.put("lat", ""+lat);
                params.put("lng", ""+lng);
                params.put("updateLocation", ""+updateLocation);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        queue.add(stringRequest);
    }

    // send gps log
    @SuppressLint("LongLogTag")
    public void addGpsLog(final double lat, final double lng)  {

        // Posts user_id, lat and lng; the answer is compared as plain text, not JSON, and either
        // outcome is only logged.
        Website web = new Website();
        String url =  web.getNewDomain()+ "/mainmenu/addgpslog?hash="+web.getHash();
        Log.d("test_gpslog", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equalsIgnoreCase("success"))    {
                    Log.d("succes", ""+response);

                }
                else  if (response.equalsIgnoreCase("failed"))    {
                    Log.d("failed", ""+response);

                }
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
                params.put("user_id", ""+userModel.getUserId());
                params.put("lat", ""+lat);
                params.put("lng", ""+lng);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        queue.add(stringRequest);
    }

    /**
     * to get the best and most recent location of the device.
     */
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        // Returns the most accurate last-known location among the enabled providers, or null when
        // there is none, when permission is missing or when anything throws (for example with no
        // activity attached).
        LocationManager locationManager = null;
        Location bestLocation = null;
        try {
            locationManager = (LocationManager) FragPeta.this.getActivity().getSystemService(Context.LOCATION_SERVICE);

            // getProviders(true) lists only enabled providers; with none the loop is skipped and
            // null is returned.
            List<String> matchingProviders = locationManager.getProviders(true);

            for (String provider : matchingProviders) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location location_n = locationManager.getLastKnownLocation(provider);
                if (location_n != null) {
                    float accuracy = location_n.getAccuracy();
                    // Accuracy is a radius in metres, so smaller is better: a gps fix at 8 m wins
                    // over a network fix at 30 m, and equal values keep the first one found.
                    if (bestLocation == null || accuracy < bestLocation.getAccuracy()) {
                        bestLocation = location_n;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bestLocation;
    }

    /**
     * Binds every view field from the inflated view and prepares the non-cancelable progress
     * dialog that updateBarcode shows.
     */
    void    setLayout() {
        btnCenter = view.findViewById(R.id.btn_center);
        ivProfile   = view.findViewById(R.id.ivProfile);
        llMpay  = view.findViewById(R.id.llMpay);
        llRating  = view.findViewById(R.id.llRating);
        llWecare  = view.findViewById(R.id.llWecare);
        tvMpayDriver    = view.findViewById(R.id.tvMpayDriver);
        tvWeCare    = view.findViewById(R.id.tvWeCare);
        tvRatingDriver    = view.findViewById(R.id.tvRatingDriver);
        kelompok    = view.findViewById(R.id.kelompok);
        KlikClose   = view.findViewById(R.id.KlikClose);
        scrollView   = view.findViewById(R.id.scrollView);
        RLPeta      = view.findViewById(R.id.peta);
        ll_atas     = view.findViewById(R.id.ll_atas);
        slideImage  = view.findViewById(R.id.slideImage);
        CustomeIndicators = view.findViewById(R.id.customeIndicators);

        /* data diry driver */
        tv_jenis_driver     = view.findViewById(R.id.tv_jenis_driver);
        tv_merk_kendaraan     = view.findViewById(R.id.tv_merk_kendaraan);
        tv_tipe_kendaraan   = view.findViewById(R.id.tv_tipe_kendaraan);
        tv_plat_nomor    = view.findViewById(R.id.tv_plat_nomor);
        tv_color_kendaraan   = view.findViewById(R.id.tv_color_kendaraan);
        tv_poin     = view.findViewById(R.id.tv_poin);

        swipeRefresh    = view.findViewById(R.id.refreshLayout);

        tv_status    = view.findViewById(R.id.tv_status);
        tv_fullname    = view.findViewById(R.id.tv_fullname);
        tv_saldo    = view.findViewById(R.id.tv_saldo);
        tv_jumlah_order    = view.findViewById(R.id.tv_jumlah_order);
        tv_jumlah_pendapatan    = view.findViewById(R.id.tv_jumlah_pendapatan);
        tv_jarak    = view.findViewById(R.id.tv_jarak);
        llQrcode    = view.findViewById(R.id.llQrcode);
        loading_bar   = view.findViewById(R.id.loading_bar);

        LL_saldo    = view.findViewById(R.id.LL_saldo);
        LL_status    = view.findViewById(R.id.LL_status);
        LL_no_internet    = view.findViewById(R.id.LL_no_internet);
        iv_profile    = view.findViewById(R.id.iv_profile);
        lv_daftar_history    = view.findViewById(R.id.lv_daftar_history);
        tv_wecare    = view.findViewById(R.id.tv_wecare);
        // Expanded so the list takes its full height inside the scroll view; disabled so its rows
        // take no touches.
        lv_daftar_history.setExpanded( true );
        lv_daftar_history.setEnabled( false );

        LL_poin = view.findViewById(R.id.LL_poin);
        switch_button   = view.findViewById(R.id.switch_button);
        // Unchecked before setKlik adds the listener, so this reset sends no request; getAll sets
        // the real state later.
        switch_button.setChecked(false);

        LL_receivable   = view.findViewById(R.id.LL_receivable);
        tv_receivable    = view.findViewById(R.id.tv_receivable);

        // Binds location_map again to the same id that onCreateView already bound.
        location_map    = view.findViewById(R.id.location_map);
        LLSwipe         = view.findViewById(R.id.LLSwipe);

        loading = new ProgressDialog(FragPeta.this.getActivity());    // Ini contextmu
        loading.setCancelable(false);
    }

    /**
     * Wires every click; the navigation targets open with plain intents and no extras.
     */
    void    setKlik() {

        // Recentres at zoom 17 on the static coordinates, which the timer refreshes every 5 s
        // while online.
        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17);
                mMap.moveCamera(update);
            }
        });

        ivProfile.setOnClickListener(new View.OnClickListener()   {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {

                // Opening the profile panel animates the change, hides the map and reloads the
                // profile and slider; KlikClose reverses the visibility without reloading.
                TransitionManager.beginDelayedTransition(kelompok);

                KlikClose.setVisibility(View.VISIBLE);
                RLPeta.setVisibility(View.GONE);


                scrollView.fullScroll(ScrollView.FOCUS_UP);

                // The slider list and URL are reset before reloading so the new answer does not
                // append to the old slides.
                listSlider.clear();
                urlImage = "";
                getAll();
                getDataImageSlider();

            }
        });

        llWecare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

            }
        });

        llRating.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                Intent  intent  = new Intent(FragPeta.this.getActivity(), FeedBack.class);
                startActivity(intent);
            }
        });

        llMpay.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                Intent  intent  = new Intent(FragPeta.this.getActivity(), Saldo.class);
                startActivity(intent);
            }
        });

        KlikClose.setOnClickListener(new View.OnClickListener()   {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {

                TransitionManager.beginDelayedTransition(kelompok);

                KlikClose.setVisibility(View.GONE);
                RLPeta.setVisibility(View.VISIBLE);

            }
        });


        LLSwipe.setOnClickListener(new View.OnClickListener()   {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {

            }
        });

        ll_atas.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View view) {

            }
        });


        LL_receivable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent   = new Intent(getActivity(), ReceivableActivity.class);
                startActivity(intent);
            }
        });

        // Pull-to-refresh reloads the same data as opening the profile panel.
        swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                listSlider.clear();
                urlImage = "";

                getAll();
                getDataImageSlider();

                // The indicator ends after a fixed 2000 ms, not when the requests finish.
                refreshlayout.finishRefresh(2000);
            }
        });

        LL_saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent   = new Intent(getActivity(), Saldo.class);
                startActivity(intent);
            }
        });

        LL_poin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent  = new Intent(getActivity(), Poin.class);
                startActivity(intent);
            }
        });

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent  = new Intent(getActivity(), Profile.class);
                startActivity(intent);
            }
        });

        // Switching on sends onOffNa(1) at once; switching off first asks for confirmation in
        // OnToOff.
        switch_button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // getAll and the "Tidak" answer only show the state that is already set
                if (isChecked == tempatTerakhir) return;
                if(!switch_button.isChecked())    {
                    OnToOff();
                }
                else{
                    onOffNa(1);
                }
            }
        });

        llQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no barcode yet, a new one is requested and the screen restarts; otherwise
                // the stored value is shown as a QR code.
                if(barcode.equalsIgnoreCase("")) {
                    updateBarcode();
                }
                else    {
                    showDialog();
                }
            }
        });
    }

    /* ini digunakan untuk update barcode */
    public void updateBarcode() {
        // The progress dialog cannot be cancelled, so it stays until a listener dismisses it.
        loading.setMessage("Mohon Tunggu Sedang Menambahkan Barcode....");
        loading.setCancelable(false);
        loading.show();

        Website web = new Website();
        String url    =  web.getNewDomain()+ "/user/update_barcode?hash="+web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                loading.dismiss();

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject prilude = obj.getJSONObject("prilude");

                    String status    = prilude.getString("status");
                    String message    = prilude.getString("message");

                    // On success MainActivity is started and the current activity finished, so the
                    // next getAll reads the new barcode into a fresh screen.
                    if (status.equalsIgnoreCase("success")) {
                        Intent  intent  = new Intent(FragPeta.this.getActivity(), MainActivity.class);
                        startActivity(intent);
                        FragPeta.this.getActivity().finish();
                    }
                    else    {

                        // The snackbar is wrapped so that a failure to show it is swallowed; the
                        // outer catch only prints errors in reading the answer.
                        try {
                            Snackbar.make(tvMpayDriver, message, Snackbar.LENGTH_LONG).show();
                        }
                        catch ( Exception e )  {

                        };
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only dismisses the progress dialog, with no message.
                loading.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", ""+userModel.getUserId());
                params.put("email", ""+userModel.getEmail());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        queue.add(stringRequest);

    }

    /* konfirmasi sebelum mengubah on->off */
    void    OnToOff()   {
        // Non-cancelable, so the driver must answer: "Ya" sends onOffNa(2); "Tidak" puts the
        // switch back on.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FragPeta.this.getActivity());
        alertDialogBuilder.create();
        alertDialogBuilder.setTitle("Konfirmasi");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Apakah anda yakin mengubah ke offline?");
        alertDialogBuilder.setPositiveButton("Ya",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* berdasarkan informasi tersebut maka langsung kita ubah untuk switch button menjadi offline */
                        onOffNa(2);

                    }
                });
        alertDialogBuilder.setNegativeButton("Tidak",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // tempatTerakhir is still true here, so the listener returns early on this
                        // setChecked and no request is sent.
                        switch_button.setChecked(true);
                        OffToOn();

                    }
                });
        alertDialogBuilder.show();
    }

    // mengambil data slider gambar
    public void getDataImageSlider() {

        // The slider view and list are emptied when the request is sent, so a failed request
        // leaves the slider blank.
        slideImage.removeAllSliders();
        listSlider.clear();
        Website web = new Website();
        String url    =  web.getNewDomain()+ "/image_slider/finds?hash="+web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject prilude = obj.getJSONObject("prilude");

                    String status    = prilude.getString("status");
                    String message    = prilude.getString("message");

                    if (status.equalsIgnoreCase("success")) {


                        if(prilude.has("data"))   {

                            JSONArray data = prilude.getJSONArray("data");
                    for(int x=0; x<data.length(); x++)  {
                        JSONObject js = data.getJSONObject(x);
                        ImageSliderModel    model   = new ImageSliderModel();
                        model.setImage_slider_id(js.getInt("slider_image_id"));
                        model.setTitle(js.getString("title"));
                        model.setContent(js.getString("content"));
                        model.setDate_created(js.getString("date_created"));
                        model.setImage_url(js.getString("image_url"));

                        listSlider.add(model);
                        }
                    }

                        // Both arrays are optional and appended in order, "data" first; with
                        // neither, showImage runs on an empty list and adds no slide.
                        if(prilude.has("data_per_app"))   {

                            JSONArray data_per_app = prilude.getJSONArray("data_per_app");

                            for(int x=0; x<data_per_app.length(); x++)  {
                                JSONObject js = data_per_app.getJSONObject(x);
                                ImageSliderModel    model   = new ImageSliderModel();
                                model.setImage_slider_id(js.getInt("slider_image_id"));
                                model.setTitle(js.getString("title"));
                                model.setContent(js.getString("content"));
                                model.setDate_created(js.getString("date_created"));
                                model.setImage_url(js.getString("image_url"));

                                listSlider.add(model);
                            }
                    }

                        /* digunakan untuk mengambil slide image */
                        showImage();
                    }
                    else    {
                        Snackbar.make(tvMpayDriver, message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(tvMpayDriver, R.string.error_failed_json, Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }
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
                // application_id is sent as the fixed text "2".
                params.put("application_id", "2");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        queue.add(stringRequest);
    }

    // Dialog untuk menampilkan qr code
    public void showDialog() {

        // Builds and shows the QR dialog first, because iv_barcode exists only once the dialog's
        // content is inflated.
        dialogPlus       = DialogPlus.newDialog(FragPeta.this.getActivity())
                .setContentHolder(new ViewHolder(R.layout.dialog_qr_code))
                .setExpanded(false)
                .setContentWidth( ViewGroup.LayoutParams.MATCH_PARENT )
                .setContentHeight( ViewGroup.LayoutParams.WRAP_CONTENT )
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .create();

        dialogPlus.show();

        iv_barcode     = (ImageView)     dialogPlus.findViewById(R.id.iv_barcode);

        MultiFormatWriter multiFormatWriter =new MultiFormatWriter();

        try {
            // Square QR image, 50 px narrower than the screen: on a 1080 px wide screen it is 1030
            // × 1030.
            BitMatrix bitMatrix = multiFormatWriter.encode(""+barcode, BarcodeFormat.QR_CODE, ss.getWidth()-50, ss.getWidth()-50);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            iv_barcode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            // On an encoding failure the dialog stays open without an image.
            e.printStackTrace();
        }
    }

    // menampilkan image slider
    public void showImage() {

        Website web = new Website();
        Log.d("listgambar", String.valueOf(listSlider.size()));

        // Adds one slide for each list entry; an empty image_url falls back to no_image.png under
        // /img/ of getDomain.
        for(int j = 0; j < listSlider.size(); j++) {

            textSliderView = new DefaultSliderView(FragPeta.this.getActivity());

            final ImageSliderModel si   = listSlider.get(j);

            if(si.getImage_url().equalsIgnoreCase(""))    {
                urlImage = web.getDomain() + "/img/no_image.png";
            }
            else    {
                urlImage = web.getDomain() + "/img/" + si.getImage_url();
            }
            // The URL is copied into urlDetail for each slide because urlImage is overwritten on
            // the next pass; each click opens the detail screen with its own slide's URL, title
            // and content.
            Log.d("test", urlImage);

            // url gambar milik slide ini, dipakai saat slide diklik
            final String urlDetail = urlImage;

            // initialize a SliderLayout
            textSliderView
                    .description("")
                    .image(urlImage)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {

                            Intent  intent  = new Intent(FragPeta.this.getActivity(), ImageSliderDetailActivity.class);
                            intent.putExtra("url", urlDetail);
                            intent.putExtra("title", si.getTitle());
                            intent.putExtra("content", si.getContent());
                            startActivity( intent );
                        }
                    });
            slideImage.addSlider(textSliderView);
            // The custom indicator is set again on each pass; with an empty list it is never set.
            slideImage.setCustomIndicator(CustomeIndicators);

        }

    }

    /**
     * Changes only the banner colour and text; the online state itself is kept by tempatTerakhir
     * and the server.
     */
    void    OffToOn()   {

        LL_status.setBackgroundColor( res.getColor(R.color.main_green_stroke_color) );
        tv_status.setText( "Anda Sedang Online" );

    }

    /**
     * Offline counterpart of OffToOn, again changing only the banner.
     */
    void    OnToOffNa()   {

        LL_status.setBackgroundColor( res.getColor(R.color.red_btn_bg_pressed_color) );
        tv_status.setText( "Anda Sedang Offline" );

    }

    /**
     * Posts a notification that opens OrderBaru, with jumlah_order in the text, e.g. "Ada 3 order
     * sedang menunggu driver.", using the default sound and vibration.
     */
    public void sendNotification() {

        Intent intent = new Intent(FragPeta.this.getActivity(), OrderBaru.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(FragPeta.this.getActivity(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FragPeta.this.getActivity())
                .setSmallIcon(R.drawable.ic_logo)
                .setLargeIcon( BitmapFactory.decodeResource(res, R.drawable.ic_logo) )
                .setColor( res.getColor(R.color.merah) )
                .setContentTitle("Move App Driver")
                .setContentText("Ada "+jumlah_order+" order sedang menunggu driver.")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) FragPeta.this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new notification replace the one before it.
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // The map view must get onResume along with the fragment; it is called before super here.
        location_map.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the map view after the fragment.
        super.onPause();
        location_map.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the 5 s location timer started in onCreateView ends with its view
        timer.cancel();
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed with the fragment, not with its view.
        super.onDestroy();
        location_map.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Passes low-memory callbacks on to the map view.
        super.onLowMemory();
        location_map.onLowMemory();
    }
}
