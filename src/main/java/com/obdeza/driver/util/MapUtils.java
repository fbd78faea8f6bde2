/*
 * One static helper that turns two LatLng points into a compass bearing.
 */
package com.obdeza.driver.util;

import com.google.android.gms.maps.model.LatLng;

public class MapUtils {

    /** The compass bearing from start to end, in degrees 0-360 (0 north, 90 east). */
    public static float getBearing(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 yields -180 to 180. Adding 360 and taking % 360 folds the result into 0 to 360, so
        // due west gives -90 and then 270.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
