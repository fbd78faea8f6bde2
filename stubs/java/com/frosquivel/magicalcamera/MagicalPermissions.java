// Stand-in for MagicalCamera (com.frosquivel.magicalcamera): holds the permissions the camera helper
// works with, for the activity that owns it. The app only constructs it.
package com.frosquivel.magicalcamera;

import android.app.Activity;

public class MagicalPermissions {

    private final Activity activity;
    private final String[] permissions;

    public MagicalPermissions(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions == null ? new String[0] : permissions.clone();
    }
}
