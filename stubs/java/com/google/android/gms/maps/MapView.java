// Stand-in for Google Maps (com.google.android.gms.maps): the map view. It renders nothing (the
// renderer is Google Play services, absent here); getMapAsync hands over its GoogleMap, which keeps
// its markers. The host forwards its lifecycle to it as to the real one.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    /** Nothing to start: there is no renderer. */
    public void onResume() {
    }

    /** Nothing to stop: there is no renderer. */
    public void onPause() {
    }

    /** After this, maps asked for are no longer handed over. */
    public void onDestroy() {
        destroyed = true;
    }

    /** Nothing to free: there is no renderer. */
    public void onLowMemory() {
    }

    /** Hands the map over on the main thread, after the caller has returned. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(getMap());
                }
            }
        });
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(getContext());
        }
        return map;
    }
}
