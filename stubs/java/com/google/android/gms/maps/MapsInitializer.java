// Stand-in for Google Maps (com.google.android.gms.maps): readies the maps classes for use. There is
// no renderer to load here, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        return ConnectionResult.SUCCESS;
    }
}
