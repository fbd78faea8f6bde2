/*
 * Shows a driver an incoming transport order and lets them take it before a countdown runs out.
 * onCreate builds the Volley queue, plays a sound and runs setLayout, which binds the views and
 * sets the static position. It then runs getOrderData, which fills the order card, estimates the
 * minutes to the pick-up point and, on an ok reply, starts runDelay and sets up the buttons in
 * setKlik. Accepting calls pickOrder, whose one-character reply picks a dialog or, on "1",
 * notifies the customer through sendNotification, swaps the panels and sets isStop. The buttons do
 * nothing until the first order load succeeds, because only that load attaches their listeners and
 * stores customerId.
 */
package com.obdeza.driver;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdeza.driver.Controller.OnSwipeCompleteListener;
import com.obdeza.driver.View.Swipe_Button_View;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.ScreenSize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifikasiDriverPopUp extends AppCompatActivity {

    /**
     * Three panels inside kelompok: llLoading while the order loads, llBelumDiterima before the
     * order is taken and llDiterima after pickOrder gets "1"; pickOrder swaps the last two with a
     * delayed transition on kelompok.
     */
    private LinearLayout llLoading, llDiterima, llBelumDiterima;
    private ViewGroup kelompok;
    private ImageView btnTerima, btnTolak, ivaddresspin,ivaddresspin2;
    private SimpleDraweeView ivprofile;
    private TextView tvNamaPelanggan, tvHarga, tvJarak, tvTime, tvRatingPelanggan, dummyRp, tvWaktuTolak, btnMulai, labelTunai, labelMpay;
    private TextView tvAlamatAwal, tvAlamatAwalDetail, tvAlamatTujuan, tvAlamatTujuanDetail;
    /**
     * batasNa holds the seconds left, is lowered once per runDelay tick and is never reset, so a
     * reload carries on from where the count stood. status, driverId and customerId are filled by
     * each successful getOrderData. orderTransportId comes from the intent and is 0 when the extra
     * is absent.
     */
    private int batasNa = 21, customerId, status, orderTransportId,driverId;

    private Swipe_Button_View start_stop;

    private ScreenSize ss;

    private DBUser dbUser;
    private User user;

    /**
     * Read once in onCreate from the application: true builds the queue with Volley's default
     * stack, false builds it with hurlStack.
     */
    private boolean is_development_mode;

    private Website web;

    private HurlStack hurlStack;
    private RequestQueue queue;
    private ProgressDialog loading;

    /**
     * Set only when pickOrder gets "1"; every countdown tick checks it before doing anything.
     */
    private boolean isStop = false;
    /**
     * Refreshed from getLastKnownLocation in setLayout, on each accept tap and in each order load;
     * null when no enabled provider has a cached fix or location permission is missing.
     */
    private Location mLastLocation;
    /**
     * Created while the activity's fields are initialised on the main thread, so countdown ticks
     * run on the main thread and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Static, so every instance of this screen in the process shares it. setLayout always sets it
     * before any order load, and it is read by getOrderData's distance fallback and by pickOrder's
     * request body.
     */
    private static Double latitude;
    private static Double longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi_driver_pop_up);

        start_stop  = findViewById(R.id.start_stop);

        orderTransportId = getIntent().getIntExtra("order_transport_id", 0);
        web      = new Website();
        dbUser   = new DBUser(this);
        loading = new ProgressDialog(this);
        user    = dbUser.findUser();
        is_development_mode = ((MyApplication) this.getApplication()).getIsDevelopmentMode();


        // Puts the socket factory and hostname verifier from ClientSSLSocketFactory on each
        // connection. If building or applying them throws, the error is only printed and the
        // connection goes out with the settings it already had.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory sf = new ClientSSLSocketFactory(NotifikasiDriverPopUp.this);

                    httpsURLConnection.setSSLSocketFactory(sf.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(sf.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return httpsURLConnection;
            }
        };

        // Every request on this screen goes through this one queue, so the mode decides the
        // connection setup for all of them.
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        // Plays the default notification sound once as the screen opens. MediaPlayer.create
        // returns null when the sound cannot be prepared; the exception that follows is caught, so
        // the screen still opens without sound.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mp = MediaPlayer.create(this, notification);
            // free the player once the sound has finished
            mp.setOnCompletionListener(player -> player.release());
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setLayout must run first. getOrderData shows llLoading at once, writes to the other
        // views from its reply and may fall back to the static position that setLayout sets.
        setLayout();
        getOrderData();
    }

    /**
     * Binds the views and sizes the profile picture and both pins to a square a tenth of the width
     * ss reports; with a width of 1080, each image becomes 108 by 108.
     */
    void setLayout(){
        ss = new ScreenSize(this);

        kelompok        = findViewById(R.id.kelompok);
        llLoading       = findViewById(R.id.llLoading);
        llDiterima      = findViewById(R.id.llDiterima);
        llBelumDiterima = findViewById(R.id.llBelumDiterima);

        btnTerima       = findViewById(R.id.btnTerima);
        btnTolak        = findViewById(R.id.btnTolak);
        tvWaktuTolak    = findViewById(R.id.tvWaktuTolak);

        tvAlamatTujuanDetail    = findViewById(R.id.tvAlamatTujuanDetail);
        tvAlamatTujuan          = findViewById(R.id.tvAlamatTujuan);
        tvAlamatAwalDetail      = findViewById(R.id.tvAlamatAwalDetail);
        tvAlamatAwal            = findViewById(R.id.tvAlamatAwal);

        tvRatingPelanggan = findViewById(R.id.tvRatingPelanggan);
        tvNamaPelanggan   = findViewById(R.id.tvNamaPelanggan);
        tvJarak           = findViewById(R.id.tvJarak);
        tvHarga           = findViewById(R.id.tvHarga);
        dummyRp           = findViewById(R.id.dummyRp);
        labelMpay         = findViewById(R.id.labelMpay);
        labelTunai        = findViewById(R.id.labelTunai);

        tvTime            = findViewById(R.id.tvTime);
        ivprofile         = findViewById(R.id.iv_profile);
        ivaddresspin      = findViewById(R.id.iv_address_pin);
        ivaddresspin2      = findViewById(R.id.iv_address_pin_2);

        ivprofile.getLayoutParams().height = ss.getWidth()/10;
        ivprofile.getLayoutParams().width = ss.getWidth()/10;

        ivaddresspin.getLayoutParams().width = ss.getWidth()/10;
        ivaddresspin.getLayoutParams().height = ss.getWidth()/10;

        ivaddresspin2.getLayoutParams().width = ss.getWidth()/10;
        ivaddresspin2.getLayoutParams().height = ss.getWidth()/10;       

        // Every path through this block sets the static position, so later reads never meet a null
        // Double.
        mLastLocation = getLastKnownLocation();
        
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
        } else {
            // default position when no location is known
            latitude = -6.175392;
            longitude = 106.827156;

        }

    }

    /**
     * Called after every successful order load, so the listeners are attached again each time.
     * setOnClickListener replaces the previous listener, so repeated calls do not stack taps.
     */
    void setKlik(){
        btnTerima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position again at tap time, so the take request carries the newest
                // cached fix; without one it uses the same fixed coordinates as setLayout.
                mLastLocation = getLastKnownLocation();
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                } else {
                    // default position when no location is known
                    latitude = -6.175392;
                    longitude = 106.827156;

                }
                pickOrder(latitude, longitude);
            }
        });

        btnTolak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting sends nothing to the server; closing the screen stops the countdown
                // and cancels tagged requests through onDestroy.
                finish();
            }
        });

        start_stop.setOnSwipeCompleteListener_forward_reverse(new OnSwipeCompleteListener() {
            @Override
            public void onSwipe_Forward(Swipe_Button_View swipe_btn) {
                start_stop.setText("membuka halaman ...");
                start_stop.setThumbBackgroundColor(ContextCompat.getColor(NotifikasiDriverPopUp.this, R.color.red));
                start_stop.setSwipeBackgroundColor(ContextCompat.getColor(NotifikasiDriverPopUp.this, R.color.red));


                // Opens OrderDetail for the same order with detail set to 1, then finishes this
                // screen so it leaves the back stack.
                Intent i = new Intent(NotifikasiDriverPopUp.this, OrderDetail.class);
                i.putExtra("order_transport_id", orderTransportId);
                i.putExtra("detail", 1);
                startActivity(i);
                NotifikasiDriverPopUp.this.finish();
            }

            @Override
            public void onSwipe_Reverse(Swipe_Button_View swipe_btn) {
                // A reverse swipe only restores the Start label and the green colours; nothing
                // else changes.
                start_stop.setText("Start");
                start_stop.setThumbBackgroundColor(ContextCompat.getColor(NotifikasiDriverPopUp.this, R.color.hijau));
                start_stop.setSwipeBackgroundColor(ContextCompat.getColor(NotifikasiDriverPopUp.this, R.color.hijau));
            }
        });
    }

    /**
     * Posts the take request as a form and turns the trimmed text reply into an outcome. The
     * latitude and longitude parameters are only logged; getParams reads the static fields, which
     * the accept tap set to the same values just before.
     */
    void pickOrder(double latitude, double longitude){
        // Not cancellable, so the driver waits until a reply or an error dismisses it.
        loading.setMessage("Mengambil Order...");
        loading.setCancelable(false);
        loading.show();
        Log.d("test_latitudd", ""+latitude);
        String url = web.getNewDomain() + "/ordertransport/pick_order_new?hash=" + web.getHash();
        Log.d("test", url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(String response) {
                        Log.d("test_res", ""+response);
                        // Animates the panel swap below when the reply is "1"; for other replies
                        // nothing under kelompok changes visibility.
                        TransitionManager.beginDelayedTransition(kelompok);
                        loading.dismiss();
                        // Trimmed so surrounding whitespace or a trailing newline still matches. A
                        // reply that is none of 0, 1, 2, 3, 4 or 6 only dismisses the progress
                        // dialog.
                        String na = response.trim();

                        // "1" means the order is now this driver's: the customer is notified, the
                        // taken panel is shown and the countdown is frozen.
                        if (na.equalsIgnoreCase("1")){
                            // customerId here is the one stored by the last order load.
                            sendNotification("Order Diambil", "Seorang Driver Kami telah mengambil order Anda. Cek perubahan status pada menu ");
                            llBelumDiterima.setVisibility(View.GONE);
                            llDiterima.setVisibility(View.VISIBLE);
                            isStop = true;
                        }else if(na.equalsIgnoreCase("2")){
                            // "2" means the driver still has an active order; the dialog only
                            // closes, and the offer stays open.
                            final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error_new);

                            final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
                            final TextView judulDialog = alertd.findViewById(R.id.text);
                            final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
                            dialog_text_message.setText("Anda masih mempunyai order Aktif");
                            judulDialog.setText("Perhatian !");

                            dialog_text_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        } else if (na.equalsIgnoreCase("3")) {
                            // "3" means another driver took the order first; closing the dialog
                            // also closes the screen.
                            final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error_new);

                            final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
                            final TextView judulDialog = alertd.findViewById(R.id.text);
                            final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
                            dialog_text_message.setText("Order Sudah Di Ambil Oleh Orang Lain");
                            judulDialog.setText("Maaf !");

                            dialog_text_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                    finish();
                                }
                            });
                            alertd.show();
                        } else if (na.equalsIgnoreCase("4")){
                            // "4" means the balance is too low to take this order; no title text
                            // is set, and the offer stays open after the dialog closes.
                            final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error_new);

                            final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
                            final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
                            dialog_text_message.setText("Saldo Anda Tidak Mencukupi Untuk Mengambil Order Ini");

                            dialog_text_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        }else if (na.equalsIgnoreCase("6")) {
                            // "6" means the customer cancelled; closing the dialog closes the
                            // screen.
                            final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error_new);

                            final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
                            final TextView judulDialog = alertd.findViewById(R.id.text);
                            final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
                            dialog_text_message.setText("Pesanan ini dibatalkan oleh konsumen");
                            judulDialog.setText("Maaf !");

                            dialog_text_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                    finish();

                                }
                            });
                            alertd.show();
                        }else if (na.equalsIgnoreCase("0")){
                            // "0" means the take failed on the server; the alert's button reloads
                            // the order details rather than resending the take.
                            showAlert("Gagal mengambil order, silakan coba lagi dalam beberapa saat");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Reached once Volley's retries run out or the server answers outside 2xx;
                        // the progress dialog has to be dismissed here or it would stay up.
                        loading.dismiss();
                        showAlert("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                    }
                }
        ) {
            // Volley calls this when it builds the body, so the values are read at that moment,
            // not when pickOrder is called; driver_id is the stored user's id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_transport_id", String.valueOf(orderTransportId));
                params.put("driver_id", ""+user.getUserId());
                params.put("lat", ""+String.valueOf(NotifikasiDriverPopUp.latitude));
                params.put("lng", "" + String.valueOf(NotifikasiDriverPopUp.longitude));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Each attempt may wait up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy's cancelAll drop this request when the screen closes, so its
        // reply never reaches the views of a finished screen.
        postRequest.setTag(this);

        queue.add(postRequest);
    }

    /**
     * Error dialog whose button is relabelled Coba Lagi; the button hides the dialog and reruns
     * getOrderData, whichever request failed. Each call builds a new dialog.
     */
    void showAlert(String msg){
        final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_error_new);

        final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
        final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
        dialog_text_button.setText("Coba Lagi");
        dialog_text_message.setText(msg);

        dialog_text_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertd.hide();
                getOrderData();
            }
        });
        alertd.show();
    }

    /**
     * Asks the server to push a notification to the customer about the taken order. The reply is
     * ignored and an error is only printed. The request has no tag, so onDestroy's cancelAll does
     * not stop it.
     */
    public void sendNotification(String title, String message) {


        String url = web.getNewDomain() + "/notification/send_notification_pick?hash=" + web.getHash();
        Log.d("url_test", url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {



                        error.printStackTrace();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // user_id is the customer from the last order load and extra carries the order id;
                // the remaining fields are fixed values passed as they stand.
                params.put("user_id", String.valueOf(customerId));
                params.put("title", title);
                params.put("message", message);
                params.put("application_id", "1");
                params.put("intent_id", "2");
                params.put("extra", ""+orderTransportId);
                params.put("is_order", "1");
                Log.d("testCostumerId", ""+customerId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };



        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

    /**
     * Loads the order and fills the card. Given a non-null JSON body and no method, Volley's
     * JsonObjectRequest sends a POST, here with the empty object {}; the order and user ids travel
     * in the path.
     */
    public void getOrderData() {
        llLoading.setVisibility(View.VISIBLE);

        String url = web.getNewDomain() + "/ordertransport/find_detail/" + orderTransportId +"/"+user.getUserId()+"?hash=" + web.getHash();
        Log.d("test", url);

        Map<String, String> data = new HashMap<>();
        JSONObject jsonObject = new JSONObject(data);

        JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so the panel is gone on every outcome, including a parse
                // failure.
                llLoading.setVisibility(View.GONE);
                try {
                    JSONObject prilude = response.getJSONObject("prilude");
                    // Any status other than ok shows the server's message in a dialog that cannot
                    // be cancelled; dismissing it closes the screen.
                    if (prilude.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject data = prilude.getJSONObject("data");

                        status = data.getInt("status");
                        driverId = data.getInt("driver_id");
                        customerId = data.getInt("user_id");
                        tvNamaPelanggan.setText(data.getString("full_name"));

                        // The picture URL is built from getDomain, while the request itself used
                        // getNewDomain.
                        String url  = web.getDomain()+"/img/"+data.getString("profil_user");

                        ivprofile.setImageURI(url);

                        String detailAwal = "", detailTujuan = "";

                        // org.json's getString turns a JSON null into the text null, so a null,
                        // "null" or empty detail leaves detailAwal empty and its view is not made
                        // visible.
                        if (data.getString("pick_up_address_detail").equalsIgnoreCase("null") || data.getString("pick_up_address_detail").equalsIgnoreCase("")) {

                        } else {
                            detailAwal = "("+data.getString("pick_up_address_detail")+")";
                            tvAlamatAwalDetail.setVisibility(View.VISIBLE);
                        }

                        if (data.getString("destination_address_detail").equalsIgnoreCase("null") || data.getString("destination_address_detail").equalsIgnoreCase("")) {

                        } else {
                            detailTujuan = "("+data.getString("destination_address_detail")+")";
                            tvAlamatTujuanDetail.setVisibility(View.VISIBLE);
                        }

                        // Each payment label is only ever shown, never hidden, so an order with
                        // both amounts above zero shows both labels.
                        if (data.getInt("pay_by_balance") > 0) {
                            labelMpay.setVisibility(View.VISIBLE);
                        }

                        if (data.getInt("pay_by_cash") > 0) {
                            labelTunai.setVisibility(View.VISIBLE);
                        }

                        // The distance runs from the pick-up point to the driver's current
                        // position, or to the static fallback when no fix is cached.
                        Location ori = new Location("");
                        ori.setLatitude(data.getDouble("pick_up_loc_lat"));
                        ori.setLongitude(data.getDouble("pick_up_loc_lng"));

                        mLastLocation = getLastKnownLocation();
                        Location dest = new Location("");
                        if (mLastLocation != null) {
                            dest.setLatitude(mLastLocation.getLatitude());
                            dest.setLongitude(mLastLocation.getLongitude());
                        } else {
                            dest.setLatitude(latitude);
                            dest.setLongitude(longitude);
                        }

                        // distanceTo gives metres, so dividing by 40000 below yields hours at 40
                        // km per hour; 10000 m gives 0.25.
                        float jarak = ori.distanceTo(dest);

                        // rough travel time estimate from the distance to the pick-up point
                        float dd = jarak / 40000;
                        Log.d("isiNa", ""+dd);

                        String isiNa = String.valueOf(dd);
                        // Under 40 m Float.toString writes e.g. "5.0E-4", which the parsing below can't read.
                        if (dd < 0.001f) isiNa = "0.0";
                        // Only the first four characters are kept, so at most two digits after the
                        // point make the fraction of an hour when the whole part is one digit.
                        isiNa = isiNa.substring(0, Math.min(4, isiNa.length()));
                        Log.d("isiNa2", isiNa);

                        // The point becomes a dash before splitting because String.split takes a
                        // regex, in which a bare dot matches any character. For 0.25 the text
                        // "0.25" splits into 0 and 25, giving jam 0 and menit round(0.25 * 60) =
                        // 15.
                        String isiNa3 = isiNa.replace(".", "-");

                        String [] b = isiNa3.split("-");
                        Log.d("isiNa3", b[0]+" <");
                        int jam = Integer.parseInt(b[0]);
                        // the fraction of an hour in minutes: "0.5" is 30
                        int menit = Math.round(Float.parseFloat("0." + b[1]) * 60);

                        // Shown minutes are jam times 60 plus menit. For example, 1.5 gives 90,
                        // and 12.345 is cut to "12.3", which gives 12 * 60 + 18 = 738.
                        if (jam > 0) {
                            tvTime.setText(""+(jam*60 + menit));
                        } else {
                            // A trip that rounds to zero minutes, such as "0.0" for anything under
                            // 40 m or "0.00" cut from 0.005, still shows 1.
                            if (menit == 0) {
                                tvTime.setText("" + 1);
                            } else {
                                tvTime.setText("" + menit);
                            }
                        }

                        tvAlamatAwalDetail.setText(detailAwal);
                        tvAlamatTujuanDetail.setText(detailTujuan);

                        tvAlamatAwal.setText(data.getString("pick_up_address"));
                        tvAlamatTujuan.setText(data.getString("destination_address"));

                        // The pattern has no fraction digits, so the price is rounded to a whole
                        // number with DecimalFormat's default half-even rounding, and the grouping
                        // separator follows the default locale; 15000 shows as 15,000 in an
                        // English locale.
                        NumberFormat formatter = new DecimalFormat("#,###,###");
                        String yourFormattedString = formatter.format(data.getDouble("price"));

                        tvHarga.setText(yourFormattedString);
                        tvJarak.setText(data.getString("distance") + " KM");
                        // The rating is set to 0 every time and is not read from the reply.
                        tvRatingPelanggan.setText("0");


                        Log.d("test_res", "" + status);
                        // No dialog appears when the signed-in user is the order's driver,
                        // whatever the status. Otherwise, status 6 reports a cancellation and any
                        // status other than 1 reports that someone else took the order; neither
                        // dialog can be cancelled, and both close the screen.
                        if (status == 6) {
                            if (user.getUserId() != driverId) {
                                final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
                                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertd.setContentView(R.layout.dialog_error_new);
                                alertd.setCancelable(false);

                                final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
                                final TextView judulDialog = alertd.findViewById(R.id.text);
                                final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
                                dialog_text_message.setText("Pesanan ini dibatalkan oleh konsumen");
                                judulDialog.setText("Maaf !");

                                dialog_text_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertd.hide();
                                        finish();
                                    }
                                });
                                alertd.show();
                            }
                        } else if (status != 1 && user.getUserId() != driverId){
                            final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error_new);
                            alertd.setCancelable(false);

                            final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
                            final TextView judulDialog = alertd.findViewById(R.id.text);
                            final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
                            dialog_text_message.setText("Order Sudah Di Ambil Oleh Orang Lain");
                            judulDialog.setText("Maaf !");

                            dialog_text_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                    finish();
                                }
                            });
                            alertd.show();
                        }
                        // These run for every ok reply, even one that just opened a closing
                        // dialog, so the countdown keeps ticking behind that dialog and may close
                        // the screen first.
                        runDelay();
                        setKlik();
                    } else {
                        final Dialog alertd = new Dialog(NotifikasiDriverPopUp.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error_new);
                        alertd.setCancelable(false);

                        final TextView dialog_text_message = alertd.findViewById(R.id.tv_pesan_error);
                        final TextView dialog_text_button = alertd.findViewById(R.id.btn_ok);
                        dialog_text_message.setText(prilude.getString("message"));

                        dialog_text_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertd.dismiss();
                                finish();
                            }
                        });
                        alertd.show();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field lands here and is reported with the same
                    // connection message; the dialog's button retries the load.
                    e.printStackTrace();
                    showAlert("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and non-2xx replies end here; the loading panel is
                // hidden before the retry dialog appears.
                llLoading.setVisibility(View.GONE);
                showAlert("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
            }
        });
        request.setTag(this);

        queue.add(request);
    }

    // counts down the seconds left to accept the order, closing the screen at zero
    void runDelay(){
        // Each tick schedules the next one second later. batasNa starts at 21, so the first tick
        // shows 20 and the screen closes after the tick that reaches 0. A call from a reload
        // replaces the pending tick, so one countdown runs at a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed( new Runnable() {

            @Override
            public void run() {

                // With isStop set, the tick neither lowers batasNa nor schedules a successor, so
                // the countdown ends for good and the screen no longer closes itself.
                if (!isStop)
                {
                    batasNa--;
                    tvWaktuTolak.setText(""+batasNa+" Detik");

                    // Reaching 0 closes the screen; otherwise runDelay schedules the next tick
                    // after clearing any pending one.
                    if (batasNa == 0 ||  batasNa < 0) {
                        finish();
                    } else {
                        runDelay();
                    }
                }

            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the countdown ends with the screen, and the order's load and take that are still on
        // their way have no screen left to show on
        handler.removeCallbacksAndMessages(null);
        queue.cancelAll(this);
    }

    /**
     * Returns the cached fix with the smallest accuracy radius among enabled providers and never
     * requests a new one. It gives null when neither fine nor coarse permission is granted, when
     * no enabled provider has a fix, or when the location service fails before any fix is kept.
     */
    private Location getLastKnownLocation() {
        Location bestLocation = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);


            for (String provider : providers) {

                // The permission check sits inside the loop, so it only runs when at least one
                // provider is enabled; with none enabled, the result is null anyway.
                if (ActivityCompat.checkSelfPermission(NotifikasiDriverPopUp.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NotifikasiDriverPopUp.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller getAccuracy value is a tighter fix: one of 10 m beats one of 50 m, and
                // on a tie the earlier provider's fix stays.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        } catch (Exception e) {
            // Any exception keeps whichever fix was already chosen, which may still be null.
            e.printStackTrace();
        }
        return bestLocation;
    }
}
