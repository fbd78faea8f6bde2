/*
 * An Android screen where a driver picks one of two capacity options with radio buttons, kept in
 * step with the server over Volley. onCreate first builds the request queue. In development mode
 * it uses Volley's default stack; otherwise it uses a HurlStack whose HTTPS connections get a
 * custom socket factory and hostname verifier. It then loads the stored user, binds the views and
 * listeners, and asks the server for the current value so the buttons can be preset. Tapping a
 * radio button posts the new value at once. Both requests are form-encoded POSTs that send the
 * user id and use a 20-second timeout. A nested input filter limits typed digits to a numeric
 * range.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.ScreenSize;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EditPassengerCapacity extends Activity {
    private boolean pakeFungsi=true;
    private Toolbar toolbar;
    private DrawerLayout drawerlayout;
    private TextView tvError, tvNewEmail;
    private LinearLayout llError;
    private EditText etNewEmailAddress;
    private AVLoadingIndicatorView loadingNewEmail;
    private Button btnSend;

    private User user;
    private boolean is_development_mode;

    private RequestQueue queue;
    private HurlStack hurlStack;

    /**
     * Static, so every instance shares these two references; onCreate reassigns tvStatusNa each
     * time, so it points at the view of the most recently created screen.
     */
    public static SwitchCompat switchNa;
    public static TextView tvStatusNa;


    private ProgressDialog loading;

    private ScreenSize SS;
    MagicalCamera magicalCamera;

    private String numofpassenger;

    private RadioButton rbMobil, rbMobil2;

    /**
     * Holds the value most recently chosen by a tap: 2 for rbMobil, 3 for rbMobil2. It stays 1
     * until the first tap.
     */
    private int jenis=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_passenger_capacity);
        tvStatusNa = findViewById(R.id.statusNa);

        // Reads the flag from the application object. It decides which of the two queues below is
        // built.
        is_development_mode = ((MyApplication) this.getApplication()).getIsDevelopmentMode();

        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires that every URL opened through this stack is HTTPS; a plain
                // http URL would throw ClassCastException here.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory factory = new ClientSSLSocketFactory(EditPassengerCapacity.this);
                    httpsURLConnection.setSSLSocketFactory(factory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(factory.getHostnameVerifier());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        // The custom socket factory applies only outside development mode; in development mode
        // Volley's default stack handles the request.
        if (is_development_mode)
            queue = Volley.newRequestQueue(this);
        else
            queue = Volley.newRequestQueue(this, hurlStack);


        DBUser db = new DBUser(this);
        // Both requests read user.getUserId() when their body is built, so a user must be stored
        // locally before this screen opens.
        user = db.findUser();

        // setLayout must run first, because setKlik and cekPassenger use the toolbar and radio
        // button fields it assigns.
        setLayout();
        setKlik();
        cekPassenger();
    }


    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        loading = new ProgressDialog(this);

        SS = new ScreenSize(this);

        drawerlayout = findViewById(R.id.drawer_layout);
        rbMobil = findViewById(R.id.rbMobil);
        rbMobil2 = findViewById(R.id.rbMobil2);
    }


    public void setKlik() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rbMobil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is posted as soon as the button is tapped; there is no save step and
                // no local rollback if the server refuses.
                jenis=2;
                UpdatePassenger(jenis);
            }
        });

        rbMobil2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenis=3;
                UpdatePassenger(jenis);
            }
        });
    }


    /**
     * Posts user_id and the chosen value. The reply must be JSON with a "prilude" object holding
     * status and message. Only a non-success status is shown to the user; success is silent. A
     * malformed reply is caught and only printed.
     */
    void UpdatePassenger(final int jenis) {
        Website website = new Website();

        String url = website.getNewDomain() + "/driver/UpdatePassenger?hash=" + website.getHash();

        Log.d("testbid", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("testbid", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject prilude = jsonObject.getJSONObject("prilude");

                    String status = prilude.getString("status");
                    String message = prilude.getString("message");

                    // Compared case-insensitively; any status other than "success", such as
                    // "failed" or an empty string, shows the server's message.
                    boolean no_success = !status.equalsIgnoreCase("success");
                    if (no_success) {
                        Toast.makeText(EditPassengerCapacity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on a connection failure, or on a timeout once the retries are used up; the
                // screen shows a fixed toast and the radio buttons keep their new state.
                Toast.makeText(EditPassengerCapacity.this, "Gagal terhubung ke server", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", ""+user.getUserId());
                        // This reads the final parameter, not the field, so the body carries the
                        // value passed when the request was built, even if another tap changes the
                        // field meanwhile.
                        params.put("jenis", jenis+"");

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }
                };

        // Each attempt starts with a 20 s timeout and uses Volley's default retry count and
        // backoff. With the default multiplier of 1, a retry waits 20000 + 20000 × 1 = 40000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }


    /**
     * Asks the server for the stored value. The reply is plain text, not JSON.
     */
    void cekPassenger() {
        Website website = new Website();

        String url = website.getNewDomain() + "/driver/cekPassenger?hash=" + website.getHash();

        Log.d("testbid", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("testbid", response);

                // A reply of "2" checks rbMobil and "3" checks rbMobil2; any other reply leaves
                // both buttons as they are. setChecked does not fire the click listeners, so
                // presetting never posts an update.
                if (response.equalsIgnoreCase("2")) {
                    rbMobil.setChecked(true);
                    rbMobil2.setChecked(false);
                }
                else if (response.equalsIgnoreCase("3")) {
                    rbMobil.setChecked(false);
                    rbMobil2.setChecked(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditPassengerCapacity.this, "Gagal terhubung ke server", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", ""+user.getUserId());

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }
                };

        RetryPolicy policy = new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }


    /**
     * Shows the message in a dialog built from the dialog_error layout with its title bar removed.
     */
    public void showAlert(String message){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);

        TextView tv_pesan_error = dialog.findViewById(R.id.tv_pesan_error);
        tv_pesan_error.setText(message);

        dialog.show();
    }


    /**
     * An InputFilter that accepts an edit only when the text plus the new characters parses to an
     * int within the bounds. It returns null to keep the edit and "" to drop it.
     */
    public class MinMaxFilter implements InputFilter {

        private int mIntMin, mIntMax;

        public MinMaxFilter(int minValue, int maxValue) {
            this.mIntMin = minValue;
            this.mIntMax = maxValue;
        }

        public MinMaxFilter(String minValue, String maxValue) {
            this.mIntMin = Integer.parseInt(minValue);
            this.mIntMax = Integer.parseInt(maxValue);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            try
            {
                // Appends the new characters to the end of the existing text. With bounds 1 and
                // 10, existing text "1" and typed "2" give 12, so the "2" is dropped.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(mIntMin, mIntMax, input))
                    return null;
            }
            catch (NumberFormatException nfe) { }
            return "";
        }

        // accepts the bounds in either order
        private boolean isInRange(int a, int b, int c) {
            // For example, isInRange(10, 1, 5) has b > a false, so it tests 5 >= 1 && 5 <= 10 and
            // returns true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
