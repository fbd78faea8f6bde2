// Stand-in for Google Maps (com.google.android.gms.maps.model): makes the images of markers and
// overlays.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_YELLOW = 60.0f;
    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, Float.NaN);
    }

    /** The default marker in the given hue, in [0, 360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0.0f && hue < 360.0f)) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(0, hue);
    }
}
