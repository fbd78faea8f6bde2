/*
 * Forgot-password screen that takes a phone number without its country code and hands it to
 * ValidateRegister for the reset flow. onCreate reads the development-mode flag and builds a
 * Volley queue, using the default stack in development mode and hurlStack otherwise. It then binds
 * the views in setLayout before setKlik attaches listeners. The reset button opens
 * ValidateRegister directly when the field is non-empty. resetPassword posts the same field to the
 * resend-code endpoint and opens that screen only when the nested prilude status is success;
 * otherwise it shows the server's message in an error dialog.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * All views, the queue and the loading dialog live in fields, so the click and response listeners
 * read the phone field's current text when they run.
 */
public class LupaPassword extends Activity {

    private DrawerLayout drawerlayout;
    private Button btnreset;
    private TextInputLayout inputlayoutemail;
    private EditText etemail;
    private Toolbar toolbar;

    /**
     * Copied from MyApplication in onCreate; resetPassword checks it again to pick the same kind
     * of queue.
     */
    private boolean is_development_mode;
    /**
     * Prepended to the typed number for the "phone" extra, so typing 81234 gives "+6281234", while
     * "phoneOri" keeps "81234".
     */
    private String nomerNa = "+62";
    private RequestQueue queue;
    private HurlStack hurlStack;
    /**
     * One dialog per activity, shown by resetPassword and closed by whichever Volley listener
     * runs.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_password);

        // Created before any request so resetPassword can show it and both listeners can dismiss
        // it.
        loading = new ProgressDialog(this);
        is_development_mode = ((MyApplication)getApplication()).getIsDevelopmentMode();
        if(is_development_mode){
            queue = Volley.newRequestQueue(LupaPassword.this);
        }else{
            queue = Volley.newRequestQueue(LupaPassword.this , hurlStack);
        }
        // Every connection this stack opens gets the SSL socket factory and hostname verifier
        // supplied by ClientSSLSocketFactory for this activity. If building or applying them
        // throws, the stack trace is printed and the connection is returned with the platform's
        // own settings.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast means only https URLs can pass through this stack; a plain http
                // connection would throw ClassCastException here.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                try {
                    ClientSSLSocketFactory cssf = new ClientSSLSocketFactory(LupaPassword.this);
                    httpsURLConnection.setSSLSocketFactory(cssf.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(cssf.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }

        };

        // Order matters: setKlik dereferences toolbar and btnreset, which stay null until
        // setLayout has looked them up.
        setLayout();
        setKlik();
    }

    public void setLayout(){
        drawerlayout = findViewById(R.id.drawer_layout);
        btnreset = findViewById(R.id.btn_reset);
        inputlayoutemail = findViewById(R.id.input_layout_email);
        etemail = findViewById(R.id.et_email);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar gets a back arrow here, and setKlik makes it close the screen.
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing this activity returns to whatever screen started it.
                finish();
            }
        });

        btnreset.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // Only an empty field is rejected; any other text, even spaces, goes on
                  // unchecked.
                  if(etemail.getText().length()>0){
                      Intent validateIntent = new Intent(LupaPassword.this, ValidateRegister.class) ;
                      // Value 4 tells ValidateRegister which flow launched it; resetPassword sends
                      // the same value so both paths look identical to it.
                      validateIntent.putExtra("throughWhich", 4);
                      validateIntent.putExtra("phone",nomerNa+etemail.getText().toString()) ;
                      validateIntent.putExtra("phoneOri",etemail.getText().toString()) ;
                      startActivity(validateIntent);
                  }else{
                      // A new dialog is built on each failed press and dismissed by its own OK
                      // button, so repeated presses never share state.
                      final Dialog alertd = new Dialog(LupaPassword.this);
                      alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                      alertd.setContentView(R.layout.dialog_error);

                      TextView tvpesan= alertd.findViewById(R.id.tv_pesan_error);
                      Button ok = alertd.findViewById(R.id.btn_ok);

                      tvpesan.setText("Semua isian tidak boleh kosong");
                      ok.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              alertd.dismiss();
                          }
                      });
                      alertd.show();
                  }

              }
          }

        );
    }

    /**
     * Shows the blocking dialog, then posts a form to the resend-code URL built from Website. Each
     * call creates its own queue in the local variable, which shadows the field.
     */
    public void resetPassword(){
        loading.setMessage("Mohon tunggu..");
        loading.show();
        // With cancel disabled, back cannot close the dialog; only the success or error listener
        // dismisses it.
        loading.setCancelable(false);

        Website web = new Website();
        final String url = web.getNewDomain()+"/sendemail/generate_resend_code?hash="+web.getHash();
        RequestQueue queue;
        if(is_development_mode){
            queue = Volley.newRequestQueue(LupaPassword.this);
        }else{
            queue = Volley.newRequestQueue(LupaPassword.this , hurlStack);
        }

        Log.d("test",url);

        StringRequest stringReq = new StringRequest(Request.Method.POST,url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("test",s);
                        loading.dismiss();
                        try {
                            // The body must be a JSON object holding a "prilude" object with
                            // string "status" and "message". A non-JSON body or a missing key
                            // falls into the catch below and shows a toast instead.
                            JSONObject obj = new JSONObject(s).getJSONObject("prilude");

                            String status = obj.getString("status");
                            String pesan = obj.getString("message");
                            // Case-insensitive, so "SUCCESS" or "Success" also proceed to
                            // validation.
                            if (status.equalsIgnoreCase("success")) {
                                Intent validateIntent = new Intent(LupaPassword.this, ValidateRegister.class) ;
                                validateIntent.putExtra("throughWhich", 4);
                                // The field is read when the response arrives, so text edited
                                // while waiting is what gets forwarded.
                                validateIntent.putExtra("phone",nomerNa+etemail.getText().toString()) ;
                                validateIntent.putExtra("phoneOri",etemail.getText().toString()) ;
                                startActivity(validateIntent);
                            }else{
                                final Dialog alertd = new Dialog(LupaPassword.this);
                                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertd.setContentView(R.layout.dialog_error);

                                TextView tvpesan= alertd.findViewById(R.id.tv_pesan_error);
                                Button ok = alertd.findViewById(R.id.btn_ok);

                                // The server's message goes into the dialog unchanged; any status
                                // other than success lands here.
                                tvpesan.setText(pesan);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertd.dismiss();
                                    }
                                });
                                alertd.show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(LupaPassword.this, "Gagal mengambil data", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Runs on timeout, connection failure or an HTTP error status, after the
                        // retries in the policy below are used up.
                        loading.dismiss();
                        Toast.makeText(LupaPassword.this,"Tidak terhubung ke server", Toast.LENGTH_SHORT).show();
                        volleyError.printStackTrace();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The phone field's text is posted under the key "email", and the tag selects the
                // reset flow.
                params.put("email", etemail.getText().toString());
                params.put("tag","RESET_PASSWORD");
                return params;
            }

            //set header
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String, String>();
                // Declares the form encoding that Volley uses for the getParams map in the request
                // body.
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Each attempt may wait 20000 ms. Volley's defaults add one retry, and with a backoff
        // multiplier of 1 the retry's timeout grows to 20000 + 20000 × 1 = 40000 ms.
        stringReq.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(20),DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringReq);
    }

}
