/*
 * Holds the single Application object in a static field set in onCreate, starts Fresco there, and
 * builds Volley request queues for screens. A boolean resource chooses the kind of queue. It is
 * either a plain Volley queue, or one whose connections each take their TLS socket factory and
 * hostname verifier from a ClientSSLSocketFactory built for the calling context.
 */
package com.obdeza.driver;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        Fresco.initialize(this);
    }

    // Mode development memakai http biasa, mode production memakai ClientSSLSocketFactory
    public boolean getIsDevelopmentMode() {
        return getResources().getBoolean(R.bool.is_development_mode);
    }

    // Antrian Volley untuk layar yang baru: http biasa saat development, ClientSSLSocketFactory saat production
    public RequestQueue newRequestQueue(final Context context) {
        // The flag is read from resources on each call, so each new queue follows the build's
        // current setting.
        if (getIsDevelopmentMode()) {
            return Volley.newRequestQueue(context);
        }
        return Volley.newRequestQueue(context, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // Each connection gets a fresh ClientSSLSocketFactory. If building it throws, the
                // error is printed and the connection is returned with whatever settings HurlStack
                // gave it.
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory factory = new ClientSSLSocketFactory(context);
                    connection.setSSLSocketFactory(factory.getSSLSocketFactory());
                    connection.setHostnameVerifier(factory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return connection;
            }
        });
    }
}
