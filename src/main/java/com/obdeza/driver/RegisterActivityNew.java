/*
 * Runs a three-page driver sign-up screen: personal details, then vehicle details and document
 * uploads, then a completion page. The int posisiPage is the single source of the current page,
 * and setPositionPage turns it into visible panels and step-indicator progress. While the email
 * field is edited, the server is asked whether the address is free, and the answer lands in
 * isError for the page-one check. Document and profile pictures come back from
 * UploadDocumentRegisterActivity through onActivityResult. daftarNow posts every field and picture
 * in one form request, and only a "success" status moves the screen to page three.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.shuhart.stepview.StepView;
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
 * Holds all form state in instance fields, so every listener in setKlik and each Volley callback
 * reads and writes the same values on the main thread.
 */
public class RegisterActivityNew extends Activity {
    private LinearLayout llBawah;
    private RadioButton rbWanita, rbPria;
    private DrawerLayout drawerlayout;
    private LinearLayout llBtnSelesaiDanBatal;
    private AppBarLayout appbar;
    private TextView btnSelanjutnya, btnBatal;
    private LinearLayout llBtnSelesai;
    private TextView btnSelesai;
    private Toolbar toolbar;
    private LinearLayout ll3;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private TextView tvKeteranganRegistrasi;
    private CheckBox cbSTNK, cbSIM, cbKTP;
    private ImageView btnUploadDokumen;
    private ImageView btnUploadFoto;

    private ProgressDialog loading;
    private RequestQueue queue;
    /**
     * Chooses the network stack in onCreate: true uses Volley's default stack, false uses the
     * custom HurlStack.
     */
    private boolean is_development_mode;
    private StepView stepview;
    /**
     * Current page, from 1 to 3; it rises only through btnSelanjutnya or a successful
     * registration, and falls only through btnBatal.
     */
    private int posisiPage=1;
    private EditText etNama,etEmail,etAlamat,
            etNoHp,etNoIdKtp, etPassword,
            etMerk,etSim,etStnk,etTahun,etWarna,etTipe,etPlatNomor;
    private EditText etDokumenText,etFotoText;
    /**
     * Gender code sent as "gender"; starts as "L" to match rbPria and is switched by the two
     * gender radio buttons.
     */
    private String gender="L";
    private CheckBox cbSetuju;
    /**
     * Vehicle kind sent as "driver_type": 1 for rbMotor (the default), 2 for rbMobil, 3 for
     * rbMobil2.
     */
    private int jenis = 1;
    private RadioButton rbMobil,rbMobil2,rbMotor;
    private Website web;
    private ImageView btnShow;
    private TextView tvKetersediaanEmail;
    /**
     * Result of the last email availability reply that matched the current address; false until
     * the server answers "0".
     */
    private boolean isError = false;
    private AVLoadingIndicatorView loadingEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The queue must exist before setKlik runs, because the email watcher can send a request
        // as soon as text changes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);

        web = new Website();
        is_development_mode = ((MyApplication)getApplication()).getIsDevelopmentMode();

        //https request
        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(RegisterActivityNew.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        //init volley
        if (is_development_mode){
            queue = Volley.newRequestQueue(RegisterActivityNew.this);
        } else {
            queue = Volley.newRequestQueue(RegisterActivityNew.this,hurlStack);
        }
        // setLayout binds the views, and setKlik then attaches listeners to them, so the two calls
        // must stay in this order.
        setLayout();
        setKlik();
    }

