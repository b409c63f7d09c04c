/*
 * Application subclass that calls MainThread.init with the application context when the process
 * starts, before any activity is created.
 */
package com.pelraro.ledshop;

import android.app.Application;

import com.pelraro.ledshop.device.MainThread;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MainThread.init(getApplicationContext());
    }

}
