/*
 * Lets the user change their email address. The field is checked while they type, and the send
 * button asks the server to send a verification code to the new address. onCreate picks the Volley
 * queue and loads the stored user. setLayout then finds the views, and setKlik wires the
 * listeners, which need those views. Each edit runs the local pattern check first and calls the
 * server availability check only for text that passes. A successful send opens ValidateRegister
 * and closes this screen.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditEmailAddress extends Activity {

    private Toolbar toolbar;
    private EditText etNewEmailAddress;
    private Button btnSend;
    private TextView tvNewEmail;
    private AVLoadingIndicatorView loadingNewEmail;
    private LinearLayout llError;
    private TextView tvError;
    private ProgressDialog loading;
    /**
     * Loaded from DBUser in onCreate. sendVerification reads its full name and id for the request
     * body, and the full name again when starting ValidateRegister.
     */
    private User user;
    private ScreenSize SS;
    private DrawerLayout drawerlayout;
    private RequestQueue queue;
    private HurlStack hurlStack;
    private boolean is_development_mode;

    MagicalCamera magicalCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);

        is_development_mode = ((MyApplication) EditEmailAddress.this.getApplication())
                .getIsDevelopmentMode();

        // Fits each HTTPS connection with the client SSL socket factory and hostname verifier. A
        // failure there is only printed, and the connection keeps its defaults.
        hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection;
                httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory
                            = new ClientSSLSocketFactory(EditEmailAddress.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // In development mode the queue uses Volley's default stack; in any other mode requests go
        // through hurlStack.
        if (is_development_mode) {
            queue = Volley.newRequestQueue(EditEmailAddress.this);
        } else {
            queue = Volley.newRequestQueue(EditEmailAddress.this, hurlStack);
        }

        DBUser dbUser = new DBUser(EditEmailAddress.this);
        user = dbUser.findUser();

        setLayout();
        setKlik();
    }

    public void setLayout(){

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        loading = new ProgressDialog(EditEmailAddress.this);

        SS = new ScreenSize(EditEmailAddress.this);

        drawerlayout = findViewById(R.id.drawer_layout);
        btnSend = findViewById(R.id.btnSend);
        tvNewEmail = findViewById(R.id.tvNewEmail);
        loadingNewEmail = findViewById(R.id.loadingNewEmail);
        etNewEmailAddress = findViewById(R.id.etNewEmailAddress);
        llError = findViewById(R.id.llError);
        tvError = findViewById(R.id.tvError);

    }

    public void setKlik(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // length() counts characters, so a field holding only spaces passes this check and
                // is sent. Once shown, llError stays visible, since nothing in this class hides it
                // again.
                if (etNewEmailAddress.length()==0){

                    llError.setVisibility(View.VISIBLE);
                    tvError.setText("Inputan Tidak Boleh Kosong");

                } else {

                    sendVerification();
                }
            }
        });

        // Runs after every edit. Typing an address one character at a time can start a request for
        // each edit that forms a valid address. The check in isEmailAvailable's response drops
        // replies whose address no longer matches the field.
        etNewEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String email = etNewEmailAddress.getText().toString();

                if (isValidEmail(email)){
                    isEmailAvailable(email);
                } else {

                    // The red invalid message is set at once. A pending availability reply for an
                    // earlier valid text cannot overwrite it, because that reply no longer matches
                    // the field and is dropped.
                    tvNewEmail.setVisibility(View.VISIBLE);
                    tvNewEmail.setText(getResources().getString(R.string.err_email_invalid));
                    tvNewEmail.setTextColor(getResources().getColor(R.color.merah));
                }
            }
        });
    }

    /**
     * Posts the address as email and reads a plain-text reply. The spinner is shown before the
     * request and hidden on both reply and error, even when the reply is then discarded as stale.
     */
    public void isEmailAvailable(final String email){

        loadingNewEmail.setVisibility(View.VISIBLE);

        Website web = new Website();
        String url = "";

        url = web.getNewDomain() + "/user/validate_email?hash="+web.getHash();

        StringRequest volley = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loadingNewEmail.setVisibility(View.GONE);
                if (!email.equals(etNewEmailAddress.getText().toString())) return; // a reply for an address since replaced
                String emailLabel = getResources().getString(R.string.alamat_email);

                // "1" gives the label, a space and the available text in green, and "0" gives the
                // already-registered error in red. Any other reply leaves tvNewEmail as it was.
                if (response.equalsIgnoreCase("1")){
                    tvNewEmail.setVisibility(View.VISIBLE);
                    tvNewEmail.setTextColor(getResources().getColor(R.color.hijau));
                    tvNewEmail.setText(emailLabel+" " + getResources().getString(R.string.tersedia));
                } else if (response.equalsIgnoreCase("0")){
                    tvNewEmail.setVisibility(View.VISIBLE);
                    tvNewEmail.setTextColor(getResources().getColor(R.color.merah));
                    tvNewEmail.setText(getResources().getString(R.string.err_email_terdaftar));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingNewEmail.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("email",email);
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

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Reached once the field is not empty; the address sent need not have passed isValidEmail or
     * isEmailAvailable. A non-cancelable progress dialog blocks the screen until a reply or an
     * error dismisses it. The request posts email, full_name, the VERIFIKASI_EMAIL tag and
     * user_id.
     */
    public void sendVerification(){

        loading.setTitle("Mohon Tunggu....");
        loading.setCancelable(false);
        loading.show();
        Website web = new Website();
        String url = "";

        url = web.getNewDomain()+"/sendemail/generate_code_update?hash="+web.getHash();

        Log.d("test",url);

        StringRequest volley = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("test",response);

                // Dismissed before parsing, so the progress dialog closes even when the reply
                // fails to parse and the fallback alert is shown.
                loading.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject prilude = jsonObject.getJSONObject("prilude");
                    String status = prilude.getString("status");
                    String message = prilude.getString("message");

                    if (status.equalsIgnoreCase("success")){ // if success

                        final Dialog dialog = new Dialog(EditEmailAddress.this);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_success);


                        TextView tv_pesan = dialog.findViewById(R.id.tv_pesan);
                        tv_pesan.setText("Edit Alamat Email telah berhasil dilakukan, sekarang Kami telah mengirim kode verfikasi ke alamat email Anda. Silakan periksa kotak masuk atau kotak spam email Anda.");
                        Button btn_login = dialog.findViewById(R.id.btn_login);

                        // Passes the field's text at the time of the tap as emailAddress, with the
                        // full name and throughWhich 3. It then finishes this activity so that
                        // going back does not return to the edit form. If the dialog is cancelled
                        // with back instead, ValidateRegister is not opened.
                        btn_login.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startActivity(new Intent(EditEmailAddress.this, ValidateRegister.class)
                                .putExtra("throughWhich",3) // throughWhich 3: Edit Email
                                .putExtra("fullname", user.getFullName())
                                .putExtra("emailAddress",etNewEmailAddress.getText().toString()));
                                finish();
                            }
                        });

                        dialog.show();

                    } else {
                        showAlert(message);
                    }
                } catch (Exception e){
                    // Covers a reply that is not JSON or lacks prilude, status or message; the
                    // server's own text is not shown.
                    showAlert("Gagal mengambil data");
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(EditEmailAddress.this, "Tidak terhubung ke server", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }) {
            // Volley calls this when it builds the request body, so the email is read from the
            // field at that point rather than copied at the tap.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                params.put("email",etNewEmailAddress.getText().toString());
                params.put("full_name",user.getFullName());
                params.put("tag", "VERIFIKASI_EMAIL");
                params.put("user_id",""+user.getUserId());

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
     * Shows pesan in the dialog_error layout with no title bar. sendVerification uses it for a
     * status other than success and for replies that fail to parse.
     */
    public void showAlert(String pesan){
        final Dialog dialog = new Dialog(EditEmailAddress.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);

        TextView tv_pesan_error = dialog.findViewById(R.id.tv_pesan_error);
        tv_pesan_error.setText(pesan);

        dialog.show();
    }
}