    /**
     * Looks up every view by id and sets the starting UI state; it must run before any other
     * method here touches a view field.
     */
    void setLayout(){
        llBawah = findViewById(R.id.llBawah);
        rbWanita = findViewById(R.id.rbWanita);
        rbPria = findViewById(R.id.rbPria);
        drawerlayout = findViewById(R.id.drawer_layout);
        llBtnSelesaiDanBatal = findViewById(R.id.llBtnSelesaiDanBatal);
        btnSelanjutnya = findViewById(R.id.btnSelanjutnya);
        btnBatal = findViewById(R.id.btnBatal);
        llBtnSelesai = findViewById(R.id.llBtnSelesai);
        btnSelesai = findViewById(R.id.btnSelesai);
        ll3 = findViewById(R.id.ll3);
        tvKeteranganRegistrasi = findViewById(R.id.tvKeteranganRegistrasi);
        ll2 = findViewById(R.id.ll2);
        cbSTNK = findViewById(R.id.cbSTNK);
        cbSIM = findViewById(R.id.cbSIM);
        cbKTP = findViewById(R.id.cbKTP);
        btnUploadDokumen = findViewById(R.id.btnUploadDokumen);
        etDokumenText = findViewById(R.id.etDokumenText);
        btnUploadFoto = findViewById(R.id.btnUploadFoto);
        etFotoText = findViewById(R.id.etFotoText);
        etTipe = findViewById(R.id.etTipe);
        etWarna = findViewById(R.id.etWarna);
        etSim = findViewById(R.id.etSim);
        etStnk = findViewById(R.id.etStnk);
        etTahun = findViewById(R.id.etTahun);
        rbMobil = findViewById(R.id.rbMobil);
        rbMobil2 = findViewById(R.id.rbMobil2);
        rbMotor = findViewById(R.id.rbMotor);
        etMerk = findViewById(R.id.etMerk);
        ll1 = findViewById(R.id.ll1);
        cbSetuju = findViewById(R.id.cbSetuju);
        etPassword = findViewById(R.id.etPassword);
        etAlamat = findViewById(R.id.etAlamat);
        etNoHp = findViewById(R.id.etNoHp);
        etNoIdKtp = findViewById(R.id.etNoIdKtp);
        etEmail = findViewById(R.id.etEmail);
        etNama = findViewById(R.id.etNama);
        stepview = findViewById(R.id.step_view);
        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        etPlatNomor = findViewById(R.id.etPlatNomor);
        loadingEmail = findViewById(R.id.loadingEmail);
        tvKetersediaanEmail = findViewById(R.id.tvKetersediaanEmail);
        btnShow = findViewById(R.id.btnShow);

        //loading
        loading = new ProgressDialog(this);

        //set stepview
        stepview.getState()
                .animationType(2)
                .stepsNumber(3)
                .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .commit();

        //disable selanjutnya
        disableView(btnSelanjutnya);
    }

