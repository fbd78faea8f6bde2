/*
 * Signs a driver in through two steps with the server. First a form POST checks the email and
 * password, and the server answers with a short status code. Only the success code "2" leads to a
 * second request, which fetches the driver's record as a JSON array. The record is saved to the
 * local user table, a fresh random token is stored in the "Settings" preferences and posted to a
 * separate endpoint, and the home screen then replaces this task. The username, password, loading
 * dialog, HTTP stack and pending request are fields shared by both steps, and outside development
 * mode every request goes through a stack that applies a client SSL socket factory.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.RandomHash;
import com.obdeza.driver.util.ScreenSize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private EditText et_username;
    private EditText et_password;
    /**
     * Tracks whether the password field currently shows plain text; the eye icon's listener flips
     * it on each tap, starting from hidden.
     */
    private boolean showPass = false;
    private TextView tv_lupa_password, btn_register,tv_version;
    private Button btn_login;
    private ImageView iv_back,iv_logo;
    /**
     * Copied from the inputs when doLogin runs, so getParams and getUserData use the values from
     * the tap that started the login even if the fields are edited while it is under way.
     */
    private String username, password;
    private ProgressDialog loading;
    /**
     * Supplies the hash query parameter on both the login and user-data URLs; a new value is
     * requested each time a URL is built.
     */
    private RandomHash randomHash;
    /**
     * Read once in onCreate; when true, requests use Volley's default stack instead of hurlStack.
     */
    private boolean is_development_mode;
    /**
     * Used for every request outside development mode; its createConnection override is set up in
     * onCreate.
     */
    private HurlStack hurlStack;
    /**
     * Holds only the most recent login or user-data request so onDestroy can cancel it; the token
     * request from generateToken is never stored here.
     */
    private Request<?> pendingRequest;
    private LinearLayout loginButton;
    private ImageView ivLogo;
    private ImageView ivShowPassword;
    private boolean is_show_password;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_login);
        randomHash = new RandomHash();
        // Created once and reused: doLogin and getUserData each change its message and show it
        // again, and onDestroy dismisses it.
        loading = new ProgressDialog(LoginActivity.this);
        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // Requires an https URL, because the connection is cast to HttpsURLConnection;
                // Volley opens each connection through this method, so the client socket factory
                // and hostname verifier are applied per connection.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(LoginActivity.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }};
        // setLayout must come first, because setKlik attaches listeners to the views it finds.
        setLayout();
        setKlik();
        Date today = Calendar.getInstance().getTime();//getting date
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
        strDate = formatter.format(today);

    }

    /**
     * Looks up every view the listeners need, sizes the logo from the screen width and fills the
     * version label.
     */
    public void setLayout(){
        iv_logo = findViewById(R.id.iv_logo);
        ScreenSize screenSize = new ScreenSize(this);
        // Integer division runs left to right, so on a 1080-pixel-wide screen the width is 1080 /
        // 4 = 270, times 2 = 540, and the height below is 1080 / 3 = 360.
        iv_logo.getLayoutParams().width = screenSize.getWidth() / 4 * 2;
        iv_logo.getLayoutParams().height = screenSize.getWidth() / 3;
        et_username = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        loginButton = findViewById(R.id.login_button);
        btn_register = findViewById(R.id.btn_register);
        tv_lupa_password = findViewById(R.id.btn_lupa_password);
        tv_version = findViewById(R.id.tv_version);
        ivShowPassword = findViewById(R.id.ivShowPassword);
        iv_back = findViewById(R.id.iv_back);

        // The label shows the installed versionName, read from the package manager under this
        // app's own package name.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;

        tv_version.setText("Move App Driver v" + version);
    }

    /**
     * Wires every tap target; it relies on the fields setLayout filled, so running it earlier
     * would reach null views.
     */
    public void setKlik() {

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checks that each field holds at least one character; spaces count, and the
                // email format is not checked.
                if(et_username.getText().length() > 0 && et_password.getText().length() > 0){
                    doLogin();
                } else {
                    // If either field is empty, a titleless dialog is shown whose only button
                    // hides it, and no request is sent.
                    final Dialog alertd = new Dialog(LoginActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                    tv_pesan_error.setText("Silakan isi semua masukan!");
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                }
            }
        });

        // This button never starts a login; it shows a notice that the service is switched off, in
        // a dialog that back presses and outside taps can't cancel, so its button is the only way
        // to close it.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialogInfo = new Dialog(LoginActivity.this);
                dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogInfo.setContentView(R.layout.dialog_without_button);
                dialogInfo.setCancelable(false);

                Button btnOk = dialogInfo.findViewById(R.id.btn_top);
                TextView tv_dialog_message = dialogInfo.findViewById(R.id.tv_dialog_message);
                tv_dialog_message.setText("Dikarenakan perubahan kebijakan dari facebook, untuk sementara layanan ini kami non aktifkan.");

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogInfo.dismiss();
                    }
                });

                dialogInfo.show();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the screen returns to whatever activity started it.
                finish();
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iRegister = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(iRegister);
            }
        });

        tv_lupa_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iLupaPassword = new Intent(LoginActivity.this, LupaPassword.class);
                startActivity(iLupaPassword);
            }
        });

        ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE_CLASS_TEXT without the password variation shows the characters; adding
                // TYPE_TEXT_VARIATION_PASSWORD masks them again.
                if (!showPass) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The themed getDrawable overload exists only from API 21, so older devices
                    // use the single-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ivShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_show, getApplicationContext().getTheme()));
                    } else {
                        ivShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_show));
                    }
                    showPass = true;
                } else if (showPass) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ivShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_hide, getApplicationContext().getTheme()));
                    } else {
                        ivShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_hide));
                    }
                    showPass = false;
                }
            }
        });
    }

    /**
     * Sends email, password and device ID as a form POST and turns the server's one-word answer
     * into either an error dialog or the user-data fetch.
     */
    public void doLogin() {
        loading.setMessage("Mohon tunggu..");
        loading.show();
        // The dialog is non-cancelable so the user can't dismiss it and tap login again while the
        // request is pending; both listeners dismiss it.
        loading.setCancelable(false);
        username = et_username.getText().toString();
        password = et_password.getText().toString();
        // The device's Android ID is sent in the "imei" field; because getParams concatenates it
        // with "", a null value would be sent as the text "null".
        final String androidid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("androidid", androidid);
        Website website = new Website();
        String url = website.getDomain() + "/klik_driver_login.php?hash=" + randomHash.getRandomHash();
        Log.d("test", url);
        // The server answers with a bare status string rather than JSON; each known code maps to a
        // message, and the comparisons ignore case.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        boolean error = false;
                        String text = "";
                        // Code "2" is the only success path; it leaves error false, so the
                        // user-data fetch runs after the branch below.
                        if (response.equalsIgnoreCase("2")) {
                            // user data is fetched once below
                        } else {
                            if (response.equalsIgnoreCase("0")) {
                                text = "Email dan Password Tidak Cocok! Silakan coba lagi atau klik Lupa Password jika Lupa Password.";
                                error = true;
                            } else if (response.equalsIgnoreCase("e")) {
                                //query error
                                text = "Mohon maaf, ada masalah saat melakukan Query ke database. Silakan coba lagi beberapa saat kemudian.";
                                error = true;
                            } else if(response.equalsIgnoreCase("1")){
                                //akun belum aktif
                                text = "Akun anda belum aktif, silakan aktifkan Akun Anda di kantor Move App";
                                error = true;
                            } else if(response.equalsIgnoreCase("3")) {
                                //akun di suspend
                                text = "Akun anda sedang disuspend, silakan hubungi kantor Move App untuk informasi lebih lengkap";
                                error = true;
                            } else if(response.equalsIgnoreCase("4")){
                                //akun dihapus
                                text = "Akun anda sudah dihapus, silakan hubungi kantor Move App untuk informasi lebih lengkap";
                                error = true;
                            } else if(response.equalsIgnoreCase("5")){
                                text = "Anda bukan driver, silakan daftar untuk menjadi driver Move App";
                                error = true;
                            } else if(response.equalsIgnoreCase("6")) {
                                text = "Login tidak dapat dilakukan karena akun ini masih digunakan pada device yang lain. Mohon untuk melakukan logout pada device yang lain";
                                error = true;
                            } else if (!response.equalsIgnoreCase("2")) {
                                error = true;
                                text = response;
                            }
                        }

                        if (error) {
                            final Dialog alertd = new Dialog(LoginActivity.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);
                            // Replaces the dialog window's default background with a transparent
                            // one, so only the layout itself draws.
                            alertd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                            final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                            tv_pesan_error.setText(text);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        } else
                            getUserData();
                        Log.d("test", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        final Dialog alertd = new Dialog(LoginActivity.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);
                        final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                        final Button btn_ok = alertd.findViewById(R.id.btn_ok);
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
            // Volley form-encodes these as the POST body, reading the fields set at the top of
            // doLogin when the request is sent.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", username);
                params.put("password", password);
                params.put("imei", ""+androidid);
                return params;
            }

            // Sends the form content type explicitly as a header alongside the encoded params.
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        // A 20-second initial timeout with one retry and multiplier 1: the retry's timeout becomes
        // 20000 + 20000 * 1 = 40000 ms, so a stalled login can take about a minute before the
        // error listener fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        RequestQueue requestQueue;
        // A new queue is built for every request, whichever stack is chosen.
        if (is_development_mode) {
            requestQueue = Volley.newRequestQueue(LoginActivity.this);
        } else
            requestQueue = Volley.newRequestQueue(LoginActivity.this, hurlStack);
        pendingRequest = requestQueue.add(stringRequest);
    }

    /**
     * Fetches the driver's record by email, stores it and the new token locally, and opens the
     * home screen when at least one record comes back.
     */
    public void getUserData(){
        loading.setMessage("Mengambil data pengguna...");
        loading.show();
        loading.setCancelable(false);
        Website website = new Website();
        String urlGetUser = website.getDomain() + "/klik_driver_data.php?email=" + Uri.encode(username) +"&hash=" + randomHash.getRandomHash();
        Log.d("test", urlGetUser);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(urlGetUser, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loading.hide();
                try {
                    // Each element is processed fully, so with several elements the preferences,
                    // server token and stored user all end up coming from the last one.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject data = response.getJSONObject(i);

                        // getInt throws JSONException if driver_type is missing or not numeric,
                        // which jumps to the JSON error dialog below before anything is saved for
                        // this element.
                        Log.d("test", "LoginActivity,doLogin:driver_type=" + data.getInt("driver_type"));

                        User u = new User();
                        u.setUserId(data.getInt("user_id"));
                        u.setUsername(data.getString("email"));
                        u.setEmail(data.getString("email"));
                        u.setFullName(data.getString("full_name"));
                        u.setPhone(data.getString("phone"));
                        u.setDriverType(data.getInt("driver_type"));

                        {
                            // clear() erases every key in the "Settings" file, not only the two
                            // written here, so anything else kept there is lost at each login.
                            SharedPreferences s = LoginActivity.this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = s.edit();
                            // A new 64-character token is made for each login; it is stored
                            // locally and sent to the server without either step waiting for the
                            // other, since apply writes asynchronously and generateToken's request
                            // runs in the background.
                            String key = randomToken();
                            e.clear();
                            e.putInt("isActive", 1);
                            e.putString("tkn", key);
                            e.apply();

                            // The token request's answer does not affect whether the home screen
                            // opens.
                            generateToken(data.getInt("user_id"), key);
                        }

                        // The table is emptied before saving so only one user row is kept.
                        DBUser db_u = new DBUser(LoginActivity.this);
                        db_u.delete();
                        db_u.save(u);
                    }
                    // An empty array means no record came back for this email even after a
                    // successful login, so the user stays here with an error instead of reaching
                    // the home screen.
                    if (response.length() > 0) {
                        Intent iHome = new Intent(LoginActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the existing back stack, so pressing back
                        // on the home screen won't return here.
                        iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(iHome);
                        finish();
                    } else {
                        final Dialog alertd = new Dialog(LoginActivity.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);
                        final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                        final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                        tv_pesan_error.setText("Ada masalah saat mengambil data driver. Silakan coba lagi.");
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertd.hide();
                            }
                        });
                        alertd.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    final Dialog alertd = new Dialog(LoginActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                    tv_pesan_error.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");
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
                loading.hide();
                final Dialog alertd = new Dialog(LoginActivity.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);
                final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                final Button btn_ok = alertd.findViewById(R.id.btn_ok);
                tv_pesan_error.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertd.hide();
                    }
                });
                alertd.show();
            }
        });
        RequestQueue requestQueue;
        if(is_development_mode) {
            requestQueue = Volley.newRequestQueue(LoginActivity.this);
        } else
            requestQueue = Volley.newRequestQueue(LoginActivity.this, hurlStack);
        // Replaces the login request as the one onDestroy will cancel.
        pendingRequest = requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog keeps it from outliving the activity's window.
        if(loading!=null){
            loading.dismiss();
        }
        // a login still under way answers no screen that is gone
        if(pendingRequest!=null){
            pendingRequest.cancel();
        }
    }

    private String strDate = null;

    /**
     * Hashes the UTF-8 bytes of input with SHA-256 and returns 64 lowercase hex characters; any
     * exception is rethrown wrapped in RuntimeException.
     */
    public static String sha256(String input)  {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] hashbytes = digest.digest(
                    input.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hashbytes.length; ++i) {
                // Masking with 0xFF turns the signed byte into 0–255 before formatting: -1 becomes
                // 255 and "ff", while 10 gives "a", padded to "0a" below, so every byte yields
                // exactly two characters.
                String hex = Integer.toHexString(hashbytes[i] & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Draws 32 bytes from SecureRandom and encodes them as 64 lowercase hex characters, with the
     * same two-digits-per-byte padding as sha256.
     */
    private static String randomToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Posts the user id and the token just stored in "Settings" to the token endpoint on
     * getNewDomain, using Website's own hash rather than randomHash.
     */
    private void generateToken(int user_id, String key) {
        Website website = new Website();
        String url = website.getNewDomain() + "/user/generate_user_token?hash=" + website.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The answer is read as a JSON object whose "prilude" object holds
                            // "status" and "message"; any parse failure is only printed.
                            JSONObject results = new JSONObject(response);
                            JSONObject content = results.getJSONObject("prilude");
                            String status = content.getString("status");
                            String message = content.getString("message");
                            if (status.equalsIgnoreCase("success")) {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only printed; the login flow has already moved on, and
                        // nothing retries beyond the retry policy.
                        error.printStackTrace();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Concatenation turns the int id into its decimal text, for example 42 becomes
                // "42".
                params.put("user_id", "" + user_id);
                params.put("token", key);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        RequestQueue requestQueue;
        if (is_development_mode) {
            requestQueue = Volley.newRequestQueue(LoginActivity.this);
        } else
            requestQueue = Volley.newRequestQueue(LoginActivity.this, hurlStack);
        // Same 20-second timeout and single retry as the login request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        // The returned request is not kept, so onDestroy does not cancel it and it can finish
        // after this activity closes.
        requestQueue.add(stringRequest);
    }
}
