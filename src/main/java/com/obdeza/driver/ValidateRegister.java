/*
 * Handles the code step of two flows chosen by the throughWhich extra: confirming a changed email
 * and resetting a forgotten password. In reset mode a code is requested as soon as the screen
 * opens, and either mode can ask again through the resend link. verifikasi checks the inputs and
 * posts the code to the flow's endpoint, and kirim sends each request behind a blocking progress
 * dialog. jawaban reads the server's prilude envelope. A verified email change rewrites the stored
 * driver before the success dialog, and after a reset the success dialog leads to login.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The code-entry screen. Extra throughWhich 3: confirms a new email (extras fullname and
 * emailAddress; the code was sent when the change was asked for). 4: resets a forgotten password
 * (extras phone and phoneOri; the code is sent when the screen opens) and takes the new password.
 */
public class ValidateRegister extends Activity {
    private static final int EDIT_EMAIL = 3;
    private static final int RESET_PASSWORD = 4;

    /**
     * Any value other than 4, including the default 0 when the extra is missing, takes the email
     * path.
     */
    private int throughWhich;
    private String fullname, emailAddress, phone;

    private EditText et_kode, et_password_baru, et_ulangi_password;
    private TextView tv_keterangan, tv_kirim_ulang;
    private Button btn_verifikasi;