    /**
     * Returns false for null; otherwise it needs the whole string to match the Android email
     * pattern, so a partial match such as a trailing space fails.
     */
    boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Asks the server whether the address is free and runs asynchronously. A "1" reply clears
     * isError and a "0" reply sets it. Any other reply, a reply for an address no longer entered,
     * or a network error, leaves isError and the label as they were.
     */
    public void isEmailAvailable(final String email){
        loadingEmail.setVisibility(View.VISIBLE);
        String url = web.getNewDomain()+"/user/validate_email?hash="+web.getHash();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String string) {
                        loadingEmail.setVisibility(View.GONE);
                        if (!email.equals(getText(etEmail))) return; // a reply for an address since replaced
                        String alamatEmail =getResources().getString(R.string.alamat_email);
                        if (string.equalsIgnoreCase("1")){
                            isError = false;
                            tvKetersediaanEmail.setVisibility(View.VISIBLE);
                            tvKetersediaanEmail.setTextColor(
                                    getResources().getColor(R.color.hijau)
                            );
                            tvKetersediaanEmail.setText(
                                    alamatEmail + " "+getResources().getString(R.string.tersedia)
                            );
                        } else if (string.equalsIgnoreCase("0")){
                            isError = true;
                            tvKetersediaanEmail.setVisibility(View.VISIBLE);
                            tvKetersediaanEmail.setTextColor(
                                    getResources().getColor(R.color.merah)
                            );
                            tvKetersediaanEmail.setText(
                                    getResources().getString(R.string.err_email_terdaftar)
                            );
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingEmail.setVisibility(View.GONE);
                        volleyError.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }

            @Override
            public Map<String, String> getHeaders(){
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Sets a 20000 ms timeout (20 seconds converted to milliseconds), with Volley's default
        // retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Passing null as the transformation method shows the password as plain text; hidePassword
     * restores masking with a new PasswordTransformationMethod.
     */
    void showPassword(){
        btnShow.setImageResource(R.drawable.ic_visibility_on);
        etPassword.setTransformationMethod(null);
    }

    void hidePassword(){
        btnShow.setImageResource(R.drawable.ic_visibility_off);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Tracks whether the password is currently shown; the btnShow listener flips it after each
     * call to showPassword or hidePassword.
     */
    private boolean isShow=false;
    /**
     * Attaches every listener, including the page navigation, radio selections, upload launchers,
     * password toggle and email watcher.
     */
    void setKlik(){
        btnSelanjutnya.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                // Any posisiPage other than 1 falls to the vehicle-page checks below;
                // btnSelanjutnya is the button clicked on page 2 as well.
                if (posisiPage == 1){
                    if (isNotNull(etNama)
                            && isNotNull(etEmail)
                            && isNotNull(etNoIdKtp)
                            && isNotNull(etNoHp)
                            && isNotNull(etAlamat)
                            && isNotNull(etPassword)){

                        // lengthTrue is a strict greater-than test, so each check needs one more
                        // character than the number passed; for example "Al" gives 2 > 2, which is
                        // false, and the snackbar shows.
                        if (!lengthTrue(etNama,2)){
                            Snackbar.make(btnSelanjutnya,"Nama minimal 3 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etEmail,12)){
                            Snackbar.make(btnSelanjutnya,"Alamat email minimal 13 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etNoIdKtp,7)){
                            Snackbar.make(btnSelanjutnya,"No KTP harus 8 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etNoHp,9)){
                            Snackbar.make(btnSelanjutnya,"No HP harus minimal 10 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etAlamat,14)){
                            Snackbar.make(btnSelanjutnya,"Alamat minimal 15 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etPassword,7)){
                            Snackbar.make(btnSelanjutnya,"Kata sandi minimal 8 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!isValidEmail(getText(etEmail))){
                            Snackbar.make(btnSelanjutnya,"Email tidak valid",Snackbar.LENGTH_LONG).show();
                        } else if (isError){
                            Snackbar.make(btnSelanjutnya,"Email telah digunakan user lain",Snackbar.LENGTH_LONG).show();
                        }
                        else {
                            // Moves to page 2 only when every check above passes; the page-one
                            // fields keep their text for daftarNow.
                            posisiPage++;
                            setPositionPage(posisiPage);
                        }
                    } else {
                        Snackbar.make(btnSelanjutnya,"Mohon untuk mengisi semua isian",Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Checks the seven vehicle fields for emptiness before any length check, so
                    // one blank field shows only the general message.
                    if (isNotNull(etMerk)
                            && isNotNull(etTipe)
                            && isNotNull(etPlatNomor)
                            && isNotNull(etWarna)
                            && isNotNull(etTahun)
                            && isNotNull(etStnk)
                            && isNotNull(etSim)
                            ){
                        // Minimums follow the same rule, one more than the number passed: 4 for
                        // brand, 5 for type, 4 for plate, colour and year, 8 for STNK and 12 for
                        // SIM.
                        if (!lengthTrue(etMerk,3)){
                            Snackbar.make(etMerk,"Merk minimal 4 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etTipe,4)){
                            Snackbar.make(etTipe,"Tipe motor minimal 5 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etPlatNomor,3)){
                            Snackbar.make(etPlatNomor,"Plat nomor minimal 4 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etWarna,3)){
                            Snackbar.make(etWarna,"Warna minimal 4 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etTahun,3)){
                            Snackbar.make(etTahun,"Tahun harus 4 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etStnk,7)){
                            Snackbar.make(etStnk,"Nomor STNK minimal 8 karakter",Snackbar.LENGTH_LONG).show();
                        }  else if (!lengthTrue(etSim,11)){
                            Snackbar.make(etSim,"Nomor SIM harus 12 karakter",Snackbar.LENGTH_LONG).show();
                        } else if (!cbKTP.isChecked()){
                            Snackbar.make(etSim,"Mohon untuk upload foto KTP terlebih dahulu",Snackbar.LENGTH_LONG).show();
                        } else if (!cbSIM.isChecked()){
                            Snackbar.make(etSim,"Mohon untuk upload foto SIM terlebih dahulu",Snackbar.LENGTH_LONG).show();
                        } else if (!cbSTNK.isChecked()){
                            Snackbar.make(etSim,"Mohon untuk upload foto STNK terlebih dahulu",Snackbar.LENGTH_LONG).show();
                        } else if (!lengthTrue(etFotoText,1)){
                            Snackbar.make(etSim,"Mohon untuk upload foto profil terlebih dahulu",Snackbar.LENGTH_LONG).show();
                        }
                        else {
                            // Reached only when every vehicle and upload check passes; daftarNow
                            // advances the page itself, and only on a server "success".
                            daftarNow();
                        }
                    } else {
                        Snackbar.make(btnSelanjutnya,"Mohon untuk mengisi semua isian",Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Acts as cancel on page 1 and as a back button on later pages.
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // On page 1 the activity is simply closed, which drops all entered data.
                if (posisiPage == 1){
                    finish();
                } else {
                    // Steps back one page; the entered text is kept, because setPositionPage only
                    // hides and shows panels.
                    posisiPage--;
                    setPositionPage(posisiPage);
                }
            }
        });

        // The gender and vehicle radio buttons only set a field when clicked, so the values sent
        // are the defaults until the user clicks.
        rbPria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender="L";
            }
        });
        rbWanita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender="P";
            }
        });

        // jenis holds the vehicle kind as an int; daftarNow sends it as text through jenis+"".
        rbMotor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenis =1;
            }
        });

        rbMobil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenis=2;
            }
        });

        rbMobil2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenis=3;
            }
        });

        // Agreeing to the terms is the only way to enable btnSelanjutnya, and unchecking disables
        // it again on any page.
        cbSetuju.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    enableView(btnSelanjutnya);
                } else {
                    disableView(btnSelanjutnya);
                }
            }
        });

        //check box klik
        cbKTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the checkbox toggles it and launches the picker at once; its final
                // state is then set by onActivityResult for KTP_ID_RESULT.
                Intent sendIntent = new Intent(RegisterActivityNew.this, UploadDocumentRegisterActivity.class);
                sendIntent.putExtra("jenis", "KTP");
                startActivityForResult(sendIntent, KTP_ID_RESULT);
            }
        });

        cbSIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(RegisterActivityNew.this, UploadDocumentRegisterActivity.class);
                sendIntent.putExtra("jenis", "SIM");
                startActivityForResult(sendIntent, SIM_ID_RESULT);
            }
        });

        cbSTNK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(RegisterActivityNew.this, UploadDocumentRegisterActivity.class);
                sendIntent.putExtra("jenis", "STNK");
                startActivityForResult(sendIntent, STNK_ID_RESULT);
            }
        });

        //profile
        btnUploadFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile picture has no checkbox; its result fills etFotoText, which the
                // page-two check reads.
                Intent sendIntent = new Intent(RegisterActivityNew.this, UploadDocumentRegisterActivity.class);
                sendIntent.putExtra("jenis", "Profil");
                startActivityForResult(sendIntent, PROFILE_ID_RESULT);
            }
        });

        //selesai
        btnSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable after a successful registration, when llBtnSelesai replaces the
                // next and cancel buttons.
                finish();
            }
        });

        //show password
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action from the state before the flip, so the first click shows the
                // password.
                if (isShow){
                    hidePassword();
                } else {
                    showPassword();
                }
                isShow = !isShow;
            }
        });

        // Checks the address after every edit, so typing a valid address letter by letter can send
        // several requests; the stale-reply guard in isEmailAvailable drops answers for earlier
        // text.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String alamatEmail = etEmail.getText().toString();
                // Only a syntactically valid address is sent to the server; isError is not changed
                // here, so an invalid address is rejected on page 1 by isValidEmail instead.
                if (isValidEmail(alamatEmail)){
                    isEmailAvailable(alamatEmail);
                } else {
                    // Shows the invalid-address message in red; a later valid address replaces it
                    // once its reply arrives.
                    tvKetersediaanEmail.setVisibility(View.VISIBLE);
                    tvKetersediaanEmail.setText(
                            getResources().getString(R.string.err_email_invalid)
                    );
                    tvKetersediaanEmail.setTextColor(
                            getResources().getColor(R.color.merah)
                    );
                }
            }
        });
    }

    void goneView(View v){
        v.setVisibility(View.GONE);
    }

    void visibleView(View v){v.setVisibility(View.VISIBLE); }

    String getText(EditText et){
        return et.getText().toString();
    }

    /**
     * Returns true for any non-empty text, so a field holding only spaces counts as filled.
     */
    boolean isNotNull(EditText et){
        return !getText(et).equalsIgnoreCase("");
    }

    boolean isChecked(CheckBox cb){
        return cb.isChecked();
    }

    /**
     * Pairs the enabled state with its drawable; disableView below is its mirror, and both must
     * change together to keep the look matching the state.
     */
    void enableView(View v){
        v.setEnabled(true);
        v.setBackgroundResource(R.drawable.bg_btn_register_next);
    }

    void disableView(View v){
        v.setEnabled(false);
        v.setBackgroundResource(R.drawable.bg_btn_register_next_disabled);
    }

    /**
     * Returns true when the text is strictly longer than length; callers pass the minimum minus
     * one.
     */
    boolean lengthTrue(EditText et, int length){
        return et.getText().length() > length;
    }

    /**
     * Needs KitKat because TransitionManager.beginDelayedTransition requires API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    void setPositionPage(int posisi){
        // Records the layout before the changes below, so hiding and showing the panels is
        // animated.
        TransitionManager.beginDelayedTransition(drawerlayout);
        // Hides all three panels first, so exactly one stays visible for posisi 1 to 3; any other
        // value leaves all of them hidden.
        goneView(ll1);goneView(ll2);goneView(ll3);
        if (posisi == 1){
            visibleView(ll1);
        } else if (posisi == 2){
            // Relabels the cancel button as a back button when page 2 opens.
            btnBatal.setText("Kembali");
            visibleView(ll2);
        } else if (posisi == 3){
            visibleView(ll3);
        }

        // Marks the indicator as done only on the completion page, and clears that mark when going
        // back to earlier pages.
        if (posisi == 3){
            stepview.done(true);
        } else {
            stepview.done(false);
        }


        // Pages count from 1 but steps from 0, so page 2 maps to step index 1.
        stepview.go(posisi-1,true);
    }

    //request foto
    private int PROFILE_ID_RESULT = 20;
    /**
     * The four request codes, 20 to 23, are distinct, so each activity result matches at most one
     * branch in onActivityResult.
     */
    private int KTP_ID_RESULT = 21;
    private int SIM_ID_RESULT = 22;
    private int STNK_ID_RESULT = 23;

    /**
     * File names returned by the upload screen, sent with the matching picture strings in
     * daftarNow; they stay null until that upload returns RESULT_OK.
     */
    private String fileNameProfile;
    private String fileNameKTP;
    private String fileNameSIM;
    private String fileNameSTNK;

    /**
     * Picture contents from the "image" extra, each sent as a form field beside its file name.
     */
    private String encodedStringKTP;
    private String encodedStringSIM;
    private String encodedStringSTNK;
    private String encodedStringProfile;
    /**
     * Routes each upload result by request code into its file name, picture string and UI marker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result stores its data and marks that upload as done; a later successful
        // pick for the same code overwrites the stored pair.
        if (resultCode == RESULT_OK) {
            // profil
            if(requestCode == PROFILE_ID_RESULT){
                // The profile result also writes its file name into etFotoText, which is what the
                // page-two check reads.
                fileNameProfile = data.getStringExtra("filename");
                encodedStringProfile = data.getStringExtra("image");
                etFotoText.setText(fileNameProfile);
            }
            //KTP
            if(requestCode == KTP_ID_RESULT){
                // Re-checks the box, because the click that opened the picker had already toggled
                // it.
                cbKTP.setChecked(true);
                fileNameKTP = data.getStringExtra("filename");
                encodedStringKTP = data.getStringExtra("image");
            }
            //SIM
            if(requestCode == SIM_ID_RESULT){
                cbSIM.setChecked(true);
                fileNameSIM = data.getStringExtra("filename");
                encodedStringSIM = data.getStringExtra("image");
            }
            //STNK
            if(requestCode == STNK_ID_RESULT){
                cbSTNK.setChecked(true);
                fileNameSTNK = data.getStringExtra("filename");
                encodedStringSTNK = data.getStringExtra("image");
            }
        } else {
            // Any non-OK result unchecks the document box, so a cancelled pick blocks
            // registration; the profile values are left as they were.
            if (requestCode == KTP_ID_RESULT){
                cbKTP.setChecked(false);
            }
            if (requestCode == SIM_ID_RESULT){
                cbSIM.setChecked(false);
            }
            if (requestCode == STNK_ID_RESULT){
                cbSTNK.setChecked(false);
            }
        }
    }

    /**
     * Sends the full registration as one url-encoded POST and handles the JSON reply; it is called
     * only from page two after all checks pass.
     */
    void daftarNow(){
        loading.setMessage("Mendaftar akun...");
        // Cancellation is turned off, so the dialog stays until a reply or an error dismisses it,
        // which blocks double submission from this screen.
        loading.setCancelable(false);
        loading.show();

        // Builds a new Website rather than using the field; both give the domain and hash for the
        // URL.
        Website web = new Website();
        String url = web.getNewDomain()+"/user/RegisterDriverNew?hash="+web.getHash();
        Log.d("test",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(String string) {
                        Log.d("test",string);
                        loading.dismiss();
                        try {
                            // Expects a root object holding "prilude", with "status" and "message"
                            // strings; a missing key or a non-JSON body throws and is caught
                            // below.
                            JSONObject jsonRootObject = new JSONObject(string);
                            JSONObject jsonObject = jsonRootObject.getJSONObject("prilude");

                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("message");
                            // The status is compared case-insensitively, so "SUCCESS" also counts;
                            // for any other status the server's message is shown and the user
                            // stays on page 2.
                            if (status.equalsIgnoreCase("success")){
                                // posisiPage goes from 2 to 3 and the completion panel is shown;
                                // swapping the button rows leaves btnSelesai as the only way out.
                                posisiPage++;
                                setPositionPage(posisiPage);
                                llBtnSelesaiDanBatal.setVisibility(View.GONE);
                                llBtnSelesai.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(RegisterActivityNew.this,msg,Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            // Any parse failure ends here with a generic toast; dismissing the
                            // already dismissed dialog again has no further effect.
                            loading.dismiss();
                            Toast.makeText(RegisterActivityNew.this,"Gagal mengambil data",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Covers network failures, timeouts and HTTP error statuses; the form
                        // stays on page 2 with all its input, so the user can submit again.
                        loading.dismiss();
                        Toast.makeText(RegisterActivityNew.this, "Gagal terhubung ke server", Toast.LENGTH_LONG).show();
                        volleyError.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                // Field names must match what the server expects; the pictures and names come from
                // onActivityResult, and the text is read from the fields at send time.
                Map<String,String> params = new HashMap<String, String>();
                //image
                params.put("imageKTP", encodedStringKTP);
                params.put("imageSIM", encodedStringSIM);
                params.put("imageSTNK", encodedStringSTNK);
                params.put("imageProfile", encodedStringProfile);
                //file name
                params.put("fileNameKTP", fileNameKTP);
                params.put("fileNameSIM", fileNameSIM);
                params.put("fileNameSTNK", fileNameSTNK);
                params.put("fileNameProfile", fileNameProfile);

                //requirement
                params.put("full_name", getText(etNama));
                params.put("gender", gender);
                params.put("email", getText(etEmail));
                params.put("no_id_ktp", getText(etNoIdKtp));
                params.put("phone", getText(etNoHp));
                params.put("address", getText(etAlamat));
                params.put("password", getText(etPassword));

                // The int is turned into text by string concatenation, since Volley form
                // parameters are strings.
                params.put("driver_type", jenis+"");
                params.put("vehicle_brand", getText(etMerk));
                params.put("vehicle_type", getText(etTipe));
                params.put("license_plat", getText(etPlatNomor));
                params.put("vehicle_color", getText(etWarna));
                params.put("year", getText(etTahun));
                params.put("no_stnk", getText(etStnk));
                params.put("no_sim", getText(etSim));



                return params;
            }

            @Override
            public Map<String, String> getHeaders(){
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Uses the same 20-second timeout as the email check; the large picture fields make this
        // request the heaviest one on this screen.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }


}
