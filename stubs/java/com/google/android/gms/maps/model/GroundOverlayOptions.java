// Stand-in for Google Maps (com.google.android.gms.maps.model): the settings of a ground overlay
// (an image laid on the map at a point, with a width in metres) to add.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    LatLng location;
    float width;
    float transparency;
    BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng location, float width) {
        if (location == null) {
            throw new IllegalArgumentException("a ground overlay needs a position");
        }
        if (width < 0) {
            throw new IllegalArgumentException("a ground overlay width is at least 0");
        }
        this.location = location;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        if (transparency < 0 || transparency > 1) {
            throw new IllegalArgumentException("transparency is between 0 and 1");
        }
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        if (image == null) {
            throw new NullPointerException("a ground overlay needs an image");
        }
        this.image = image;
        return this;
    }
}
