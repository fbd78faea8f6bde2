/*
 * Shows the driver's profile and vehicle details as returned by the server. onCreate sets up a
 * Volley queue (over a custom TLS socket stack unless the app runs in development mode), reads the
 * stored user, sizes the photo from the screen width, then getData fills the views.
 * Pull-to-refresh and a RESULT_OK activity result both call getData again. A pending, unverified
 * email found by getData is kept in emailS and passed to ValidateRegister when the verify button
 * is pressed.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.ScreenSize;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 *
 * Class ini mengatur halaman profile driver
 */

public class Profile extends Activity {

    private DBUser dbUser;
    private User user;
    private SimpleDraweeView iv_profile;
    private TextView tv_name;
    private TextView tv_email;
    private TextView tv_email_sementara;
    private TextView tv_phone;
    private TextView tv_gender;
    private ImageView ivEdit;
    private AVLoadingIndicatorView loadingAv;
    private TextView tv_poin;
    /**
     * Screen measurements, read once by setLayout to size the profile photo.
     */
    private ScreenSize ss;
    private LinearLayout ll_sementara;
    private TextView btn_verifikasi;
    /**
     * Pending email address, set by getData only when the server reports a non-empty one; it
     * starts as an empty string.
     */
    private String emailS = "";
    private RefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private TextView tv_jenis_driver;
    private TextView tv_merk_kendaraan;
    private TextView tv_tipe_kendaraan;
    private TextView tv_plat_nomor;
    private TextView tv_color_kendaraan;

    private RequestQueue queue;
    private HurlStack hurlStack;

    /**
     * Chooses between Volley's default stack and hurlStack when the queue is built.
     */
    private boolean is_development_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Every connection is cast to HttpsURLConnection, so this stack expects https URLs; if
        // setting up the custom socket factory fails, the connection keeps the platform defaults.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory factory = new ClientSSLSocketFactory(Profile.this);
                    httpsURLConnection.setSSLSocketFactory(factory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(factory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        if(is_development_mode){
            queue = Volley.newRequestQueue(Profile.this);
        }
        else {
            queue = Volley.newRequestQueue(Profile.this, hurlStack);
        }

        dbUser = new DBUser(Profile.this);
        user = dbUser.findUser();

        // Must exist before setLayout, which reads its width to size the photo.
        ss = new ScreenSize(Profile.this);

        // Views are bound before getData queues its request and before setKlik attaches listeners,
        // since both use these fields.
        setLayout();
        getData();
        setKlik();
    }


    private void setLayout() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        iv_profile = findViewById(R.id.iv_profile);
        tv_name = findViewById(R.id.tv_name);
        tv_email = findViewById(R.id.tv_email);
        tv_email_sementara = findViewById(R.id.tv_email_sementara);
        tv_phone = findViewById(R.id.tv_phone);
        tv_gender = findViewById(R.id.tv_gender);
        loadingAv = findViewById(R.id.loadingAv);
        ivEdit = findViewById(R.id.ivEdit);

        // The photo is a square one third of the screen width wide; with integer division, a width
        // of 1080 gives 360 by 360.
        iv_profile.getLayoutParams().width = ss.getWidth()/3;
        iv_profile.getLayoutParams().height = ss.getWidth()/3;

        ll_sementara = findViewById(R.id.ll_sementara);

        btn_verifikasi = findViewById(R.id.btn_verifikasi);

        swipeRefresh = findViewById(R.id.refreshLayout);

        tv_jenis_driver = findViewById(R.id.tv_jenis_driver);
        tv_merk_kendaraan = findViewById(R.id.tv_merk_kendaraan);
        tv_tipe_kendaraan = findViewById(R.id.tv_tipe_kendaraan);
        tv_plat_nomor = findViewById(R.id.tv_plat_nomor);
        tv_color_kendaraan = findViewById(R.id.tv_color_kendaraan);
    }


    private void setKlik(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // A pull reloads the data, and the refresh animation is ended on a fixed delay rather than
        // when the response arrives.
        swipeRefresh.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getData();
                refreshlayout.finishRefresh(2000);
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the validation screen with the stored full name and the pending email, then
        // finishes this screen, so going back does not return here.
        btn_verifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(Profile.this, ValidateRegister.class);
                a.putExtra("throughWhich", 3);
                a.putExtra("fullname", user.getFullName());
                a.putExtra("emailAddress", emailS);
                startActivity(a);
                finish();
            }
        });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result triggers a reload; other results leave the shown data as it is.
        if(resultCode == RESULT_OK){
            getData();
        }
    }


    /**
     * Fungsi ini menampilkan data profile driver
     */

    public void getData(){

        loadingAv.setVisibility(View.VISIBLE);
        Website website = new Website();
        // GET with the user id as a path segment and the hash in the query string.
        String urls = website.getNewDomain()+ "/user/get_detail_user2/"+user.getUserId()+"?hash="+website.getHash();
        Log.d("test", urls);
        StringRequest postRequest = new StringRequest(Request.Method.GET, urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingAv.setVisibility(View.GONE);
                Log.d("test", response);


                try{

                    JSONObject obj = new JSONObject(response);
                    JSONObject objPrilude = obj.getJSONObject("prilude");
                    String status = objPrilude.getString("status");
                    // The message is read but not used; a reply without it still throws and falls
                    // into the catch below, so no view is updated.
                    objPrilude.getString("message");
                    // A non-success status leaves every view as it was, with the spinner already
                    // hidden.
                    if(status.equalsIgnoreCase("success")){
                        JSONObject objData = objPrilude.getJSONObject("data");

                        tv_jenis_driver.setText(objData.getString("type_name"));
                        tv_merk_kendaraan.setText(objData.getString("vehicle_brand"));
                        tv_tipe_kendaraan.setText(objData.getString("vehicle_type"));
                        tv_plat_nomor.setText(objData.getString("license_plat"));
                        tv_color_kendaraan.setText(objData.getString("vehicle_color"));


                        tv_name.setText(objData.getString("full_name"));
                        tv_email.setText(objData.getString("email"));
                        tv_phone.setText(objData.getString("phone"));
                        // Gender "L" in either case shows as Laki-Laki, and any other value shows
                        // as Perempuan.
                        if(objData.getString("gender").equalsIgnoreCase("L")){
                            tv_gender.setText("Laki-Laki");
                        }else{
                            tv_gender.setText("Perempuan");
                        }
                        // The photo URL uses getDomain rather than getNewDomain, followed by /img/
                        // and the file name from the response; the view loads it from the parsed
                        // URI.
                        String photoUrl = website.getDomain() + "/img/" + objData.getString("profile_pic");
                        Uri uri = Uri.parse(photoUrl);
                        iv_profile.setImageURI(uri);

                        // A JSON null reads back as the text "null" through getString, so both
                        // that and an empty string mean there is no pending address, and the row
                        // is hidden.
                        if(objData.getString("email_sementara").equalsIgnoreCase("null") || objData.getString("email_sementara").equalsIgnoreCase("")){
                            ll_sementara.setVisibility(View.GONE);
                        }else{
                            ll_sementara.setVisibility(View.VISIBLE);
                            emailS =objData.getString("email_sementara");
                            tv_email_sementara.setText(objData.getString("email_sementara")+ " (Belum Diverifikasi)");
                            tv_email_sementara.setTextColor(getResources().getColor(R.color.red_btn_bg_color));
                        }

                    }

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingAv.setVisibility(View.GONE);
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }



            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // 20-second timeout per attempt with Volley's default retry count.
        postRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop(); // the queue's threads end with the screen that built it
    }

}
