/*
 * Shows the auto-bid setting as a switch, reads its current state from the server when the screen
 * opens, and posts each change back. onCreate chooses the Volley queue and loads the stored user,
 * then runs setLayout, setKlik and cekonOffNa in that order. The order matters because setKlik
 * needs the toolbar that setLayout finds. Turning the switch on posts status 1 at once. Turning it
 * off first asks for confirmation, and the pakeFungsi flag lets a cancelled turn-off re-check the
 * switch without sending a request. A successful change updates the status label and the static
 * FragPeta.tempatTerakhir flag.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class EditBidOrder extends Activity {

    private Toolbar toolbar;
    private TextView tv_title;
    /**
     * Static, so these point at the views of the most recently created instance. The response
     * callbacks of onOffNa and cekonOffNa write through them.
     */
    public static TextView tvStatusNa;
    public static SwitchCompat switchNa;
    private EditText etNewEmailAddress;
    private Button btnSend;
    private TextView tvNewEmail;
    private AVLoadingIndicatorView loadingNewEmail;
    private LinearLayout llError;
    private TextView tvError;
    private ProgressDialog loading;
    /**
     * Loaded from DBUser in onCreate; getParams in both requests reads its id, so it must be set
     * before any request is sent.
     */
    private User user;
    private ScreenSize SS;
    private DrawerLayout drawerlayout;
    private RequestQueue queue;
    private HurlStack hurlStack;
    private boolean is_development_mode;
    /**
     * Gates the switch listener's on branch. While true, a check is treated as the user's and
     * posts status 1. The cancel button sets it false just before re-checking the switch, so that
     * one change is swallowed and the flag returns to true.
     */
    private boolean pakeFungsi = true;

    MagicalCamera magicalCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_order);


        switchNa = findViewById(R.id.switchNa);
        tvStatusNa = findViewById(R.id.statusNa);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("Autobid memungkinkan Anda untuk menerima secara otomatis semua order yang masuk. Jika anda mengaktifkan layanan ini, pastikan bahwa Anda benar-benar siap narik");

        is_development_mode = ((MyApplication) EditBidOrder.this.getApplication())
                .getIsDevelopmentMode();

        // Every connection this stack opens is cast to HttpsURLConnection and given the socket
        // factory and hostname verifier of a new ClientSSLSocketFactory. If building or applying
        // them throws, the exception is only printed and the connection goes out with its
        // defaults.
        hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection;
                httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory
                            = new ClientSSLSocketFactory(EditBidOrder.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        // Built once the stack exists, so production mode uses the client SSL configuration.
        if (is_development_mode) {
            queue = Volley.newRequestQueue(EditBidOrder.this);
        } else {
            queue = Volley.newRequestQueue(EditBidOrder.this, hurlStack);
        }

        // Read once here; both requests later take the user id from this object.
        DBUser dbUser = new DBUser(EditBidOrder.this);
        user = dbUser.findUser();

        // setLayout must run before setKlik, because setKlik attaches its click handler to the
        // toolbar that setLayout looks up.
        setLayout();
        setKlik();
        cekonOffNa();
    }

    public void setLayout(){

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        loading = new ProgressDialog(EditBidOrder.this);

        SS = new ScreenSize(EditBidOrder.this);

        drawerlayout = findViewById(R.id.drawer_layout);

    }

    /**
     * Runs when the switch turns off and is not cancelable, so one of the two buttons must be
     * chosen. Ya posts status 0. Tidak puts the switch back on without posting status 1.
     */
    void OnToOff(){
        AlertDialog.Builder builder = new AlertDialog.Builder(EditBidOrder.this);
        builder.create();
        builder.setTitle("Konfirmasi");
        builder.setCancelable(false);
        builder.setMessage("Apakah anda yakin akan menonaktifkan Auto Bid?");
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOffNa(0);
            }
        });

        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before setChecked so the listener's on branch, which setChecked(true)
                // triggers, skips onOffNa(1) and only resets the flag.
                pakeFungsi = false;
                switchNa.setChecked(true);
            }
        });

        builder.show();
    }

    public void setKlik(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Trace: the user checks the switch, so isChecked is true and pakeFungsi is true, and
        // onOffNa(1) runs. The user unchecks it and OnToOff shows the dialog, leaving the switch
        // off until a button is chosen.
        switchNa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){
                    if (pakeFungsi)
                        onOffNa(1);
                    else
                        pakeFungsi = true;
                }
                else {
                    OnToOff();
                }
            }
        });

    }

    /**
     * Posts user_id and status_na (1 for on, 0 for off) as a form body. The reply must be JSON
     * holding a prilude object with status and message. A reply in any other form is only printed,
     * and the label stays as it was.
     */
    void onOffNa(final int statusNa) {
        Website website = new Website();

        String urlORI = website.getCiNonHTTPS() + "/driver/onOffBid?hash=" + website.getHash();
        Log.d("testbid",urlORI);

        StringRequest volley = new StringRequest(Request.Method.POST, urlORI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("testbid",response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject prilude = jsonObject.getJSONObject("prilude");
                            String status = prilude.getString("status");
                            String message = prilude.getString("message");

                            // Only a success status changes the label. Any other status shows the
                            // server's message in a long toast, and the switch keeps the position
                            // the user gave it.
                            if (status.equalsIgnoreCase("success")) {
                                if (statusNa == 1) {
                                    tvStatusNa.setText("Non-aktifkan");
                                    tvStatusNa.setTextColor(getResources().getColor(R.color.hitam));
                                    tvStatusNa.setTypeface(Typeface.DEFAULT_BOLD);
                                    // tempatTerakhir follows the new state: true after a
                                    // successful turn-on, false after a successful turn-off.
                                    FragPeta.tempatTerakhir = true;

                                } else if (statusNa == 0) {
                                    FragPeta.tempatTerakhir = false;
                                    tvStatusNa.setText("Aktifkan");
                                    tvStatusNa.setTextColor(getResources().getColor(R.color.abu_abu));
                                    tvStatusNa.setTypeface(Typeface.DEFAULT);

                                }
                            } else {
                                Toast.makeText(EditBidOrder.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditBidOrder.this,"Gagal terhubung ke server",Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", ""+user.getUserId());
                params.put("status_na",""+statusNa);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Each attempt may wait 20 seconds (20 000 ms), with Volley's default retry count and
        // backoff multiplier.
        volley.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(volley);
    }

    /**
     * Asks for the current state, sending only user_id. The reply is compared as plain text, not
     * parsed as JSON.
     */
    void cekonOffNa() {
        Website website = new Website();

        String urlORI = website.getCiNonHTTPS() + "/driver/cekonOffBid?hash=" + website.getHash();
        Log.d("testbid",urlORI);

        StringRequest volley = new StringRequest(Request.Method.POST, urlORI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("testbid",response);

                        // Only the exact text "1", ignoring case, counts as on; any other reply,
                        // including "0", takes the off branch.
                        if (response.equalsIgnoreCase("1")) { // ON

                            tvStatusNa.setText("Nonaktifkan");
                            tvStatusNa.setTextColor(getResources().getColor(R.color.hitam));
                            // The listener is already attached by setKlik. If the switch was
                            // unchecked, this change reaches onCheckedChanged with pakeFungsi
                            // true, which calls onOffNa(1) and posts status 1.
                            switchNa.setChecked(true);

                        } else { // OFF
                            // The switch is not changed in this branch; only the label and its
                            // colour are set.
                            tvStatusNa.setText("Aktifkan");
                            tvStatusNa.setTextColor(getResources().getColor(R.color.abu_abu));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditBidOrder.this,"Gagal terhubung ke server",Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", ""+user.getUserId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        volley.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(volley);
    }

    /**
     * Shows pesan in the dialog_error layout, in a dialog with no title bar.
     */
    public void showAlert(String pesan){
        final Dialog dialog = new Dialog(EditBidOrder.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);

        TextView tv_pesan_error = dialog.findViewById(R.id.tv_pesan_error);
        tv_pesan_error.setText(pesan);

        dialog.show();
    }
}
