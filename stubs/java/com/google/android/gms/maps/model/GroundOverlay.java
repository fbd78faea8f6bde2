// Stand-in for Google Maps (com.google.android.gms.maps.model): an image laid on a GoogleMap.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final LatLng position;
    private final BitmapDescriptor image;
    private final float transparency;
    private float width;

    /** Made by GoogleMap.addGroundOverlay. */
    public GroundOverlay(GroundOverlayOptions options) {
        if (options.image == null || options.location == null) {
            throw new IllegalArgumentException("a ground overlay needs an image and a position");
        }
        this.position = options.location;
        this.image = options.image;
        this.transparency = options.transparency;
        this.width = options.width;
    }

    /** The width in metres; the height follows the image's aspect ratio. */
    public void setDimensions(float width) {
        this.width = width;
    }
}
