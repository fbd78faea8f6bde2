/*
 * Collects a driver's vehicle details and two cropped photos, then posts them together with the
 * account fields handed over by the previous screen to a registration endpoint. onCreate reads the
 * intent extras and builds a Volley queue, which uses a custom TLS stack outside development mode;
 * setLayout binds the views and setKlik wires the listeners. Each photo slot goes through the
 * image picker, then performCrop (copy under external storage, then uCrop), then back to
 * onActivityResult, then background Base64 encoding into encodedString or encodedString2. The
 * shared lewatmana field tells onActivityResult which slot a crop result belongs to. The send
 * button validates every field and both photos, maps the chosen type to tipeNa and calls
 * daftarNow, whose JSON reply leads to either a success dialog that opens login or a toast.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.frosquivel.magicalcamera.MagicalPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obdeza.driver.adapter.SubMenuAdapter;
import com.obdeza.driver.model.MenuList;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Screen state lives in fields that the listeners and activity-result callbacks share, so the
 * order in which the user taps and returns from the picker and crop screens decides what gets
 * sent.
 */
public class RegisterDetail extends Activity{

    private Toolbar toolbar;
    private TextView tv_ketentuan_layanan,tv_kebijakan_privasi;
    private EditText et_driver_type,et_vehicle_color;
    private EditText et_license_plat,et_vehicle_brand,et_vehicle_type;
    private TextView tv_add_ktp,tv_add_stnk;
    private ImageView iv_ktp,iv_stnk;
    private ImageButton ib_driver_type,ib_vehicle_color;
    private Button btn_send;

    /**
     * Receives the 1-based id of the item picked in a selection dialog.
     */
    private int driver_type_id;
    /**
     * Copied from intent extras in onCreate; a missing extra leaves the field null.
     */
    private String fullname,gender,email_address,username;
    private String password;
    private String phone;

    /**
     * Paths of the cropped files for slot 1 (iv_ktp) and slot 2 (iv_stnk); each is reset to ""
     * when its add link is tapped.
     */
    private String imagePath,imagePath2;
    /**
     * Last path segment of each cropped file, sent as filename and filename2.
     */
    private String fileName,fileName2;
    /**
     * Downsampled decodes of the cropped files, written on the AsyncTask background thread.
     */
    private Bitmap bitmap,bitmap2;

    private int PICK_IMAGE_REQUEST = 1;
    private final int GALLERY_ACTIVITY_CODE=200;
    private final int RESULT_CROP = 400;
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    final int CAMERA_RQ = 6969;

    private MagicalPermissions magicalPermissions;
    MagicalCamera magicalCamera;
    /**
     * Form body for the AsyncHttpClient post in makeHTTPCall.
     */
    private RequestParams params = new RequestParams();

    /**
     * Volley transport that installs ClientSSLSocketFactory on each connection; only handed to the
     * queue when not in development mode.
     */
    private HurlStack hurlStack;
    private RequestQueue queue;
    /**
     * One progress dialog reused by both upload paths, dismissed by their callbacks and in
     * onDestroy.
     */
    private ProgressDialog prgDialog;
    private boolean is_development_mode;

    /**
     * Base64 JPEG of each photo. It stays "" from the add tap until the background encoding
     * finishes, which is what the send check looks for.
     */
    private String encodedString,encodedString2;
    private String originImgPath;
    /**
     * Numeric driver type sent as driver_type: 1 for Motor or M-Ride, 2 for Mobil or M-Car. It
     * starts at 1 and keeps its last value when the text matches neither pair.
     */
    private int tipeNa = 1;

