// Stand-in for Google Maps (com.google.android.gms.maps): a move of the camera, made by
// CameraUpdateFactory and handed to GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
