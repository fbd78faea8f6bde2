package com.obdeza.driver;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.obdeza.driver.util.SingletonVolley;

/**
 * Satu RequestQueue dan ImageLoader untuk gambar pada adapter.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final ImageLoader imageLoader;

    private VolleySingleton() {
        RequestQueue queue = SingletonVolley.getInstance(MyApplication.getInstance()).getRequestQueue();
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
