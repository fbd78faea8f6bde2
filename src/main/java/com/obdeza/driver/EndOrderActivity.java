/*
 * Shows the map for the final leg of a driver's order and ends that order on the server. onCreate
 * reads the order data and the destination from the launching Intent. The map callback places the
 * destination and driver markers, starts three pulsing rings and schedules a single upload of the
 * driver's position. The confirm button calls endOrder, which posts the end request with the
 * driver's current fix. Depending on the answer code, it notifies the customer and returns to
 * MainActivity, shows a dialog, or later calls kembalikanKarenaFake. The static latitude and
 * longitude are shared by these paths and hold whichever fix was read last.
 */
package com.obdeza.driver;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.lib.MapViewScrollable;
import com.obdeza.driver.util.SingletonVolley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EndOrderActivity extends AppCompatActivity implements OnMapReadyCallback {

    private double destinationLat, destinationLng, driverLat, driverLng;
    private Button btn_yes;
    private ImageView ivBack;
    private MapViewScrollable location_map;
    /**
     * Static, so the reference is shared by every instance; it is set only in onMapReady and then
     * read by setMapMarker and the delayed ring runnables.
     */
    private static GoogleMap mMap;
    private Marker markerDriver;
    private ProgressDialog loading;

    /**
     * Holds only the animator from the latest OverLay call; earlier animators keep running and
     * stop through their own listeners.
     */
    private ValueAnimator vAnimator;


    private double pickUpLat, pickUpLng;
    private LatLng startPosition;
    /**
     * orderTransportId identifies the order in every request. costumer_id receives the
     * notification and userId is sent with location uploads. order_type 3 picks the package
     * wording, and jumlahMenit is forwarded unchanged to end_order_new.
     */
    private int userId, orderTransportId, costumer_id, order_type, jumlahMenit = 0;
    /**
     * Null when the extra is absent; string concatenation in getParams then sends the text null.
     */
    private String total_price;


    /**
     * Written by onMapReady, by the delayed refresh in sendLocationDriver and by endOrder, which
     * sets them from the driver's fix before it sends them.
     */
    private static double latitude;
    private static double longitude;

    /**
     * Last fix read by getLastKnownLocation; onMapReady, endOrder and the delayed refresh each
     * overwrite it.
     */
    private Location mLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_order);


        // One dialog is reused for every end request and shown again on each press of the button.
        loading = new ProgressDialog(this);

        location_map = findViewById(R.id.location_map);
        location_map.onCreate(savedInstanceState);
        if (location_map != null) {
            // Gets to GoogleMap from the MapView and does initialization stuff
            location_map.onCreate(null);
            location_map.onResume();
            // getMapAsync later calls onMapReady on this activity, and that is where markers and
            // rings are created.
            location_map.getMapAsync(this);
        }
        Intent intent = getIntent();
        // Any missing extra defaults to 0, so a missing destination puts its marker at 0,0.
        destinationLat = intent.getDoubleExtra("destinationLat", 0);
        destinationLng = intent.getDoubleExtra("destinationLng", 0);
        driverLat = intent.getDoubleExtra("driverLat", 0);
        driverLng = intent.getDoubleExtra("driverLng", 0);
        userId = intent.getIntExtra("userId", 0);
        costumer_id = intent.getIntExtra("costumer_id", 0);
        orderTransportId = intent.getIntExtra("orderTransportId", 0);
        jumlahMenit = intent.getIntExtra("jumlahMenit", 0);
        order_type = intent.getIntExtra("order_type", 0);
        total_price = intent.getStringExtra("total_price");


        Log.d("cek1", "" + driverLat);
        Log.d("cek1", "" + driverLng);
        Log.d("cek1", "" + userId);
        Log.d("cek1", "" + orderTransportId);

        // Must run after setContentView, because it looks up the button views in that layout.
        setLayout();
    }

    void setLayout() {
        btn_yes = findViewById(R.id.btn_yes);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches send status 4 with the same title; order_type 3 only swaps the
                // message body the customer receives.
                if (order_type == 3) {
                    endOrder(4, "Menunggu Feedback", "Barang/Paket telah sampai, sedang menunggu feedback dari konsumen");

                } else {
                    endOrder(4, "Menunggu Feedback", "Konsumen telah sampai, sedang menunggu feedback dari konsumen");
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Without either location permission the method stops here, so no markers, rings or
        // location upload happen and the camera stays where the map opened.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        try {
            MapsInitializer.initialize(EndOrderActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no provider has a cached fix, fixed fallback coordinates are used so the camera and
        // markers still have a position.
        mLastLocation = getLastKnownLocation();
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
        } else {
            latitude = -6.175392;
            longitude = 106.827156;
        }
        // setMapMarker reads the static latitude and longitude, so they must be assigned before
        // this call.
        setMapMarker();

        LatLng latLng = new LatLng(latitude, longitude);
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 19);
        mMap.moveCamera(location);
    }


    //untuk ngecek lokasi terakhir pengguna apakah masih disimpan di hp pengguna
    private Location getLastKnownLocation() {
        // Checks only enabled providers. Among those with a cached fix, the smallest accuracy
        // radius wins: a gps fix at 12 m beats a network fix at 30 m. The result is null if
        // permission is missing, no provider has a fix, or a call throws.
        Location bestLocation = null;
        try {
            LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);

            for (String provider : providers) {
                // Permission is checked again for each provider and returns null immediately,
                // which getLastKnownLocation on the manager requires.
                if (ActivityCompat.checkSelfPermission(EndOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EndOrderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bestLocation;
    }

    /**
     * Does nothing until the map is ready. Each call adds new destination and driver markers
     * without removing old ones, schedules the delayed location upload, animates the camera and
     * starts three pulsing rings.
     */
    public void setMapMarker() {
        if (mMap != null) {
            LatLng tujuan = new LatLng(destinationLat, destinationLng);
            LatLng driver = new LatLng(latitude, longitude);
            Log.d("cek1", "" + latitude);
            Log.d("cek1", "" + longitude);

            mMap.addMarker(new MarkerOptions().position(tujuan).title("Tujuan").icon(BitmapDescriptorFactory.fromResource(R.drawable.group_92)));

            Random rand = new Random();
            // nextInt(360) yields 0 to 359, so after the +1 the driver icon gets a random heading
            // from 1 to 360 degrees.
            int nextNumber = rand.nextInt(360) + 1;

            markerDriver = mMap.addMarker(new MarkerOptions().position(driver).title("Driver").rotation(nextNumber).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_motor_top)));
            sendLocationDriver();

            Log.d("terkesekusi?", " y");

            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(driver, 19);
            // Animates from wherever onMapReady's moveCamera left the view to the driver, again at
            // zoom 19.
            mMap.animateCamera(location);

            // The three rings start at 0, 4 and 8 s against a 6 s cycle, so they stay staggered
            // and overlap. Each ring stays at the driver position captured here, even if latitude
            // changes later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    GroundOverlay groundOverlay = mMap.addGroundOverlay(new GroundOverlayOptions()
                            .position(driver, 20f)
                            .transparency(0.5f)
                            .image(BitmapDescriptorFactory.fromResource(R.drawable.red_ring)));
                    OverLay(groundOverlay);
                }
            }, 0);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    GroundOverlay groundOverlay = mMap.addGroundOverlay(new GroundOverlayOptions()
                            .position(driver, 20f)
                            .transparency(0.5f)
                            .image(BitmapDescriptorFactory.fromResource(R.drawable.red_ring)));
                    OverLay(groundOverlay);
                }
            }, 4000);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    GroundOverlay groundOverlay = mMap.addGroundOverlay(new GroundOverlayOptions()
                            .position(driver, 20f)
                            .transparency(0.5f)
                            .image(BitmapDescriptorFactory.fromResource(R.drawable.red_ring)));
                    OverLay(groundOverlay);
                }
            }, 8000);
        }
    }

    /**
     * Grows the ring's width linearly from 0 to 80 metres over 6 s, then restarts at 0. For
     * example, at 3 s the ring is 40 m wide. setDimensions takes metres, so the ring keeps its
     * ground size at any zoom.
     */
    public void OverLay(final GroundOverlay groundOverlay) {

        vAnimator = ValueAnimator.ofInt(0, 80);
        // 99999 repeats of 6 s is about 166 hours, so the animation runs for the life of the
        // screen; the listener ends it once the screen is destroyed.
        vAnimator.setRepeatCount(99999);
        vAnimator.setDuration(6000);
        vAnimator.setEvaluator(new IntEvaluator());
        vAnimator.setInterpolator(new LinearInterpolator());
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once the activity is destroyed, the animator is cancelled instead of resizing an
                // overlay on a map that no longer exists.
                if (isDestroyed()) {
                    animation.cancel();
                    return;
                }
                float fractionAnim = animation.getAnimatedFraction();

                Integer value = (Integer) animation.getAnimatedValue();
                groundOverlay.setDimensions(value);
            }
        });

        vAnimator.start();
    }


    /**
     * Posts the new status and the driver's current fix for this order. title and message are used
     * only for the customer notification after a successful end.
     */
    public void endOrder(final int status_baru, final String title, final String message) {
        // The end point is the driver's own fix; the fixed fallback only places the map.
        mLastLocation = getLastKnownLocation();
        if (mLastLocation == null) {
            // Returns before the progress dialog opens, so the driver can enable location and
            // press again.
            Toast.makeText(this, "Lokasi Anda belum diketahui. Aktifkan GPS, lalu coba lagi.", Toast.LENGTH_LONG).show();
            return;
        }
        latitude = mLastLocation.getLatitude();
        longitude = mLastLocation.getLongitude();

        loading.setMessage("Mohon Tunggu...");
        loading.show();
        // The dialog is non-cancelable, so the driver cannot dismiss it while the request runs; the
        // answer or the failure dismisses it.
        loading.setCancelable(false);

        Website w = new Website();
        // The hash from Website goes in the query string, and the form fields from getParams go in
        // the POST body.
        String url = w.getNewDomain() + "/ordertransport/end_order_new?hash=" + w.getHash();
        Log.d("test1", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                // The server answers with a bare code. 1 ends the order, notifies the customer and
                // returns to MainActivity. 2 and any unknown answer show an error dialog. 21 shows
                // a warning and, after 5 s, calls kembalikanKarenaFake.
                if (response.equalsIgnoreCase("1")) {
                    sendNotification(title, message);
                    Intent intent = new Intent(EndOrderActivity.this, MainActivity.class);
                    // CLEAR_TOP removes screens above an existing MainActivity, so back does not
                    // return to this finished order.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (response.equalsIgnoreCase("2")) {
                    final Dialog alertd = new Dialog(EndOrderActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);
                    tv_pesan_error.setText("Order Anda Belum Sesuai");
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                } else if (response.equalsIgnoreCase("21")) {
                    // The delayed call runs whether or not the driver closes the warning, and the
                    // warning dialog can be closed only with its button.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    kembalikanKarenaFake();
                                }
                            }, 5000); // delay 5 detik

                    final Dialog alertd = new Dialog(EndOrderActivity.this);
                    alertd.setCancelable(false);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_warning);
                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_warning);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok_warning);
                    tv_pesan_error.setText("Anda terindikasi menurunkan customer tidak sesuai dengan tujuan atau waktu singkat yang terlalu cepat ke tempat tujuan, mohon menghubugi Admin untuk klarifikasi order anda");
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                } else {
                    final Dialog alertd = new Dialog(EndOrderActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);
                    tv_pesan_error.setText("Server Error");
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failure or on timeout after the retry; the order stays open,
                // so the driver can press the button again.
                error.printStackTrace();
                loading.dismiss();
                final Dialog alertd = new Dialog(EndOrderActivity.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);
                final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                Button btn_ok = alertd.findViewById(R.id.btn_ok);
                tv_pesan_error.setText("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertd.hide();
                    }
                });
                alertd.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                DBUser userDB = new DBUser(EndOrderActivity.this);
                param.put("order_transport_id", orderTransportId + "");
                param.put("status", status_baru + "");
                // Concatenation turns a null total_price into the text null instead of throwing.
                param.put("total_harga", total_price + "");
                param.put("jumlahMenit", jumlahMenit + "");
                // The driver's fix, read when the end was asked for.
                param.put("lat", latitude + "");
                param.put("lng", longitude + "");

                Log.d("test1", orderTransportId + "/ " + status_baru + "/ " + total_price);


                return param;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the form encoding that matches the body Volley builds from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Uses a 20 s timeout, one retry and backoff multiplier 1. The retry's timeout grows to 40
        // s, so an unresponsive server is given up after about 60 s in total.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                1,
                1
        ));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends only orderTransportId after a code 21 answer. The reply is JSON with a prilude object:
     * status success closes this screen, any other status shows the server's message, and a reply
     * that fails to parse shows a generic error.
     */
    public void kembalikanKarenaFake() {
        Website w = new Website();
        String url = w.getNewDomain() + "/ordertransport/kembalikanFake?hash=" + w.getHash();
        Log.d("Kaeksekusi_response", "" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Kaeksekusi_response", "" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONObject jsonPrilude = jobj.getJSONObject("prilude"); // ambil object prilude dalam response
                    final String status = jsonPrilude.getString("status"); // ambil status
                    final String message = jsonPrilude.getString("message"); // ambil message

                    if (status.equalsIgnoreCase("success")) {
                        finish();
                    } else {
                        new SweetAlertDialog(EndOrderActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error")
                                .setContentText(message)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new SweetAlertDialog(EndOrderActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error")
                            .setContentText(getResources().getString(R.string.error_failed_json))
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", "" + error.getMessage());
                new SweetAlertDialog(EndOrderActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(getResources().getString(R.string.error_koneksi_internet))
                        .show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("order_transport_id", String.valueOf(orderTransportId));
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                1,
                1
        ));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Fire-and-forget notification to the customer. The response is ignored and failures are only
     * logged, so the already ended order is unaffected.
     */
    public void sendNotification(final String title, final String message) {


        Website w = new Website();
        String url = w.getNewDomain() + "/notification/send_notification?hash=" + w.getHash();
        Log.d("test",url);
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
                Map<String, String> param = new HashMap<>();
                // Addressed to costumer_id rather than userId, with the order id sent in extra.
                param.put("user_id", String.valueOf(costumer_id));
                param.put("title", title);
                param.put("message", message);
                param.put("application_id", "1");
                param.put("intent_id", "2");
                param.put("extra", orderTransportId + "");

                Log.d("testCostumerId", "" + userId);

                return param;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                1,
                1
        ));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }



    void sendLocationDriver() {
        // 7 s after the markers are placed, the location is refreshed once and uploaded. Without a
        // cached fix the map keeps the fixed coordinates and nothing is uploaded.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mLastLocation = getLastKnownLocation();
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                    sendLocation(latitude, longitude);
                } else {
                    latitude = -6.175392;
                    longitude = 106.827156;
                }

            }
        },7000);
    }

    /**
     * Uploads a position for userId. A well-formed prilude reply leads to no further action; only
     * a reply without that JSON shape, or a network error, shows a toast.
     */
    public void sendLocation(final double lat, final double lng) {
        Website w = new Website();
        String url = w.getNewDomain() + "/mainmenu/updateAlamat?hash=" + w.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONObject jsonPrilude = jobj.getJSONObject("prilude"); // ambil object prilude dalam response
                    String status = jsonPrilude.getString("status"); // ambil status
                    String message = jsonPrilude.getString("message"); // ambil message
                } catch (Exception e) {
                    Toast.makeText(EndOrderActivity.this, "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EndOrderActivity.this, "Gagal menghubungi server", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();

                // userId comes from the Intent and is 0 if that extra was missing.
                param.put("user_id", userId + "");
                param.put("lat", lat + "");
                param.put("lng", lng + "");
                param.put("updateLocation", "0");

                return param;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                1,
                1
        ));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
