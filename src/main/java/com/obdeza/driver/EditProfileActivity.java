/*
 * Profile editing screen: it fetches the current user's details from the server, fills the form
 * with them, and posts the edited name, phone and gender back. onCreate reads the local user and
 * calls getUserData; only when that response parses do setLayout and then setKlik run, because
 * setKlik attaches listeners to views that setLayout looks up. Changing the photo is a chain of
 * steps: the picker result goes to performCrop, the crop result comes back to onActivityResult,
 * and then uploadImage, encodeImagetoString and updateProfileImg run in that order. The fetched
 * fields (name, phone, gender, profile_pic, user_type) and the upload fields (imgPath, fileName,
 * encodedString) are shared across these callbacks.
 */
package com.obdeza.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.frosquivel.magicalcamera.MagicalPermissions;
import com.loopj.android.http.RequestParams;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.RandomHash;
import com.obdeza.driver.util.ScreenSize;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields start null and are only assigned by the server callbacks, so code that reads them
 * has to run after getUserData's response has been handled.
 */
public class EditProfileActivity extends Activity {
    //General
    private Toolbar toolbar;
    private ScreenSize SS;
    /**
     * Progress dialog for the save request; saveUserData replaces it with a new one each time, and
     * onDestroy dismisses whichever one is current.
     */
    private ProgressDialog loading;
    /**
     * Spinner shown while the profile is fetched and while a photo is encoded and uploaded; each
     * request's success and error callbacks hide it again.
     */
    private AVLoadingIndicatorView pb_loading;
    /**
     * Supplies the value sent as the hash query parameter of the profile fetch URL.
     */
    private RandomHash randomHash;
    //Layout
    private Button btn_simpan;
    /**
     * Local user record from DBUser; its user id is sent with the fetch, save and photo upload
     * requests, so it must be loaded before getUserData runs.
     */
    private User user;
    private EditText
            et_fullname,
            etPhone,
            etGender;
    private TextView tvPilih;
    private LinearLayout llPilGender;
    private ImageButton
            ib_photo_profile;
    private ImageView
            iv_profile,
            iv_no_profile,
            ivShowGender;
    /**
     * gender starts as the server value and is then overwritten by the gender dialog, and it is
     * the value saveUserData sends; genderGet keeps the server value and is used only to pick the
     * initial label.
     */
    private String
            name,
            bio,
            situs,
            lokasi,
            phone,
            gender,
            genderGet,
            profile_pic;
    /**
     * A value of 3 blocks photo changes in setKlik; any other value allows picking a new photo.
     */
    private int
            user_type;
    //Picture
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;
    private Bitmap selectedBitmap;
    private Bitmap bitmap;
    /**
     * Base64 text of the compressed photo, written on the background thread in encodeImagetoString
     * and read later by updateProfileImg's getParams.
     */
    private String encodedString;
    /**
     * imgPath is the file path of the cropped image, and fileName is the last path segment of it,
     * which is sent as the filename form field.
     */
    private String imgPath, fileName;
    private String originImgPath;
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    /**
     * Collects filename, image and user_id as the upload progresses; the Volley upload builds its
     * own map from the same fields rather than sending this object.
     */
    private RequestParams params = new RequestParams();
    //Image preferences
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 50;
    //Picture to update
    MagicalCamera magicalCamera;
    private MagicalPermissions magicalPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        loading = new ProgressDialog(this);
        SS = new ScreenSize(this);
        //Image upload
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        magicalPermissions = new MagicalPermissions(this, permissions);
        // Camera helper configured with the 50 percent resize value and the permission set
        // requested above.
        magicalCamera = new MagicalCamera(this, RESIZE_PHOTO_PIXELS_PERCENTAGE, magicalPermissions);

        // The user must be read before getUserData, because the fetch URL embeds user.getUserId().
        user = new DBUser(this).findUser();
        pb_loading = findViewById(R.id.pb_loading);
        // View lookups and click wiring are deferred to the getUserData response, so at this point
        // the form has no data and no listeners.
        randomHash = new RandomHash();

