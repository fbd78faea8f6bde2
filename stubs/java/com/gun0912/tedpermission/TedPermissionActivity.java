// Stand-in for TedPermission 1.x (com.gun0912.tedpermission): the small screen that asks the user
// for the missing permissions and reports the answer to the waiting PermissionListener. It must be
// declared in the app's AndroidManifest.xml.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    private static final int REQUEST_PERMISSIONS = 10;

    /** The listener of the check that started this screen (handed over by TedPermission). */
    static PermissionListener listener;

    private String[] permissions;
    private String deniedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        deniedMessage = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
        if (permissions == null) {
            permissions = new String[0];
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, asked, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An interrupted request comes back with no results: whatever was asked stays denied.
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        if (asked.length == 0) {
            for (String permission : permissions) {
                denied.add(permission);
            }
        }
        PermissionListener target = listener;
        listener = null;
        finish();
        if (denied.isEmpty()) {
            if (target != null) {
                target.onPermissionGranted();
            }
        } else {
            if (!TextUtils.isEmpty(deniedMessage)) {
                Toast.makeText(this, deniedMessage, Toast.LENGTH_LONG).show();
            }
            if (target != null) {
                target.onPermissionDenied(denied);
            }
        }
    }
}
