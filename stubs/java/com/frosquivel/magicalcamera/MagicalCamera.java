// Stand-in for MagicalCamera (com.frosquivel.magicalcamera): the photo helper of an activity, made
// with the resize percentage for its photos and its permissions. The app only constructs it.
package com.frosquivel.magicalcamera;

import android.app.Activity;

public class MagicalCamera {

    private final Activity activity;
    private final int resizePhotoPixelsPercentage;
    private final MagicalPermissions permissions;

    public MagicalCamera(Activity activity, int resizePhotoPixelsPercentage, MagicalPermissions permissions) {
        this.activity = activity;
        this.resizePhotoPixelsPercentage = resizePhotoPixelsPercentage;
        this.permissions = permissions;
    }
}
