/*
 * Lets the driver choose or shoot one photo of a registration document, previews it, and on save
 * returns the file name and the base64 of its bytes to the caller as result extras.
 * onActivityResult stores the chosen path and enables the save button, which reads that file. The
 * back arrow returns RESULT_CANCELED. readFile is also used by UploadBukti to load its photo.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One registration document (extra "jenis": KTP, SIM, STNK or Profil): the driver picks or takes
 * its photo, sees it, and hands it back as the extras "filename" and "image" (base64).
 */
public class UploadDocumentRegisterActivity extends Activity {
    private ImageView iv_dokumen;
    private TextView tv_nama_file;
    private Button btn_simpan;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is built from the jenis extra, for example jenis KTP shows Foto KTP.
        toolbar.setTitle("Foto " + getIntent().getStringExtra("jenis"));
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        iv_dokumen = findViewById(R.id.iv_dokumen);
        tv_nama_file = findViewById(R.id.tv_nama_file);
        btn_simpan = findViewById(R.id.btn_simpan);

        findViewById(R.id.btn_pilih_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.create(UploadDocumentRegisterActivity.this)
                        .single()
                        .showCamera(true)
                        .imageDirectory("MoveAppDriver")
                        .start();
            }
        });
        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Base64.DEFAULT breaks the text into lines, unlike the NO_WRAP used in
                    // UploadBukti. An IOException keeps the screen open with a toast and sets no
                    // result.
                    String image = Base64.encodeToString(readFile(imagePath), Base64.DEFAULT);
                    Intent result = new Intent();
                    result.putExtra("filename", new File(imagePath).getName());
                    result.putExtra("image", image);
                    setResult(RESULT_OK, result);
                    finish();
                } catch (IOException e) {
                    Toast.makeText(UploadDocumentRegisterActivity.this, "Foto tidak bisa dibaca", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the whole file into a byte array in 8 KB chunks. A failure to open or read throws
     * IOException, and once the stream is open it is closed on both success and failure.
     */
    static byte[] readFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of file. Writing n bytes rather than the whole buffer
            // keeps the last, shorter chunk from adding stale bytes; for example, a 10000-byte
            // file is read as 8192 and then 1808.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            // A pick with no image or no path only shows a toast, leaving the earlier photo, name
            // and button state unchanged.
            if (image == null || image.getPath() == null) {
                Toast.makeText(this, "Foto gagal disimpan, kami mohon maaf atas ketidaknyamanan ini.", Toast.LENGTH_SHORT).show();
                return;
            }
            imagePath = image.getPath();
            iv_dokumen.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            tv_nama_file.setText(new File(imagePath).getName());
            // Save is enabled only together with a known imagePath, which readFile needs.
            btn_simpan.setEnabled(true);
        }
    }
}
