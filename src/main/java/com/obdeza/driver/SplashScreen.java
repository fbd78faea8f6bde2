/*
 * Runs the launch sequence: it lays out the logo and version, asks for runtime permissions, asks
 * the server whether this build must be updated, and then either shows a blocking update dialog
 * or, after a 3 second delay, opens the landing or main screen. When a user is already stored,
 * getUserData runs alongside this and refreshes the stored driver record; a non-empty answer opens
 * MainActivity at once. The delayed start and getUserData each check isFinishing, so whichever
 * opens a screen first wins. Every request picks its queue from is_development_mode, and
 * production queues go through hurlStack.
 */
package com.obdeza.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.model.VersionManagement;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity untuk menampilkan layar transisi/layar awal.
 * Layout activity ini beserta kodenya dibuat dinamis,
 * agar sesuai dengan resolusi layar dari device yang digunakan
 */
public class SplashScreen extends Activity {
    // Durasi menampilkan layar transisi, dalam milisecond (1000 milisecond = 1 detik)
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private ImageView iv_logo;
    private TextView tv_development_mode;
    private TextView tv_version;
    private Website website;
    /**
     * Read once in onCreate. Each request method uses it to choose between Volley's default stack
     * and hurlStack, and setLayout uses it to show or hide the development label.
     */
    private boolean is_development_mode;
    /**
     * Built in onCreate before any request is queued, and used only by production-mode queues.
     */
    private HurlStack hurlStack;
    // Dialog untuk menampilkan pesan error
    private Dialog alertd;
    private User user;
    /**
     * Username of the stored user, sent as the email parameter by getUserData. It stays null when
     * no user is stored, and in that case getUserData is never called.
     */
    private String userNa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        website = new Website();
        // Set is_development_mode menjadi true atau false, tergantung dari status apakah aplikasi dijalankan pada mode development atau production
        is_development_mode = ((MyApplication) this.getApplication()).getIsDevelopmentMode();
        // HurlStack dengan SSLSocketFactory dan HostnameVerifier dari ClientSSLSocketFactory, dipakai pada mode production
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires the domain URLs to use https, because a plain http connection
                // is not an HttpsURLConnection.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                // A new ClientSSLSocketFactory is built for every connection. If building or
                // applying it throws, the error is only logged and the connection is returned with
                // whichever of the two settings was applied before the failure.
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(SplashScreen.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // The shared error dialog used by getUserData's network-error callback. It is kept in a
        // field so onDestroy can close it; the other callbacks create local dialogs that onDestroy
        // does not reach.
        alertd = new Dialog(SplashScreen.this);

        DBUser db = new DBUser(this);
        // The driver record is refreshed only when a user is already stored. getUserData then runs
        // in parallel with the permission check and update check below.
        if(!db.isNull()) {
            user = db.findUser();
            userNa = user.getUsername();

            getUserData();
        }

        // Fungsi setLayout() untuk mengatur layout pada activity ini dibuat secara dinamis
        setLayout();

        // The update check, and through it the delayed start, runs only after every listed
        // permission is granted. On denial the splash stays open with just a toast.
        PermissionListener permissionListeners = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                checkUpdate();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(SplashScreen.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // TedPermission shows its own prompts and reports back through the listener. The denied
        // message is what it shows when the user refuses.
        new TedPermission(this)
                .setPermissionListener(permissionListeners)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();


    }

    public void getUserData(){
        // The stored username is passed as the email query parameter of the driver lookup.
        String uri = website.getDomain() + "/klik_driver_data.php?email=" + userNa;
        Log.d("testuri",uri);

        JsonArrayRequest arrReq = new JsonArrayRequest(uri,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);


                                Log.d("testuri", "Splashscreen,search :driver_type=" + obj.getInt("driver_type"));
                                User user = new User();
                                user.setUserId(obj.getInt("user_id"));
                                user.setUsername(obj.getString("email"));
                                user.setEmail(obj.getString("email"));
                                user.setFullName(obj.getString("full_name"));
                                user.setPhone(obj.getString("phone"));
                                user.setDriverType(obj.getInt("driver_type"));

                                DBUser db = new DBUser(SplashScreen.this);
                                db.delete();
                                db.save(user);

                            }

                            // A non-empty answer opens the main screen directly, ahead of the
                            // delayed start. An empty array leaves the splash open behind an error
                            // dialog.
                            if(response.length() > 0){
                                // the 3 s start may have opened MainActivity already
                                if (isFinishing()) return;
                                Intent main = new Intent(SplashScreen.this, MainActivity.class);
                                // Buka MainActivity sebagai task baru dan hapus task sebelumnya
                                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(main);
                                finish();
                            }else{
                                // This dialog is local, so onDestroy does not close it. It is only
                                // hidden when OK is pressed.
                                final Dialog alertd = new Dialog(SplashScreen.this);
                                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertd.setContentView(R.layout.dialog_error);
                                final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                                final Button btn_ok = alertd.findViewById(R.id.btn_ok);

                                tv_pesan_error.setText("Ada masalah saat mengambil data driver. Silakan coba lagi.");

                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        alertd.hide();
                                    }
                                });
                                alertd.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            // Reached when any expected field is missing or has the wrong type.
                            // Elements before the bad one may already have been saved to the
                            // database.
                            final Dialog alertd = new Dialog(SplashScreen.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);
                            final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                            final Button btn_ok = alertd.findViewById(R.id.btn_ok);

                            tv_pesan_error.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Menampilkan pesan error jika tidak ada koneksi internet
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);
                        final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                        final Button btn_ok = alertd.findViewById(R.id.btn_ok);

                        tv_pesan_error.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");

                        // Method apa yang dieksekusi jika tombol ok diklik
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                // Mengilangkan dialog error nya
                                alertd.hide();
                            }
                        });
                        alertd.show();
                    }
                });

        // Each call builds a fresh request queue. In production mode the queue is routed through
        // hurlStack.
        if(is_development_mode){
            Volley.newRequestQueue(this).add(arrReq);
        } else{
            Volley.newRequestQueue(this, hurlStack).add(arrReq);
        }
    }

    public void startAplikasi(){
        // Set Handler postDelayed ini untuk mengatur durasi layar transisi
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // getUserData's answer may have opened MainActivity already
                if (isFinishing()) return;
                DBUser db = new DBUser(SplashScreen.this);
                // The choice is made from the database when the delay ends. A user saved by
                // getUserData in the meantime leads to MainActivity; with no stored user, the
                // landing screen opens.
                if(db.isNull()){
                    Intent introPager = new Intent(SplashScreen.this, LandingImage.class);
                    startActivity(introPager);
                    finish();
                }else{
                    Intent main = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(main);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Fungsi ini berisi kode yang akan mengatur tampilan/layout pada activity ini
     */
    public void setLayout() {
        iv_logo = findViewById(R.id.iv_logo);
        tv_development_mode = findViewById(R.id.tv_development_mode);

        // Kode untuk menampilkan logo pada halaman ini dibuat secara dinamis, disesuaikan dengan lebar layar dari HP/device yang digunakan
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The logo fills the full screen width in a 5:1 box. For example, a 1080 px wide display
        // gives a 1080 by 216 logo.
        int height = width/5;
        iv_logo.getLayoutParams().width = width;
        iv_logo.getLayoutParams().height = height;

        // Get version
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is the human-readable version shown as "Version ..." below the logo.
        String version = info.versionName;

        tv_version = findViewById(R.id.tv_version);
        tv_version.setText("Version " + version);

        // Menampilkan tulisan Development mode hanya jika aplikasi berjalan pada mode development
        if(is_development_mode){
            tv_development_mode.setVisibility(View.VISIBLE);
        }else{
            tv_development_mode.setVisibility(View.GONE);
        }
    }

    private void checkUpdate() {

        // Get version
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // versionCode is the integer build number the server compares against, not the display
        // name shown in setLayout.
        final int current_version = info.versionCode;
        // The hash travels in the query string, while the version data goes in the form body built
        // by getParams.
        String uri = website.getNewDomain() + "/version_management/is_need_update?hash=" + website.getHash();
        Log.d("test", uri);

        RequestQueue queue;
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }
        StringRequest postReq = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The server answers with a plain string. "1" means an update is required
                        // and fetches the release info, and "0" continues to startAplikasi. Any
                        // other text matches neither branch, so the splash stays open.
                        if (response.equals("1")) {

                            release_info();

                        } else if (response.equals("0")) {
                            // jika tidak perlu update versi aplikasi
                            startAplikasi();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();

                        // Menampilkan dialog error jika tidak ada koneksi internet
                        final Dialog alertd = new Dialog(SplashScreen.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);
                        final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                        final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                        tv_pesan_error.setText(R.string.no_internet_connection);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                alertd.hide();
                                alertd.dismiss();
                            }
                        });
                        alertd.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // These pairs are sent as the form-encoded POST body. The same application id 2
                // appears in the path used by release_info.
                Map<String, String> params = new HashMap<String, String>();
                params.put("current_version", String.valueOf(current_version));
                params.put("application_id", String.valueOf(2));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        postReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add request ke RequestQueue
        queue.add(postReq);

    }

    public void release_info() {
        // The release info is fetched for application id 2, with the same hash query parameter as
        // the update check.
        String uri = website.getNewDomain() + "/version_management/current_release_info_new/2" + "?hash=" + website.getHash();

        JsonArrayRequest arrReq = new JsonArrayRequest(uri,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // One object collects the fields. With several elements the last one wins,
                        // and an empty array leaves it unfilled.
                        VersionManagement release_info = new VersionManagement();
                        try {

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);

                                release_info.setId(obj.getInt("id"));
                                release_info.setNotificationTitle(obj.getString("notification_title"));
                                release_info.setChangelog(obj.getString("changelog"));
                                release_info.setUrlToUpdate(obj.getString("url_to_update"));

                            }

                            final Dialog dialog = new Dialog(SplashScreen.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_with_button);
                            // The dialog cannot be cancelled and offers no way to close it: the
                            // update button opens the link but leaves the dialog up, and the
                            // second button is hidden. This branch therefore never continues to
                            // startAplikasi.
                            dialog.setCancelable(false);
                            TextView tv_title = dialog.findViewById(R.id.tv_dialog_title);
                            tv_title.setText(release_info.getNotificationTitle());
                            tv_title.setVisibility(View.VISIBLE);
                            TextView tv_message = dialog.findViewById(R.id.tv_dialog_message);
                            // FROM_HTML_MODE_COMPACT exists only from Android N onward, so older
                            // versions use the one-argument fromHtml.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tv_message.setText(Html.fromHtml(release_info.getChangelog(), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                tv_message.setText(Html.fromHtml(release_info.getChangelog()));
                            }
                            Button btn_top = dialog.findViewById(R.id.btn_top);
                            btn_top.setText(getResources().getString(R.string.update));
                            final String url_to_update = release_info.getUrlToUpdate();
                            btn_top.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // ACTION_VIEW hands the update URL to whichever installed app
                                    // handles that link.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url_to_update));
                                    startActivity(i);
                                }
                            });
                            Button btn_bottom = dialog.findViewById(R.id.btn_bottom);
                            btn_bottom.setVisibility(View.GONE);
                            dialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();

                            final Dialog alertd = new Dialog(SplashScreen.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);
                            final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                            final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                            tv_pesan_error.setText(R.string.error_json);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    alertd.hide();
                                    alertd.dismiss();
                                }
                            });
                            alertd.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        final Dialog alertd = new Dialog(SplashScreen.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);
                        final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                        final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                        tv_pesan_error.setText(R.string.no_internet_connection);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                alertd.hide();
                                alertd.dismiss();
                            }
                        });
                        alertd.show();
                    }
                });

        RequestQueue volleyQueue;
        if (is_development_mode) {
            volleyQueue = Volley.newRequestQueue(this);
        } else {
            volleyQueue = Volley.newRequestQueue(this, hurlStack);
        }
        volleyQueue.add(arrReq);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the shared alertd field is closed here. Dialogs created locally inside callbacks
        // are not tracked.
        if(alertd != null){
            alertd.cancel();
            alertd.dismiss();
        }
    }
}
