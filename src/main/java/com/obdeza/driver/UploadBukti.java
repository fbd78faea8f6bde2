/*
 * Lets the driver pick one photo as proof of transfer for an invoice, then posts it base64-encoded
 * to the invoice upload endpoint. The invoice id comes from the intent, onActivityResult keeps the
 * picked path in imagePath, and the upload button calls upload only once a path is set. A success
 * status in the server's prilude envelope ends the screen with RESULT_OK. Any other status, an
 * unparsable reply, an unreadable file or a network error shows an error dialog and keeps the
 * screen open.
 */
package com.obdeza.driver;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.app.ProgressDialog;

import org.json.JSONObject;

/**
 * Uploads the transfer proof of a top-up bill (extra idNa, or invoice_id from Invoice through
 * UploadTransfer): pick a photo, send it, and return RESULT_OK once the server has it.
 */
public class UploadBukti extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView iv_bukti;
    private Button btn_upload;
    private ProgressDialog loading;
    private RequestQueue queue;
    private int invoice_id;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_bukti);
        Intent i = getIntent();
        // idNa wins when present, and invoice_id is only the fallback. For example, an intent with
        // only invoice_id 12 gives 12, and 0 is sent if both extras are missing.
        invoice_id = i.getIntExtra("idNa", i.getIntExtra("invoice_id", 0));
        queue = Volley.newRequestQueue(this);
        loading = new ProgressDialog(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        iv_bukti = findViewById(R.id.iv_bukti);
        btn_upload = findViewById(R.id.btn_upload);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_bukti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.create(UploadBukti.this).single().start();
            }
        });
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imagePath stays null until the picker returns an image, so this guard keeps
                // upload from reading a file that was never chosen.
                if (imagePath == null) {
                    showAlert("Pilih foto bukti transfer terlebih dahulu");
                } else {
                    upload();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shouldHandle filters out results that are not the picker's. A result with no image
        // leaves any earlier photo and path in place.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            if (image != null) {
                imagePath = image.getPath();
                iv_bukti.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
        }
    }

    void upload() {
        final String encoded;
        try {
            // The whole file is read into memory and encoded without line breaks so it travels as
            // one form value. A read failure stops here, before the progress dialog or any
            // request.
            encoded = Base64.encodeToString(UploadDocumentRegisterActivity.readFile(imagePath), Base64.NO_WRAP);
        } catch (Exception e) {
            showAlert("Foto tidak dapat dibaca, silakan pilih foto lain");
            return;
        }
        loading.setMessage("Mengirim Data");
        loading.setCancelable(false);
        loading.show();
        Website web = new Website();
        String url = web.getNewDomain() + "/invoice/upload_bukti?hash=" + web.getHash();
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    JSONObject prilude = new JSONObject(response).getJSONObject("prilude");
                    // Only the status success, in any letter case, counts as done; RESULT_OK tells
                    // the caller the proof was accepted.
                    if (prilude.getString("status").equalsIgnoreCase("success")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showAlert(prilude.getString("message"));
                    }
                } catch (Exception e) {
                    showAlert(getResources().getString(R.string.error_json));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("invoice_id", String.valueOf(invoice_id));
                // Only the file name, without its directories, is sent beside the encoded bytes
                // captured when upload began.
                params.put("filename", new File(imagePath).getName());
                params.put("image", encoded);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // A 20-second timeout with one retry, so a slow server may receive the same upload up to
        // twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    public void showAlert(String message) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.tv_error))
                .setContentText(message)
                .show();
    }
}