        //List user data
        getUserData();

    }
    /**
     * Must run after getUserData has assigned the fields, because it copies name, phone, genderGet
     * and profile_pic straight into the views.
     */
    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        tvPilih = findViewById(R.id.tvPilih);
        tvPilih.setVisibility(View.GONE);

        iv_profile = findViewById(R.id.iv_profile);

        et_fullname = findViewById(R.id.et_fullname);
        et_fullname.setText(name);

        etPhone = findViewById(R.id.etPhone);
        etPhone.setText(phone);


        etGender = this.findViewById(R.id.etGender);
        // A server gender of "L" (case ignored) shows the label "Pria"; any other value, including
        // an empty string, shows "Wanita".
        if(genderGet.equalsIgnoreCase("L")){
            etGender.setText("Pria");
        } else {
            etGender.setText("Wanita");
        }
        llPilGender = this.findViewById(R.id.llPilGender);
        etGender = this.findViewById(R.id.etGender);
        ivShowGender = this.findViewById(R.id.ivShowGender);

        ib_photo_profile = findViewById(R.id.ib_photo_profile);

        Website website= new Website();
        String domain= website.getDomain();
        // The photo URL is the domain, then "/img/", then the stored file name; for example,
        // profile_pic "a.jpg" gives domain + "/img/a.jpg".
        String img_profile= domain+"/img/"+profile_pic;

        // An empty profile_pic skips loading, so the button keeps whatever image its layout
        // defines.
        if(profile_pic.length()!=0){
            Log.d("test",profile_pic);
            // Glide loads the photo off the main thread, center-crops it to the button, and with
            // DiskCacheStrategy.ALL keeps both the downloaded and the transformed image on disk.
            Glide.with(EditProfileActivity.this)
                    .load(img_profile)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(ib_photo_profile);
        }


        btn_simpan = findViewById(R.id.btn_simpan);
    }
    /**
     * Attaches every click handler; it depends on setLayout having already assigned toolbar,
     * btn_simpan, iv_profile, ib_photo_profile, tvPilih, llPilGender, etGender and ivShowGender.
     */
    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the screen without saving, and no result code is set.
                finish();
            }
        });
        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserData();
            }
        });

        // Both photo views get the same handler: for any user_type except 3 a tap opens a
        // single-image picker that also offers the camera, and its result arrives in
        // onActivityResult through ImagePicker.shouldHandle.
        if (user_type!=3){
            tvPilih.setVisibility(View.VISIBLE);
            iv_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //Take picture with the library

                    ImagePicker.create(EditProfileActivity.this) // Activity or Fragment
                            .single()
                            .showCamera(true) // show camera or not
                            .start();
                }
            });
            ib_photo_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    //Take picture with the library

                    ImagePicker.create(EditProfileActivity.this) // Activity or Fragment
                            .single()
                            .showCamera(true) // show camera or not
                            .start();

                }
            });
        } else {
            // For user_type 3 the hint stays hidden, and tapping either photo view only shows the
            // message instead of opening the picker.
            tvPilih.setVisibility(View.GONE);
            iv_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showAlert("Driver tidak bisa mengubah foto");
                }
            });
            ib_photo_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showAlert("Driver tidak bisa mengubah foto");
                }
            });
        }

        // The row, the text field and the arrow icon each open the same bottom gender sheet, so a
        // change to the dialog has to be made in all three handlers.
        llPilGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is closed first so that it does not cover the sheet shown at
                // the bottom.
                closeKeyboard();

                final DialogPlus dialog = DialogPlus.newDialog(EditProfileActivity.this)
                        .setHeader(R.layout.header_pil_gender)
                        .setExpanded(true)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentHolder(new ViewHolder(R.layout.dialog_pil_gender))
                        .setGravity(Gravity.BOTTOM)
                        .setCancelable(true)
                        .create();

                ImageView man = (ImageView) dialog.findViewById(R.id.ivMan);
                ImageView woman = (ImageView) dialog.findViewById(R.id.ivWoman);
                TextView tvMan = (TextView) dialog.findViewById(R.id.tvMan);
                TextView tvWoman = (TextView) dialog.findViewById(R.id.tvWoman);
                // Choosing an option stores the code sent by saveUserData ("P" or "L") and shows
                // the matching label; cancelling the sheet leaves gender unchanged.
                woman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "P";
                        etGender.setText("Wanita");
                    }
                });
                man.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "L";
                        etGender.setText("Pria");
                    }
                });

                dialog.show();
            }
        });
        etGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();

                final DialogPlus dialog = DialogPlus.newDialog(EditProfileActivity.this)
                        .setHeader(R.layout.header_pil_gender)
                        .setExpanded(true)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentHolder(new ViewHolder(R.layout.dialog_pil_gender))
                        .setGravity(Gravity.BOTTOM)
                        .setCancelable(true)
                        .create();

                ImageView man = (ImageView) dialog.findViewById(R.id.ivMan);
                ImageView woman = (ImageView) dialog.findViewById(R.id.ivWoman);
                TextView tvMan = (TextView) dialog.findViewById(R.id.tvMan);
                TextView tvWoman = (TextView) dialog.findViewById(R.id.tvWoman);
                woman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "P";
                        etGender.setText("Wanita");
                    }
                });
                man.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "L";
                        etGender.setText("Pria");
                    }
                });

                dialog.show();
            }
        });
        ivShowGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();

                final DialogPlus dialog = DialogPlus.newDialog(EditProfileActivity.this)
                        .setHeader(R.layout.header_pil_gender)
                        .setExpanded(true)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentHolder(new ViewHolder(R.layout.dialog_pil_gender))
                        .setGravity(Gravity.BOTTOM)
                        .setCancelable(true)
                        .create();

                ImageView man = (ImageView) dialog.findViewById(R.id.ivMan);
                ImageView woman = (ImageView) dialog.findViewById(R.id.ivWoman);
                TextView tvMan = (TextView) dialog.findViewById(R.id.tvMan);
                TextView tvWoman = (TextView) dialog.findViewById(R.id.tvWoman);
                woman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "P";
                        etGender.setText("Wanita");
                    }
                });
                man.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        gender = "L";
                        etGender.setText("Pria");
                    }
                });

                dialog.show();
            }
        });
    }
    /**
     * Does nothing when no view has focus, because the keyboard is hidden through the focused
     * view's window token.
     */
    private void closeKeyboard() {
        // this will close the keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Fetches the profile as a JSON array and, on success, builds and wires the form; on any
     * failure the form is left unfilled and without click handlers.
     */
    public void getUserData() {
        pb_loading.setVisibility(View.VISIBLE);
        Website website= new Website();
        String domain= website.getDomain();
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The session token is read from the "Settings" preferences under "tkn"; if it is missing,
        // an empty c parameter is sent.
        String tkn = sp.getString("tkn", "");
        // The query string carries user_id, the token as c, and a new hash value for each call.
        String url= domain+"/klik_user_data_detail.php?user_id="+user.getUserId()+"&c="+tkn+"&hash="+randomHash.getRandomHash();
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The spinner is hidden before parsing, so it also disappears when parsing then
                // fails.
                pb_loading.setVisibility(View.GONE);
                try {

                    // Parsing json array response
                    // loop through each json object
                    for (int i = 0; i < response.length(); i++) {

                        // Each object overwrites the same fields, so if the array holds several
                        // objects the last one wins; for an array of two, the second one's values
                        // end up in the form.
                        JSONObject obj = response.getJSONObject(i);

                        name = obj.getString("full_name");
                        phone = obj.getString("phone");
                        genderGet = obj.getString("gender");
                        gender = obj.getString("gender");
                        profile_pic= obj.getString("profile_pic");
                        user_type = obj.getInt("user_type");
                    }
                    // setLayout has to come before setKlik; reversing them would make setKlik use
                    // views that have not been looked up yet.
                    setLayout();
                    setKlik();
                } catch (JSONException e) {
                    // A missing key or a wrong type in any object lands here, after which neither
                    // setLayout nor setKlik runs.
                    e.printStackTrace();

                    final Dialog alertd= new Dialog(EditProfileActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    final TextView dialog_pesan = alertd.findViewById(R.id.tv_pesan_error);
                    final Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    dialog_pesan.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports timeouts, connection failures and HTTP error statuses here, and
                // all of them get the same connection message.
                pb_loading.setVisibility(View.GONE);

                final Dialog alertd= new Dialog(EditProfileActivity.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);
                final TextView dialog_pesan = alertd.findViewById(R.id.tv_pesan_error);
                final Button btn_ok = alertd.findViewById(R.id.btn_ok);

                dialog_pesan.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertd.hide();
                    }
                });
                alertd.show();

            }
        });

        // Adding request to request queue
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(req);
    }
    //Show explorer
    private void showFileChooser() {
        // Opens the Gallery activity with GALLERY_ACTIVITY_CODE as its request code.
        Intent i = new Intent(getApplicationContext(), Gallery.class);
        // pass the constant to compare it
        // with the returned requestCode
        startActivityForResult(i, GALLERY_ACTIVITY_CODE);
    }
    /**
     * Posts the edited name, phone and gender; the form values are read when Volley builds the
     * request body, not when this method is called.
     */
    public void saveUserData() {
        // Tampilkan progress dialog untuk mencegah user dari aktifitas lain selagi data disimpan
        loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.show();
        // Making the dialog non-cancelable stops the user from dismissing it while the request is
        // still running.
        loading.setCancelable(false);

        Website website= new Website();
        String domain= website.getDomain();
        String url = domain+"/klik_user_update.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.hide();

                        boolean error = false;
                        String errorMsg = "";

                        // Only a body of exactly "0" (case ignored) counts as a failure; "1" and
                        // any other body, including an empty one, fall through to the success
                        // dialog.
                        if(response.equalsIgnoreCase("0")) {
                            errorMsg = "Gagal melakukan perubahan data," +
                                    "silakan coba lagi.";
                            error = true;
                        } else if(response.equalsIgnoreCase("1")) {

                        }

                        if(error){
                            showAlert(errorMsg);
                        } else {
                            final Dialog alertd = new Dialog(EditProfileActivity.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_success);
                            final TextView dialog_pesan = alertd.findViewById(R.id.tv_pesan);
                            final Button btn_ok = alertd.findViewById(R.id.btn_login);
                            dialog_pesan.setText("Perubahan Telah Berhasil Dilakukan.");
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closing the success dialog reports RESULT_OK to whichever
                                    // activity started this screen, then finishes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            alertd.show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the screen stays open, so the user can tap save again.
                loading.hide();
                showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet.");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                // user_id comes from the local record, not from the server response; gender is the
                // code last set by the dialog, or the server value if the user did not change it.
                params.put("user_id",""+user.getUserId());
                params.put("fullname",et_fullname.getText().toString());
                params.put("phone",etPhone.getText().toString());
                params.put("gender",gender);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String,String>();
                // The Content-Type header is set to form encoding to match the key-value body that
                // getParams produces.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };

        // Timeout of 20000 ms with one retry and a backoff multiplier of 1.0: Volley raises the
        // timeout by timeout times multiplier, so the retry waits 20000 + 20000 × 1.0 = 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }
    /**
     * Shows a message in the shared error layout, with an OK button that dismisses it.
     */
    public void showAlert(String pesan){
        final Dialog alertd= new Dialog(EditProfileActivity.this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_error);
        final TextView dialog_pesan = alertd.findViewById(R.id.tv_pesan_error);

        dialog_pesan.setText(pesan);
        alertd.findViewById(R.id.btn_ok).setOnClickListener(v -> alertd.dismiss());
        alertd.show();
    }
    //ONACTIVITYRESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop result: the cropped file is shown right away, greyed out, and uploaded; the colour
        // returns only when the server confirms with "1".
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP){
            final Uri resultUri = UCrop.getOutput(data);


            ib_photo_profile.setImageURI(resultUri);

            // Width and height are both set to the same getWidth value, which keeps the square
            // crop square on screen.
            ScreenSize SS= new ScreenSize(EditProfileActivity.this);
            ib_photo_profile.getLayoutParams().width = SS.getWidth();
            ib_photo_profile.getLayoutParams().height = SS.getWidth();


            // UCrop output is a file Uri, so getPath gives the path on disk that
            // encodeImagetoString later decodes.
            imgPath = resultUri.getPath();

            //Extract file name from file path
            String[] segments = imgPath.split("/");
            // The file name is the last segment after splitting on "/"; for example,
            // "/x/crop/photo.jpg" gives "photo.jpg".
            String imageName = segments[segments.length-1];
            fileName = imageName;
            params.put("filename", fileName);
            ib_photo_profile.setScaleType(ImageView.ScaleType.FIT_XY);
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 turns the photo greyscale, which is how a pending upload is shown;
            // updateProfileImg sets it back to 1 on success.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ib_photo_profile.setColorFilter(filter);
            uploadImage();
        }

        // Picker result: this branch is checked separately from the crop branch, so a crop result
        // that ImagePicker does not claim skips it.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get a single picked image
            Image image = ImagePicker.getFirstImageOrNull(data);
            String path = image.getPath();     // Image absolute path
            if (path != null) {
                // The picked file is not uploaded directly; it goes through the cropper first, and
                // the cropped copy is what comes back to the branch above.
                performCrop(path);
            } else {
                Toast.makeText(EditProfileActivity.this, "Foto gagal disimpan, kami mohon maaf atas ketidaknyamanan ini.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //UCROP
    private void performCrop(String path){

        Uri sourceUri = Uri.fromFile(new File(path));
        // the crop is written to a copy in the app's cache, so the picked photo stays as it was
        File cropDir = new File(getCacheDir(), "crop");
        // mkdirs makes the cache subfolder if it is missing and leaves an existing one as it is.
        cropDir.mkdirs();
        // The destination keeps the picked file's name, so cropping the same photo again
        // overwrites the earlier crop in the cache.
        Uri destUri = Uri.fromFile(new File(cropDir, new File(path).getName()));


        UCrop uCrop = UCrop.of(sourceUri, destUri);
        // A 1:1 ratio with a 700×700 cap means the upload is a square of at most 700 pixels per
        // side.
        uCrop = uCrop.withAspectRatio(1, 1);
        uCrop = uCrop.withMaxResultSize(700,700);
        // The cropper reports back with UCrop.REQUEST_CROP, which is the first branch in
        // onActivityResult.
        uCrop.start(EditProfileActivity.this);

    }

    //Upload image func
    public void uploadImage() {
        //Existing
        String imgURI = imgPath;

        //Check and determine image is already selected or not
        boolean imageisSelected = true;
        // If no cropped path has been recorded yet, a toast is shown and nothing is uploaded.
        if (imgURI == null || imgURI.isEmpty()) {
            imageisSelected = false;
        }

        if (imageisSelected) {
            //Start upload image animation
            pb_loading.setVisibility(View.VISIBLE);
            encodeImagetoString();
        } else {
            //Notify user to select pic first
            Toast.makeText(getApplicationContext(), "Anda harus memilih gambar dari Gallery sebelum mengunggahnya!", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Decoding and Base64 work run on a background thread; the upload is started only from
     * onPostExecute, so it always finds encodedString filled in.
     */
    public void encodeImagetoString() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder subsamples by a power of two and rounds other values down, so 3 acts
                // as 2 here: a 700×700 crop decodes at about 350×350.
                options.inSampleSize = 3;

                bitmap = BitmapFactory.decodeFile(imgPath, options);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is compressed to JPEG at quality 50 before encoding, which keeps the
                // posted form body small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

                byte[] byte_arr = stream.toByteArray();
                // Base64.DEFAULT inserts line breaks in its output; the text is then form-encoded
                // by Volley together with the other fields.
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                // The return value is not used; results are passed on through the bitmap and
                // encodedString fields.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {

                // onPostExecute runs on the main thread, so it can read the fields written in
                // doInBackground and start the network request.
                pb_loading.setVisibility(View.VISIBLE);
                Log.d("user_id", "" +  user.getUserId());
                params.put("image", encodedString);
                params.put("user_id", "" + user.getUserId());
                triggerImageUpload();
            }

        }.execute(null, null, null);
    }
    /**
     * Starts the upload by calling updateProfileImg.
     */
    public void triggerImageUpload() {
        updateProfileImg();
    }
    /**
     * Posts the encoded photo, the user id and the file name; a reply of exactly "1" (case
     * ignored) restores the photo's colour, and any other reply is shown as an error.
     */
    public void updateProfileImg(){
        pb_loading.setVisibility(View.VISIBLE);

        Website website= new Website();
        String domain= website.getDomain();
        String url = domain+"/klik_user_update_profilepic.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pb_loading.setVisibility(View.GONE);

                        // On success only the grey filter is removed; the image shown is already
                        // the local crop, so nothing is reloaded from the server.
                        if (response.equalsIgnoreCase("1")) {

                            ColorMatrix matrix = new ColorMatrix();
                            matrix.setSaturation(1);

                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            ib_photo_profile.setColorFilter(filter);

                        } else {
                            final Dialog alertd = new Dialog(EditProfileActivity.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);
                            final TextView dialog_pesan = alertd.findViewById(R.id.tv_pesan_error);
                            final Button btn_ok = alertd.findViewById(R.id.btn_ok);

                            // The raw server reply becomes the error text, and the photo stays
                            // greyed out.
                            dialog_pesan.setText(response);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb_loading.setVisibility(View.GONE);
                showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // These values are read when Volley builds the request, so they reflect the latest
                // finished encoding.
                Map<String,String> params = new HashMap<String,String>();
                params.put("image", encodedString);
                params.put("user_id", "" +  user.getUserId());
                params.put("filename", fileName);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };

        // Same policy as the save request: a 20000 ms first attempt, then one retry at 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }
    /**
     * Saves the bitmap into the shared MediaStore images collection with the title "Title" and
     * returns the content Uri string that the insert gives back, parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Resolves a content Uri to a file path by reading the DATA column of the first row the query
     * returns.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing the progress dialog here stops its window from outliving the activity when
        // the screen closes during a save.
        if (loading != null) {
            loading.dismiss();
        }
    }
}
