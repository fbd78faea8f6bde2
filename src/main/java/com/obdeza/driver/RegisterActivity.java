/*
 * First registration step: collects full name, email, password, phone and gender, validates them,
 * and passes them on to RegisterDetail. While the user types, each syntactically valid email is
 * posted to the server by isEmailAvailable. Its reply sets the activity fields isError and
 * pesanErrorNa, which the Next button reads once the local checks pass. Gender is picked in a
 * DialogPlus opened from either etGender or ivGender, which sets gender to "P" or "L". The request
 * queue is created lazily on the first email check, using the hurlStack built in onCreate.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.ScreenSize;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class RegisterActivity extends Activity implements Animation.AnimationListener {
    private ScreenSize SS;

    private TextView btn_login, tv_ketersediaan_email;
    private EditText et_fullname, et_email_address, et_username, et_password, et_re_password, et_phone;
    private Button btn_next;
    private ImageView iv_back;

    private RelativeLayout llSelectGender,RL_expand,RL_less;
    private LinearLayout llGender,loginButton;
    private TextView tvWoman,tvMan,tv_petunjuk;
    private ImageView ivWoman,ivMan,ivGender;
    /**
     * Stays null until the user picks in the gender dialog; it is passed on as an extra either
     * way.
     */
    private String gender;
    private Animation anim_slide_down, anim_slide_up;
    private AVLoadingIndicatorView loading_email;
    private LinearLayout LL_petunjuk;
    private EditText etGender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        SS = new ScreenSize(RegisterActivity.this);

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        // Each connection is cast to HttpsURLConnection and given ClientSSLSocketFactory's socket
        // factory and hostname verifier. A setup failure is printed, and the connection is
        // returned with defaults.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory sslSocketFactory = new ClientSSLSocketFactory(RegisterActivity.this);
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(sslSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        is_expand = true;
        setLayout();
        setKlik();
    }

    public void setLayout(){
        llGender            = findViewById(R.id.llGender);
        llSelectGender      = findViewById(R.id.llSelectGender);
        tvWoman             = findViewById(R.id.tvWoman);
        ivWoman             = findViewById(R.id.ivWoman);
        tvMan               = findViewById(R.id.tvMan);
        ivMan               = findViewById(R.id.ivMan);

        loginButton             = findViewById(R.id.login_button);
        et_fullname             = findViewById(R.id.et_fullname);
        et_email_address        = findViewById(R.id.et_email_address);
        et_username             = findViewById(R.id.et_username);
        et_password             = findViewById(R.id.et_password);
        et_phone                = findViewById(R.id.et_phone);
        btn_next                = findViewById(R.id.btn_next);
        ivGender                = findViewById(R.id.ivGender);
        etGender                = findViewById(R.id.et_gender);

        btn_login           = findViewById(R.id.btn_login);
        iv_back             = findViewById(R.id.iv_back);
    }

    public void setKlik(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LoginActivity without finishing this screen, so going back returns here.
                Intent intenNa = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intenNa);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can't be cancelled by back or an outside tap; only its button closes
                // it.
                final Dialog dialogInfo = new Dialog(RegisterActivity.this);
                dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogInfo.setContentView(R.layout.dialog_without_button);
                dialogInfo.setCancelable(false);
                Button btn_ok =dialogInfo.findViewById(R.id.btn_top);
                TextView tv_dialog_message = dialogInfo.findViewById(R.id.tv_dialog_message);
                tv_dialog_message.setText("Dikarenakan perubahan kebijakan dari facebook, untuk sementara layanan ini kami non aktifkan.");

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInfo.dismiss();
                    }
                });

                dialogInfo.show();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every failing check adds its own "- " line, so the user sees all problems in one
                // dialog.
                String dialogPesan = "";
                boolean isError = false;

                if (et_fullname.getText().length() == 0) {
                    dialogPesan = dialogPesan + "- Mohon untuk mengisi nama lengkap\n";
                    isError = true;
                }

                // A blank email fails both this check and the format check below, giving two
                // lines.
                if (et_email_address.getText().length() == 0) {
                    dialogPesan = dialogPesan + "- Mohon untuk mengisi alamat email\n";
                    isError = true;
                }

                if (!isValidEmail(et_email_address.getText().toString())) {
                    dialogPesan = dialogPesan + "- Mohon untuk memasukan alamat email valid\n";
                    isError = true;
                }

                if (et_password.getText().length() == 0) {
                    dialogPesan = dialogPesan + "- Mohon untuk mengisi password\n";
                    isError = true;
                }

                // At least 8 characters are required: "abc1234" (7) fails and "abc12345" passes.
                // An empty password gets both password lines.
                if (et_password.getText().length() <= 7) {
                    dialogPesan = dialogPesan + "- Minimal Password harus lebih dari 7 Karakter\n";
                    isError = true;
                }

                // Local validation wins; the server's email result is only consulted when all
                // local checks pass.
                if (isError) {
                    final Dialog alertd = new Dialog(RegisterActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ya = alertd.findViewById(R.id.btn_ok);

                    tv_pesan_error.setText(dialogPesan);
                    btn_ya.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // hide keeps the dialog object instead of dismissing it; a new dialog
                            // is built on each tap.
                            alertd.hide();
                        }
                    });
                    alertd.show();
                } else if(RegisterActivity.this.isError){
                    // email already registered, reported by isEmailAvailable
                    final Dialog alertd = new Dialog(RegisterActivity.this);
                    // Built the same way as the local error dialog, but the text is the message
                    // stored by isEmailAvailable.
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ya = alertd.findViewById(R.id.btn_ok);

                    // Holds the registered-email message set when the server replied "0" for the
                    // current address.
                    tv_pesan_error.setText(pesanErrorNa);
                    btn_ya.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                }else{
                    // Full name, email, password, phone and gender go on to the next step.
                    Intent detailRegister  = new Intent(RegisterActivity.this,RegisterDetail.class);
                    // The phone is sent as typed and is not validated on this screen.
                    detailRegister.putExtra("fullname",et_fullname.getText().toString());
                    detailRegister.putExtra("email",et_email_address.getText().toString());
                    detailRegister.putExtra("password",et_password.getText().toString());
                    detailRegister.putExtra("phone",et_phone.getText().toString());
                    detailRegister.putExtra("gender",gender);
                    startActivity(detailRegister);
                }
            }
        });

        // Runs after every edit, so each keystroke that leaves a valid address posts a new
        // request. Replies for an address the user has since changed are dropped in
        // isEmailAvailable.
        et_email_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String emailNa = et_email_address.getText().toString();
                if(isValidEmail(emailNa)){
                    isEmailAvailable(emailNa);
                }
            }
        });

        // Tapping the gender field and tapping ivGender open the same picker dialog.
        etGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, so its highlight colours start from the
                // layout defaults every time.
                final DialogPlus dialog = DialogPlus.newDialog(RegisterActivity.this)
                        .setHeader(R.layout.header_pil_gender)
                        .setExpanded(false)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)  // This will set the height of the dialog
                        .setContentHolder(new ViewHolder(R.layout.dialog_pil_gender))
                        .setGravity(Gravity.CENTER)
                        .setCancelable(true)
                        .create();

                // These views live in the dialog's content layout, not the activity's, so they are
                // looked up through the dialog.
                final ImageView ivManNa = (ImageView) dialog.findViewById(R.id.ivMan);
                final ImageView ivWomanNa = (ImageView) dialog.findViewById(R.id.ivWoman);
                final TextView tvManNa = (TextView) dialog.findViewById(R.id.tvMan);
                final TextView tvWomanNa = (TextView) dialog.findViewById(R.id.tvWoman);


                ivWomanNa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A woman pick stores "P"; the chosen label gets PrimaryColor and the
                        // other label gets PrimaryColorOrange.
                        gender = "P";
                        etGender.setText("Wanita");
                        tvManNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColorOrange));
                        tvWomanNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColor));

                    }
                });
                ivManNa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A man pick stores "L", with the colours mirrored from the woman branch.
                        gender = "L";
                        etGender.setText("Pria");
                        tvManNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColor));
                        tvWomanNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColorOrange));

                    }
                });
                dialog.show();
            }
        });

        ivGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogPlus dialog = DialogPlus.newDialog(RegisterActivity.this)
                        .setHeader(R.layout.header_pil_gender)
                        .setExpanded(false)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)  // This will set the height of the dialog
                        .setContentHolder(new ViewHolder(R.layout.dialog_pil_gender))
                        .setGravity(Gravity.CENTER)
                        .setCancelable(true)
                        .create();

                final ImageView ivManNa = (ImageView) dialog.findViewById(R.id.ivMan);
                final ImageView ivWomanNa = (ImageView) dialog.findViewById(R.id.ivWoman);
                final TextView tvManNa = (TextView) dialog.findViewById(R.id.tvMan);
                final TextView tvWomanNa = (TextView) dialog.findViewById(R.id.tvWoman);


                ivWomanNa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "P";
                        etGender.setText("Wanita");
                        tvManNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColorOrange));
                        tvWomanNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColor));

                    }
                });
                ivManNa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "L";
                        etGender.setText("Pria");
                        tvManNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColor));
                        tvWomanNa.setBackgroundColor(getResources().getColor(R.color.PrimaryColorOrange));

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Null gives false. Otherwise the whole string must match Android's EMAIL_ADDRESS pattern, so
     * an empty string also fails.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * True only when the whole text is one or more Unicode letters, spaces, dots, apostrophes or
     * hyphens. "Anne-Marie O'Neil" passes; "R2" and "" fail.
     */
    public static boolean validateLetters(String txt) {
        String regx = "^[\\p{L} .'-]+$";
        Pattern pattern = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(txt);
        return matcher.find();
    }

    /**
     * Same error dialog as the Next button builds, but taking its text as an argument.
     */
    public void showErrorDialog(String teksDescri) {
        final Dialog alertd = new Dialog(RegisterActivity.this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_error);
        TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
        Button btn_ya = alertd.findViewById(R.id.btn_ok);

        tv_pesan_error.setText(teksDescri);
        btn_ya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertd.hide();
            }
        });
        alertd.show();
    }

    /**
     * is_development_mode and hurlStack are set in onCreate; queue stays null until the first
     * email check.
     */
    private boolean is_development_mode;
    private HurlStack hurlStack;
    private RequestQueue queue;
    private boolean is_expand;
    private boolean is_input_error = true;
    /**
     * Posts the email and reads the body: "1" means available and clears the flag; "0" means
     * taken, sets the flag and stores the message shown by Next; a reply for an address no longer
     * entered is dropped. The first call builds the screen's RequestQueue, using the pinned stack
     * outside development mode; later calls reuse it.
     */
    public void isEmailAvailable(final String emailNa){
        Website webs = new Website();
        String url = webs.getNewDomain()+"/user/validate_email?hash=" + webs.getHash();

        if (queue == null && is_development_mode) {
            queue = Volley.newRequestQueue(RegisterActivity.this);
        } else if (queue == null) {
            queue = Volley.newRequestQueue(RegisterActivity.this, hurlStack);
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!emailNa.equals(et_email_address.getText().toString())) return; // a reply for an address since replaced
                        // A body other than "1" or "0" leaves both isError and pesanErrorNa as
                        // they were.
                        if(response.equalsIgnoreCase("1")) {
                            isError = false;
                        }else if(response.equalsIgnoreCase("0")){
                            isError = true;
                            pesanErrorNa = getResources().getString(R.string.err_email_terdaftar);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only printed, so isError keeps whatever the last successful
                // reply set.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", emailNa);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Same retry policy as other requests: a 20 s timeout, one retry, and the default backoff
        // multiplier.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20); // 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        queue.add(strReq);
    }

    /**
     * Inside btn_next's onClick a local isError shadows this field, so that code reaches this one
     * as RegisterActivity.this.isError.
     */
    private boolean isError = false;
    private String pesanErrorNa = "";

    /**
     * The AnimationListener callbacks do nothing.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
