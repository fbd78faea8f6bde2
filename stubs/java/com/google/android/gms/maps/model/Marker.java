// Stand-in for Google Maps (com.google.android.gms.maps.model): a marker on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> owner;
    private LatLng position;
    private String title;
    private float rotation;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private final BitmapDescriptor icon;
    private final boolean flat;

    /** Made by GoogleMap.addMarker; owner is the map's list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        if (options.position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.rotation = options.rotation;
        this.icon = options.icon;
        this.flat = options.flat;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** The point of the image placed at the position, in fractions of its width and height. */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /** Takes the marker off its map. */
    public void remove() {
        owner.remove(this);
    }
}
