/*
 * Shows a QR code that encodes an email address so another user can scan it to send balance here.
 * The address comes from the "emailAddress" intent extra or, failing that, the locally stored
 * user. onCreate resolves the address and screen size before setLayout, which draws the code at a
 * size set by the screen width. setKlik wires back navigation.
 */
package com.obdeza.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.util.ScreenSize;

public class TerimaSaldo extends AppCompatActivity {

    private RequestQueue queue;
    private HurlStack hurlStack;

    private Toolbar toolbar;

    private boolean is_development_mode;
    private ImageView iv_barcode;
    private ProgressDialog loading;
    /**
     * The string encoded into the QR code; it is set in onCreate before setLayout reads it.
     */
    private String text = "";
    private int user_id;

    private Menu optionMenu;

    private ScreenSize ss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_terima_saldo);

        Intent i = getIntent();
        // getStringExtra gives null when the extra is absent, and the next line falls back to the
        // email of the user stored in DBUser.
        text  = i.getStringExtra("emailAddress");
        if (text == null) text = new DBUser(this).findUser().getEmail();

        Log.d("testemailaddress",text);

        // Reads the stored user's id into user_id.
        DBUser dbuser = new DBUser(this);
        user_id = dbuser.findUser().getUserId();

        // Reads the flag from the application object and keeps it in is_development_mode.
        is_development_mode = ((MyApplication) this.getApplication()).getIsDevelopmentMode();

        // Created before setLayout because the QR size is derived from this screen width.
        ss = new ScreenSize(this);

        setLayout();
        setKlik();

    }

    /**
     * Installs the toolbar as the action bar with its title hidden, then renders text as a QR
     * bitmap into iv_barcode.
     */
    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        iv_barcode = findViewById(R.id.iv_barcode);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The QR is square: width and height are both the screen width minus 50 pixels, so a
            // 1080-pixel-wide screen gives a 1030 by 1030 matrix.
            int width = ss.getWidth()-50;
            int height = ss.getWidth()-50;
            BarcodeFormat qrcode = BarcodeFormat.QR_CODE;

            // Encodes text into a module matrix of the requested size; ZXing throws
            // WriterException if it cannot encode the content.
            BitMatrix bitMatrix = multiFormatWriter.encode(text, qrcode, width, height);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // BarcodeEncoder turns set modules into black pixels and unset ones into white in a
            // Bitmap of the matrix size.
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            iv_barcode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public void setKlik()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows an error dialog titled with the error_json string resource and the given message.
     */
    public void showAlert(String message)
    {

        SweetAlertDialog sad = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sad.setTitleText(getResources().getString(R.string.error_json));

        sad.setContentText(message);
        sad.show();
    }

}
