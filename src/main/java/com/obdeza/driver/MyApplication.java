package com.obdeza.driver;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    // Mode development memakai http biasa, mode production memakai ClientSSLSocketFactory
    public boolean getIsDevelopmentMode() {
        return getResources().getBoolean(R.bool.is_development_mode);
    }
}