    /**
     * lewatmana is the slot (1 or 2) that the current pick and crop belong to and is 0 until an
     * add link is tapped. sudah turns 1 when a crop result arrives for either slot.
     */
    private int lewatmana,sudah=0;
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 50;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_detail);

        // The cast requires the application class to be MyApplication.
        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();

        // Every connection this stack creates gets the client socket factory and hostname verifier
        // before Volley uses it.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes every URL sent through this stack is https; a plain http URL
                // would throw ClassCastException here.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                // If the factory cannot be built, the error is only printed and the connection
                // keeps the platform's default TLS settings.
                try {
                    ClientSSLSocketFactory socketFactory = new ClientSSLSocketFactory(RegisterDetail.this);
                    httpsURLConnection.setSSLSocketFactory(socketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(socketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // Development mode uses Volley's default stack, so the custom TLS setup above is skipped.
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this, hurlStack);
        }

        prgDialog = new ProgressDialog(RegisterDetail.this);
        // The dialog cannot be dismissed by the user; only the request callbacks or onDestroy
        // close it.
        prgDialog.setCancelable(false);

        // Account fields collected on the previous screen arrive as string extras under these
        // keys.
        Intent intent =getIntent();
        fullname =intent.getStringExtra("fullname");
        email_address =intent.getStringExtra("email");
        username =intent.getStringExtra("username");
        phone =intent.getStringExtra("phone");
        password =intent.getStringExtra("password");
        gender =intent.getStringExtra("gender");

        Log.d("test", "RegisterDetail,onCreate:fullname=" + fullname);

        // setLayout must run first, because setKlik attaches listeners to the views it assigns and
        // would hit null fields otherwise.
        setLayout();
        setKlik();

    }

    /**
     * Assigns every view field from the layout; the toolbar gets a back icon whose click is
     * handled in setKlik.
     */
    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        et_driver_type = findViewById(R.id.et_driver_type);
        ib_driver_type = findViewById(R.id.ib_driver_type);
        et_vehicle_color = findViewById(R.id.et_vehicle_color);
        ib_vehicle_color = findViewById(R.id.ib_vehicle_color);

        et_license_plat = findViewById(R.id.et_licese_plat);
        // AllCaps upper-cases plate characters as they are typed, so the value sent as
        // license_plat is already upper case.
        et_license_plat.setFilters(new InputFilter[]{
                new InputFilter.AllCaps()
        });
        et_vehicle_brand = findViewById(R.id.et_vehicle_brand);
        et_vehicle_type = findViewById(R.id.et_vehicle_type);

        tv_add_ktp = findViewById(R.id.tv_add_ktp);
        iv_ktp = findViewById(R.id.iv_ktp);
        tv_add_stnk = findViewById(R.id.tv_add_stnk);
        iv_stnk = findViewById(R.id.iv_stnk);

        tv_ketentuan_layanan = findViewById(R.id.tv_ketentuan_layanan);
        tv_kebijakan_privasi = findViewById(R.id.tv_kebijakan_privasi);

        btn_send = findViewById(R.id.btn_send);

    }

    /**
     * Attaches every click handler: the two policy links, back navigation, the two photo slots,
     * the two selection dialogs and the send button.
     */
    public void setKlik() {
        tv_ketentuan_layanan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegisterDetail.this,WebBrowser.class);
                // WebBrowser receives the page address under "url" and the toolbar text under
                // "title"; the address is the new domain plus a setting key path.
                intent.putExtra("url",new Website().getNewDomain()+"/setting/find_setting_baru/KETENTUAN_LAYANAN");
                intent.putExtra("title","Ketentuan Layanan");
                startActivity(intent);
            }
        });

        tv_kebijakan_privasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegisterDetail.this,WebBrowser.class);
                intent.putExtra("url",new Website().getNewDomain()+"/setting/find_setting_baru/KEBIJAKAN_PRIVASI");
                intent.putExtra("title","Kebijakan Privasi");
                startActivity(intent);
            }
        });

        // Back navigation only finishes this screen; nothing typed or picked here is kept.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Clearing slot 1 and setting lewatmana to 1 before the picker opens makes the crop result
        // land in iv_ktp. Resetting sudah blocks sending until a new crop arrives.
        tv_add_ktp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePath="";encodedString="";
                sudah =0;lewatmana =1;
                // Single mode returns at most one image; the result is recognised in
                // onActivityResult through ImagePicker.shouldHandle.
                ImagePicker.create(RegisterDetail.this) // Activity or Fragment
                        .single() // single mode
                        .imageDirectory("MoveAppDriver")
                        .start(); // start image picker activity with request code

            }
        });

        // Same sequence as the first slot, but routes the crop result to iv_stnk, imagePath2 and
        // encodedString2.
        tv_add_stnk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePath2="";encodedString2="";
                sudah =0;lewatmana =2;
                ImagePicker.create(RegisterDetail.this) // Activity or Fragment
                        .single() // single mode
                        .imageDirectory("MoveAppDriver")
                        .start(); // start image picker activity with request code
            }
        });

        // The arrow button and the text field open the same dialog, so either tap selects a driver
        // type.
        ib_driver_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDriverType();
            }
        });

        et_driver_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDriverType();
            }
        });

        ib_vehicle_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleColor();
            }
        });

        et_vehicle_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleColor();
            }
        });

        // Validation collects every failing rule into pesan, one line each, so the user sees all
        // problems in one dialog; ada marks that at least one rule failed.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pesan="";
                int ada=0;
                if(et_driver_type.getText().length()==0){
                    pesan+="" + "- Mohon untuk memilih jenis kendaraan\n";
                    ada=1;
                }

                if(et_license_plat.getText().length()==0){
                    pesan+= "- Mohon untuk mengisi plat nomor\n";
                    ada=1;
                }
                if(et_vehicle_brand.getText().length()==0){
                    pesan+= "- Mohon untuk mengisi merk kendaran\n";
                    ada=1;
                }

                if(et_vehicle_type.getText().length()==0){
                    pesan+= "- Mohon untuk mengisi type kendaraan\n";
                    ada=1;
                }

                if(et_vehicle_color.getText().length()==0){
                    pesan+= "- Mohon untuk memilih warna kendaraan\n";
                    ada=1;
                }

                // sudah becomes 1 after a crop finishes in either slot and is reset to 0 by either
                // add tap. Both photos are posted, so both must be cropped and encoded.
                if(sudah ==0 || encodedString == null || encodedString.isEmpty() || encodedString2 == null || encodedString2.isEmpty()){
                    pesan+= "- Mohon untuk upload foto sim\n";
                    ada=1;
                }

                // The error dialog shows the collected lines; its OK button hides it, and nothing
                // is sent.
                if(ada==1){
                    final Dialog alertd = new Dialog(RegisterDetail.this );
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan_error.setText(pesan);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                }else{
                    // Maps the displayed type to the numeric code, ignoring case. Picking "M-Car"
                    // gives tipeNa 2; text matching neither pair leaves the previous value,
                    // initially 1.
                    String tipe = et_driver_type.getText().toString();
                    if(tipe.equalsIgnoreCase("Motor") || tipe.equalsIgnoreCase("M-Ride")){
                        tipeNa =1;
                    }else if(tipe.equalsIgnoreCase("Mobil") || tipe.equalsIgnoreCase("M-Car")){
                        tipeNa =2;
                    }
                    // daftarNow reads the form fields and encodings only when Volley asks for the
                    // body, so it sends the values present at that moment.
                    daftarNow();
                }
            }
        });
    }

    /**
     * Shows the two driver types in a list dialog. The chosen item's text goes into
     * et_driver_type, which the send button later maps to tipeNa.
     */
    private void showDriverType() {
        List<MenuList> listMenu = new ArrayList<>();

        MenuList listItem;
        String name[] = {"M-Ride","M-Car"};
        for (int i = 0; i < name.length; i++) {
            listItem = new MenuList();
            // Ids are 1-based: M-Ride gets 1 and M-Car gets 2.
            listItem.setId(i+1);
            listItem.setTeks(name[i]);

            listMenu.add(listItem);
        }

        final Dialog dialogDriverType = new Dialog(this);
        dialogDriverType.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDriverType.setContentView(R.layout.dialog_sub_menu);

        ListView lv_sub_menu = dialogDriverType.findViewById(R.id.lv_sub_menu);

        SubMenuAdapter adapter=new SubMenuAdapter(this,listMenu);
        lv_sub_menu.setAdapter(adapter);
        lv_sub_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position indexes listMenu directly because the adapter was built from this same
                // list.
                MenuList driverType=listMenu.get(position);
                et_driver_type.setText(driverType.getTeks());
                driver_type_id=driverType.getId();

                // hide() closes the dialog; each call to this method builds a fresh dialog.
                dialogDriverType.hide();
            }

        });

        dialogDriverType.show();
    }

    /**
     * Shows the eight colour names in a list dialog and writes the chosen name into
     * et_vehicle_color, which is sent as vehicle_color.
     */
    private void showVehicleColor() {
        List<MenuList> listColor = new ArrayList<>();

        MenuList listItem;
        String name[] = {"Merah","Hitam","Biru","Putih","Kuning","Silver","Orange","Lainnya"};
        for (int i = 0; i < name.length; i++) {
            listItem = new MenuList();
            // Ids follow array order, so "Silver" at index 5 gets id 6 and "Lainnya" gets 8.
            listItem.setId(i+1);
            listItem.setTeks(name[i]);

            listColor.add(listItem);
        }

        final Dialog dialogVehicleColor = new Dialog(this);
        dialogVehicleColor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogVehicleColor.setContentView(R.layout.dialog_sub_menu);

        ListView lv_sub_menu = dialogVehicleColor.findViewById(R.id.lv_sub_menu);

        SubMenuAdapter adapter=new SubMenuAdapter(this,listColor);
        lv_sub_menu.setAdapter(adapter);
        lv_sub_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                MenuList color=listColor.get(position);
                et_vehicle_color.setText(color.getTeks());
                driver_type_id=color.getId();

                dialogVehicleColor.hide();
            }

        });

        dialogVehicleColor.show();
    }

    /**
     * Handles two kinds of result in one pass: uCrop output, routed by lewatmana to slot 1 or 2,
     * and image picker output, which starts a crop. A cancelled crop leaves the slot empty and
     * sudah at 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(lewatmana ==1) {
            if (resultCode == RESULT_OK) {
                if (requestCode == UCrop.REQUEST_CROP) {
                    // UCrop.getOutput gives the destination Uri that performCrop passed to uCrop.
                    final Uri resultUri = UCrop.getOutput(data);
                    iv_ktp.setImageURI(resultUri);

                    sudah = 1;
                    // The file name is the text after the last slash; a path ending in
                    // "/moveApp/IMG_1.jpg" gives "IMG_1.jpg".
                    imagePath = resultUri.getPath();
                    String temp[] = imagePath.split("/");
                    fileName = temp[temp.length - 1];
                    Log.d("test", fileName);
                    iv_ktp.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Encoding runs in the background, so encodedString stays "" for a short time
                    // and a quick tap on send fails validation.
                    encodeImagetoString();
                }
            }
        }else if(lewatmana ==2){
            if (resultCode == RESULT_OK) {
                if (requestCode == UCrop.REQUEST_CROP) {
                    final Uri resultUri = UCrop.getOutput(data);
                    iv_stnk.setImageURI(resultUri);

                    sudah = 1;
                    imagePath2 = resultUri.getPath();
                    String temp[] = imagePath2.split("/");
                    fileName2 = temp[temp.length - 1];
                    Log.d("test", fileName2);
                    iv_stnk.setScaleType(ImageView.ScaleType.FIT_XY);
                    encodeImagetoString2();
                }
            }
        }


        // For picker results, the first picked image's file path is handed to performCrop, which
        // starts uCrop and brings control back here with UCrop.REQUEST_CROP.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get the picked image
            Image image = ImagePicker.getFirstImageOrNull(data);
            String gambar_nih=image.getPath();
            if(gambar_nih!=null){
                performCrop(gambar_nih);
            }else{
                Toast.makeText(RegisterDetail.this, "Foto gagal disimpan, kami mohon maaf atas ketidaknyamanan ini.",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Copies the picked file into a moveApp folder on external storage and crops that copy in
     * place, so source and destination are the same file. The crop is locked to 16:9 and capped at
     * 1280 by 720 pixels.
     */
    private void performCrop(String picUri) {
        // Copying first means the crop output overwrites the copy, not the file the picker
        // returned.
        copyFileOrDirectory(picUri,Environment.getExternalStorageDirectory().getPath() + "/moveApp/");

        File f = new File(picUri);
        final Uri sourceUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/moveApp/", f.getName()));

        final Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/moveApp/", f.getName()));

        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(16, 9)
                .withMaxResultSize(1280, 720)
                .start(RegisterDetail.this);

    }

    /**
     * A directory is copied recursively into dstDir under its own name, and a plain file becomes
     * dstDir/name. Any exception is printed and swallowed, so performCrop goes on even when the
     * copy fails.
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {
        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());
            if (src.isDirectory()) {
                // File.list() returns null when the directory cannot be read; the resulting
                // exception ends up in the catch below.
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);
                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent directories and the target file, then copies the bytes channel to
     * channel. Both channels are closed in finally, even if the transfer throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Opening the FileOutputStream truncates the destination, and transferFrom copies from
            // position 0 up to source.size() bytes into it.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Decodes imagePath at reduced size, recompresses it as JPEG at quality 100 and stores the
     * Base64 text in encodedString. The field is written from the background thread and read later
     * on the main thread by the send check and getParams.
     */
    public void encodeImagetoString() {
        Log.d("test", "imagepath=" + imagePath);
        Log.d("test", "filename=" + fileName);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = null;
                options = new BitmapFactory.Options();
                // Android rounds inSampleSize down to a power of two, so 3 acts as 2: a 1280x720
                // crop decodes to about 640x360.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imagePath,
                        options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] imageBytes = stream.toByteArray();

                // Base64.DEFAULT inserts a line break every 76 characters, and those breaks are
                // part of the posted value.
                encodedString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                Log.d("MASUK", "doInBackground: "+encodedString);
                return "";
            }

        }.execute(null, null, null);
    }

    /**
     * Same steps as encodeImagetoString, applied to slot 2: reads imagePath2 and writes bitmap2
     * and encodedString2.
     */
    public void encodeImagetoString2() {
        Log.d("test", "imagepath=" + imagePath2);
        Log.d("test", "filename=" + fileName2);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = null;
                options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                bitmap2 = BitmapFactory.decodeFile(imagePath2,
                        options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] imageBytes = stream.toByteArray();

                encodedString2 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                Log.d("MASUK", "doInBackground: "+encodedString2);
                return "";
            }

        }.execute(null, null, null);
    }

    /**
     * Shows the progress dialog and queues a form POST to the RegisterDriver endpoint. The reply
     * is expected to be JSON with a "prilude" object carrying status and message.
     */
    void daftarNow() {

        prgDialog.setMessage("Mengirim Data");
        prgDialog.setCancelable(false);
        prgDialog.show();

        Website website = new Website();
        // The hash from Website goes in the query string, while every form field goes in the body.
        String url = website.getNewDomain() + "/user/RegisterDriver?hash=" + website.getHash();
        Log.d("test", url);

        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);
                prgDialog.dismiss();
                try {
                    // A missing "prilude", "status" or "message" key throws JSONException, which
                    // the catch below turns into a generic failure toast.
                    JSONObject jsonObject=new JSONObject(response);
                    JSONObject jsonData=jsonObject.getJSONObject("prilude");

                    String status = jsonData.getString("status");
                    String message = jsonData.getString("message");

                    // On "success", in any letter case, a dialog leads to LoginActivity, and
                    // finish() removes this screen from the back stack.
                    if(status.equalsIgnoreCase("success")){
                        final Dialog alertd = new Dialog(RegisterDetail.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_success);

                        TextView tv_pesan = alertd.findViewById(R.id.tv_pesan);
                        Button btn_login = alertd.findViewById(R.id.btn_login);

                        btn_login.setText("Okey");
                        tv_pesan.setText("Data Anda berhasil disimpan. Untuk selanjutnya, mohon segera mendatangi kantor Move App guna aktifasi akun driver Anda. ");

                        btn_login.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertd.hide();
                                Intent intent=new Intent(RegisterDetail.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                        alertd.show();
                    }else{
                        // Any other status shows the server's message unchanged.
                        Toast.makeText(RegisterDetail.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    prgDialog.dismiss();
                    Toast.makeText(RegisterDetail.this, "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs after Volley's retries are used up or on an HTTP error status, and always
                // clears the progress dialog first.
                prgDialog.dismiss();
                Toast.makeText(RegisterDetail.this, "Gagal terhubung ke server", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("image", encodedString);
                params.put("image2", encodedString2);
                params.put("filename", fileName);
                params.put("filename2", fileName2);
                params.put("full_name", fullname);
                params.put("email", email_address);
                params.put("phone", "" + phone);
                params.put("gender", "" + gender);
                params.put("password", password);
                params.put("driver_type",""+tipeNa);
                params.put("license_plat", et_license_plat.getText().toString());
                params.put("vehicle_brand", et_vehicle_brand.getText().toString());
                params.put("vehicle_type", et_vehicle_type.getText().toString());
                params.put("vehicle_color", et_vehicle_color.getText().toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Declares the form encoding that Volley uses for the values from getParams.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);
    }

    /**
     * Posts the params field to the older domain's register script. A body of exactly "1", in any
     * case, counts as success; any other body text is shown in the error dialog.
     */
    public void makeHTTPCall() {// Make RESTful webservice call using AsyncHttpClient object

        prgDialog.setMessage("Mengirim data ke server");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(new Website().getDomain() + "/klik_driver_register.php",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        String balikin="";
                        try {
                            // If UTF-8 decoding throws, balikin stays "" and the error dialog
                            // shows empty text.
                            balikin=new String(response,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if(balikin.equalsIgnoreCase("1")){
                            final Dialog alertd = new Dialog(RegisterDetail.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_success);

                            TextView tv_pesan = alertd.findViewById(R.id.tv_pesan);
                            Button btn_login = alertd.findViewById(R.id.btn_login);

                            btn_login.setText("Okey");
                            tv_pesan.setText("Data Anda berhasil disimpan. Untuk selanjutnya, mohon segera mendatangi kantor Move App guna aktifasi akun driver Anda. ");

                            btn_login.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                    Intent intent=new Intent(RegisterDetail.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            alertd.show();
                        }
                        else{
                            final Dialog alertd = new Dialog(RegisterDetail.this );
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);

                            TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                            Button btn_ok = alertd.findViewById(R.id.btn_ok);

                            tv_pesan_error.setText(balikin);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        // Picks the toast by status code: 404 and 500 get their own text, and
                        // every other code is appended to a general message.
                        if (statusCode == 404) {
                            Toast.makeText(
                                    RegisterDetail.this.getApplicationContext(),
                                    "Requested resource not found",
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(
                                    RegisterDetail.this.getApplicationContext(),
                                    "Something went wrong at server end",
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code other than 404, 500
                        else {
                            Toast.makeText(
                                    RegisterDetail.this.getApplicationContext(),
                                    "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
                                            + statusCode, Toast.LENGTH_LONG).show();
                        }
                    }

                });
    }

    /**
     * Dismissing here stops the progress dialog from outliving the activity when it closes during
     * a request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (prgDialog != null) {
            prgDialog.dismiss();
        }
    }

}
