/*
 * Gives the app one lazily created Volley queue, shared by every caller of getInstance.
 */
package com.obdeza.driver.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Satu RequestQueue untuk seluruh aplikasi.
 */
public class SingletonVolley {
    private static SingletonVolley instance;
    private final RequestQueue requestQueue;

    private SingletonVolley(Context context) {
        // The application context is used so the queue doesn't hold the activity that first asked
        // for it. Contexts passed by later callers are ignored.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingletonVolley getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonVolley(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
