/*
 * Lets the user pick a photo, crop it and upload it as Base64 proof of payment for the receivable
 * payment named in the launching intent. Tapping the image starts the picker. onActivityResult
 * passes the picked path to performCrop, and the crop result comes back through onActivityResult,
 * which records imagePath and fileName and sets sudah to 1. The upload button checks sudah, shows
 * a progress dialog and calls encodeImagetoString. That method decodes, compresses and encodes the
 * file off the main thread and then calls uploadImage, whose success reply returns RESULT_OK to
 * the caller. The request queue is built once in onCreate and reused for every upload.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.esafirm.imagepicker.features.ImagePicker;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.ScreenSize;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class ReceivableUploadActivity extends AppCompatActivity {

    private ImageView ivBack,imageNa,iv_icon_bar,search_bar;
    private Button btnunggah;
    private LinearLayout llfooter;
    private ProgressDialog loading;
    private ScreenSize ss;
    private TextView textBar;
    /**
     * Set to 1 only when a crop result has been shown, and reset to 0 when the picker opens; the
     * upload button refuses to send unless it is 1.
     */
    private int sudah = 0;

    /**
     * imagePath and fileName come from the crop output. encodedString is filled by the background
     * encoder just before uploadImage runs, and getParams reads it there.
     */
    private String imagePath, encodedString, fileName;
    private int receivablePaymentId, paymentMethodId;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_upload);

        Intent intent = getIntent();
        // Both ids default to 0 when the extra is missing; they are sent to the server as decimal
        // strings, e.g. 0 becomes "0".
        receivablePaymentId = intent.getIntExtra("idNa",0);
        paymentMethodId = intent.getIntExtra("paymentMethodId",0);

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        // Each connection is cast to HttpsURLConnection, so this stack serves https URLs only. If
        // ClientSSLSocketFactory setup throws, the trace is printed and the connection keeps its
        // default socket factory and hostname verifier.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory sslSocketFactory = new ClientSSLSocketFactory(ReceivableUploadActivity.this);
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(sslSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        // Development mode uses Volley's default stack; otherwise every request goes through
        // hurlStack.
        if (is_development_mode) {
            queue = Volley.newRequestQueue(ReceivableUploadActivity.this);
        } else {
            queue = Volley.newRequestQueue(ReceivableUploadActivity.this, hurlStack);
        }

        setLayout();
        setKlik();
    }

    void setLayout(){
        llfooter = findViewById(R.id.ll_footer);

        btnunggah = findViewById(R.id.btn_unggah);

        imageNa = findViewById(R.id.imageNa);

        // One dialog is reused for every attempt; both the response and error listeners dismiss
        // it.
        loading = new ProgressDialog(ReceivableUploadActivity.this);

        ivBack = findViewById(R.id.ivBack);
    }

    void setKlik(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageNa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the upload stays blocked until a new crop result arrives.
                sudah = 0;
                ImagePicker.create(ReceivableUploadActivity.this).start();
            }
        });

        btnunggah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sudah == 1) {
                    loading.setMessage("Mengirim Data");
                    loading.show();
                    // Not cancelable, so the dialog stays up until a listener in uploadImage
                    // dismisses it.
                    loading.setCancelable(false);
                    encodeImagetoString();
                }else{
                    showAlert("Pilih gambar terlebih dahulu");
                }
            }
        });
    }

    public void uploadImage() {
        Website webs = new Website();
        String url = webs.getNewDomain()+"/receivable/upload_proof_of_payment?hash=" + webs.getHash();
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        boolean isError = false;
                        String errorN = "";
                            // Both "1" and "0" count as success; any other body is shown to the
                            // user as the error text.
                            if (response.equalsIgnoreCase("1")) {
                                isError = false;
                            } else if (response.equalsIgnoreCase("0")) {
                                isError = false;
                            } else {
                                isError = true;
                                errorN = response;
                            }
                            if (isError) {
                                showAlert(errorN);
                            } else {
                                // The caller gets RESULT_OK with extra HASIL set to 1.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("HASIL", 1);
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Timeouts, connection failures and HTTP error codes all end here with the same
                // message.
                showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The form carries the payment id, the crop file's name, the Base64 image and the
                // payment method id.
                params.put("id", ""+ receivablePaymentId);
                params.put("filename",fileName);
                params.put("image", encodedString);
                params.put("paymentMethodId", "" + paymentMethodId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // The timeout is 20 s with one retry; the retry's timeout grows by the default backoff
        // multiplier.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20); // 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        queue.add(strReq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A crop result: show it, allow upload, and keep its path for the encoder.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            imageNa.setImageURI(resultUri);
            sudah = 1;
            imagePath = resultUri.getPath();

            // The name is the last path segment, e.g. ".../cache/crop/IMG_1.jpg" gives
            // "IMG_1.jpg".
            String[] filenameArray= imagePath.split("/");
            fileName = filenameArray[filenameArray.length -1];
            Log.d("test", fileName);
            imageNa.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // A picker result: the first image's path goes to cropping, and a null path shows a toast
        // instead.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            String pathNa = ImagePicker.getFirstImageOrNull(data).getPath();
            if (pathNa != null) {
                performCrop(pathNa);
            }else{
                Toast.makeText(ReceivableUploadActivity.this, "Foto gagal disimpan, kami mohon maaf atas ketidaknyamanan ini.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void performCrop(String picUri) {
        File file = new File(picUri);
        Uri uri = Uri.fromFile(file);
        // The crop goes to a copy in the app's cache, so the picked file stays as it is. The
        // result is 4:3, no larger than 1200x1080.
        File cropDir = new File(getCacheDir(), "crop");
        // Makes sure the folder exists; if it already exists, the false return does no harm.
        cropDir.mkdirs();
        // The output keeps the source file's name, so cropping a file with the same name again
        // overwrites the earlier copy in the cache.
        UCrop.of(uri, Uri.fromFile(new File(cropDir, file.getName())))
                .withAspectRatio(4, 3)
                .withMaxResultSize(1200, 1080)
                .start(ReceivableUploadActivity.this);
    }

    public void encodeImagetoString() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                // The decoder rounds the sample size down to a power of two, so a 1200x1080 crop
                // decodes at about 600x540.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imagePath,
                        options);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Base64.DEFAULT wraps the output with line breaks, and those breaks are sent as
                // part of the image field.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                encodedString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                // Runs on the background thread; Volley delivers the listeners on the main thread,
                // where the dialog is dismissed.
                uploadImage();
                return "";
            }
        }.execute(null, null, null);
    }

    private boolean is_development_mode;
    private HurlStack hurlStack;
    private RequestQueue queue;
    /**
     * Shows an error-style SweetAlertDialog with the tv_error title and the given text.
     */
    public void showAlert(String isiAlert) {
        SweetAlertDialog pDialog = new SweetAlertDialog(ReceivableUploadActivity.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getResources().getString(R.string.tv_error));
        pDialog.setContentText(isiAlert);
        pDialog.show();
    }
}
