// Stand-in for Google Maps (com.google.android.gms.maps.model): the image of a marker or overlay,
// kept as what it was made from (a drawable resource, or the default marker in a hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