    private RequestQueue queue;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_register);

        Intent intent = getIntent();
        throughWhich = intent.getIntExtra("throughWhich", 0);
        fullname = intent.getStringExtra("fullname");
        emailAddress = intent.getStringExtra("emailAddress");
        phone = intent.getStringExtra("phone");

        queue = ((MyApplication) getApplication()).newRequestQueue(this);
        loading = new ProgressDialog(this);
        loading.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_keterangan = findViewById(R.id.tv_keterangan);
        et_kode = findViewById(R.id.et_kode);
        et_password_baru = findViewById(R.id.et_password_baru);
        et_ulangi_password = findViewById(R.id.et_ulangi_password);
        btn_verifikasi = findViewById(R.id.btn_verifikasi);
        tv_kirim_ulang = findViewById(R.id.tv_kirim_ulang);

        // Only reset mode asks for a code here. In email mode the new-password fields are hidden
        // and nothing is sent until the driver taps resend.
        if (throughWhich == RESET_PASSWORD) {
            tv_keterangan.setText(getString(R.string.kode_dikirim_ke, phone));
            kirimKode();
        } else {
            tv_keterangan.setText(getString(R.string.kode_dikirim_ke, emailAddress));
            findViewById(R.id.ll_password_baru).setVisibility(View.GONE);
        }

        tv_kirim_ulang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kirimKode();
            }
        });
        btn_verifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifikasi();
            }
        });
    }

    /** Has the server send (again) a code for this screen's purpose. */
    private void kirimKode() {
        Map<String, String> params = new HashMap<>();
        // Both modes post to the same resend endpoint and are told apart by tag. The email mode
        // also sends the stored driver's id and name.
        if (throughWhich == RESET_PASSWORD) {
            params.put("phone", phone);
            params.put("tag", "RESET_PASSWORD");
        } else {
            User user = new DBUser(this).findUser();
            params.put("email", emailAddress);
            params.put("full_name", fullname);
            params.put("user_id", "" + user.getUserId());
            params.put("tag", "VERIFIKASI_EMAIL");
        }
        kirim("/sendemail/generate_resend_code", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // false marks a resend, so a success only shows the server's message in a toast.
                jawaban(response, false);
            }
        });
    }

    /**
     * Checks run in order: empty code, then in reset mode empty passwords and a mismatch. The
     * first failure shows its dialog and nothing is sent.
     */
    private void verifikasi() {
        String kode = et_kode.getText().toString().trim();
        String password = et_password_baru.getText().toString();
        // The code is trimmed before the empty check, so a code made only of spaces counts as
        // empty.
        if (kode.length() == 0) {
            showError(getString(R.string.err_kode_kosong));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", kode);
        String path;
        if (throughWhich == RESET_PASSWORD) {
            // Password checks apply only in reset mode; the email mode ignores the hidden fields.
            if (password.length() == 0 || et_ulangi_password.getText().length() == 0) {
                showError("Semua isian tidak boleh kosong");
                return;
            }
            // Passwords are compared exactly, without trimming, so a trailing space in one makes
            // them differ.
            if (!password.equals(et_ulangi_password.getText().toString())) {
                showError(getString(R.string.err_password_tidak_sama));
                return;
            }
            path = "/user/reset_password";
            params.put("phone", phone);
            params.put("password", password);
        } else {
            path = "/user/verify_email_update";
            params.put("user_id", "" + new DBUser(this).findUser().getUserId());
            params.put("email", emailAddress);
        }
        kirim(path, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // true lets a success finish the flow instead of only showing a toast.
                jawaban(response, true);
            }
        });
    }

    /** Reads the prilude envelope; a failure shows its message, a verified code ends the job. */
    private void jawaban(String response, boolean verified) {
        try {
            JSONObject prilude = new JSONObject(response).getJSONObject("prilude");
            String message = prilude.getString("message");
            // The message is read before the status, so a reply without a message falls to the
            // generic toast even when its status is success.
            if (!prilude.getString("status").equalsIgnoreCase("success")) {
                showError(message);
            } else if (!verified) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } else {
                if (throughWhich == EDIT_EMAIL) {
                    // The stored driver is found by its email when it is refreshed.
                    DBUser dbUser = new DBUser(this);
                    User user = dbUser.findUser();
                    user.setEmail(emailAddress);
                    user.setUsername(emailAddress);
                    // The stored row is replaced rather than updated in place: it is deleted, then
                    // the copy carrying the new email as both email and username is saved.
                    dbUser.delete();
                    dbUser.save(user);
                }
                selesai(message);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Gagal mengambil data", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void selesai(String message) {
        final Dialog alertd = new Dialog(this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_success);
        // The dialog cannot be cancelled, so Okey is the only way out and the flow always ends
        // through its handler.
        alertd.setCancelable(false);
        ((TextView) alertd.findViewById(R.id.tv_pesan)).setText(message);
        Button btn_login = alertd.findViewById(R.id.btn_login);
        btn_login.setText("Okey");
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertd.dismiss();
                // Only a reset leads back to login, where CLEAR_TOP removes screens above an
                // existing LoginActivity in the task. This screen finishes in both modes.
                if (throughWhich == RESET_PASSWORD) {
                    Intent login = new Intent(ValidateRegister.this, LoginActivity.class);
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                }
                finish();
            }
        });
        alertd.show();
    }

    /**
     * Errors use a cancellable dialog with its own OK button, unlike the success dialog, and leave
     * the screen open for another try.
     */
    private void showError(String pesan) {
        final Dialog alertd = new Dialog(this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_error);
        ((TextView) alertd.findViewById(R.id.tv_pesan_error)).setText(pesan);
        alertd.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertd.dismiss();
            }
        });
        alertd.show();
    }

    private void kirim(String path, final Map<String, String> params, final Response.Listener<String> listener) {
        loading.setMessage("Mohon tunggu..");
        loading.show();
        Website web = new Website();
        // Each request goes to the path on the new domain, with the hash from Website added as a
        // query parameter.
        StringRequest request = new StringRequest(Request.Method.POST, web.getNewDomain() + path + "?hash=" + web.getHash(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast. The caller's listener is not called, so no
                // flow state changes.
                loading.dismiss();
                Toast.makeText(ValidateRegister.this, "Tidak terhubung ke server", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // A 20-second timeout and no retry, so a code request or a reset is posted at most once
        // per tap.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog still showing at destruction from outliving the screen's
        // window.
        loading.dismiss();
    }
}
