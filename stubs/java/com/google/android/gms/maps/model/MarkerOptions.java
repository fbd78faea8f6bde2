// Stand-in for Google Maps (com.google.android.gms.maps.model): the settings of a marker to add.
package com.google.android.gms.maps.model;

/**
 * Only five settings exist here; Maps' MarkerOptions also has anchor, alpha, visibility and more.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    float rotation;
    BitmapDescriptor icon;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
