/*
 * A password-change screen with old, new and repeat fields. Save checks locally that all three
 * fields are filled and that new equals repeat, then posts to the server. The server replies with
 * a short plain-text code: "1" is success, "0" means the old password is wrong, and anything else
 * counts as a failure. On success a dialog appears whose confirm button closes the screen. An eye
 * button toggles masking on all three fields together and keeps each cursor where it was.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EditPassword extends Activity {
    private EditText et_password_baru;
    private EditText et_ulangi_password_baru;
    private EditText et_password_lama;
    private Button btn_simpan;
    private ImageButton btn_eye;
    private Toolbar toolbar;

    /**
     * Starts false, so the first tap on the eye button removes the masking.
     */
    private boolean is_show_password;
    /**
     * Stays 0 when no user is stored locally, and 0 is then the id posted to the server.
     */
    private int user_id;

    /**
     * Filled from the fields on each save tap and read later by getParams when Volley builds the
     * body, so the request carries the values from the latest tap.
     */
    private String password_baru;
    private String password_lama;
    private String ulangi_password_baru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_password);
        DBUser db = new DBUser(this);

        boolean user_exists = !db.isNull();
        if (user_exists) {
            User user = db.findUser();
            user_id = user.getUserId();
        }

        setLayout();
        setKlik();
    }


    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        et_password_baru = findViewById(R.id.et_password_baru);
        et_ulangi_password_baru = findViewById(R.id.et_ulangi_password_baru);
        et_password_lama = findViewById(R.id.et_password_lama);
        btn_simpan = findViewById(R.id.btn_simpan);
        btn_eye = findViewById(R.id.btn_eye);
    }


    public void setKlik() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password_baru = et_password_baru.getText().toString();
                password_lama = et_password_lama.getText().toString();
                ulangi_password_baru = et_ulangi_password_baru.getText().toString();

                // Checked before the match test, so an empty field always gets the fill-in
                // message. A field holding only spaces counts as filled.
                boolean any_field_empty = password_baru.length() == 0 || password_lama.length() == 0 || ulangi_password_baru.length() == 0;
                if (any_field_empty)
                    showAlert("Mohon untuk mengisi semua data.");
                else
                {
                    // Only new and repeat are compared here; the old password is checked by the
                    // server.
                    boolean password_not_match = !password_baru.equals(ulangi_password_baru);
                    if (password_not_match)
                        showAlert("Password dan Ulangi Password Tidak Cocok");
                    else
                        saveNewPassword();
                }
            }
        });


        btn_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the transformation change so that both the cursor and any selection
                // can be put back afterwards.
                int start_selection_of_password_baru = et_password_baru.getSelectionStart();
                int end_selection_of_password_baru = et_password_baru.getSelectionEnd();
                int start_selection_of_ulangi_password_baru = et_ulangi_password_baru.getSelectionStart();
                int end_selection_of_ulangi_password_baru = et_ulangi_password_baru.getSelectionEnd();
                int start_selection_of_password_lama = et_password_lama.getSelectionStart();
                int end_selection_of_password_lama = et_password_lama.getSelectionEnd();

                if (is_show_password)
                {
                    is_show_password = false;
                    et_password_baru.setTransformationMethod(new PasswordTransformationMethod());
                    et_ulangi_password_baru.setTransformationMethod(new PasswordTransformationMethod());
                    et_password_lama.setTransformationMethod(new PasswordTransformationMethod());
                }
                else
                {
                    is_show_password = true;
                    // A null transformation method shows the text as typed.
                    et_password_baru.setTransformationMethod(null);
                    et_ulangi_password_baru.setTransformationMethod(null);
                    et_password_lama.setTransformationMethod(null);
                }

                // switching the transformation method resets the cursor, so restore it
                et_password_baru.setSelection(start_selection_of_password_baru, end_selection_of_password_baru);
                et_ulangi_password_baru.setSelection(start_selection_of_ulangi_password_baru, end_selection_of_ulangi_password_baru);
                et_password_lama.setSelection(start_selection_of_password_lama, end_selection_of_password_lama);
            }
        });
    }


    public void saveNewPassword() {
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.show();
        // Not cancelable, so the user cannot dismiss the spinner while the request is running; it
        // is hidden in both listeners.
        loading.setCancelable(false);

        Website website = new Website();

        // This endpoint uses getDomain, not getNewDomain.
        String updateAccountDetailsUrl = website.getDomain() + "/klik_user_update_password.php";

        // A new queue is created on every save tap rather than one kept for the activity.
        RequestQueue queue = Volley.newRequestQueue(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                updateAccountDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.hide();

                // Starts as failure, so only a reply equal to "1" (ignoring case) counts as
                // success. "0" shows the old-password message; "2", an empty reply, or any other
                // text shows the generic one.
                boolean no_success = true;
                String message = "Gagal melakukan perubahan, silakan coba lagi.";

                boolean password_lama_salah = response.equalsIgnoreCase("0");
                if (password_lama_salah) {
                    message = "Password lama Anda salah, silakan coba lagi.";
                    no_success = true;
                }

                boolean gagal_perubahan = response.equalsIgnoreCase("2");
                if (gagal_perubahan) {
                    message = "Gagal melakukan perubahan, silakan coba lagi.";
                    no_success = true;
                }

                boolean success = response.equalsIgnoreCase("1");
                if (success) {
                    no_success = false;
                }

                if (no_success)
                    showAlert(message);
                else
                {
                    // The activity stays open until the user confirms this dialog; confirming
                    // calls finish.
                    new SweetAlertDialog(EditPassword.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Berhasil!")
                            .setContentText("Perubahan Telah Berhasil Dilakukan. Anda mungkin perlu login ulang untuk melihat perubahan.")
                            .setConfirmButton("Oke", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on a connection failure, or on a timeout once Volley's retries are used up.
                loading.hide();
                String message = "Gagal menghubungi server, pastikan Anda terhubung ke Internet.";
                showAlert(message);
            }
        })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        // Sends the old and new passwords and the id as form fields; the repeat
                        // value is used only for the local check.
                        params.put("password_baru", password_baru);
                        params.put("user_id", ""+user_id);
                        params.put("password_lama", password_lama);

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
        // backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }


    /**
     * Every failure path, local or from the server, uses this error-style dialog; it has no button
     * handler, so the screen stays open.
     */
    public void showAlert(String message) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Gagal").setContentText(message).show();
    }
}
