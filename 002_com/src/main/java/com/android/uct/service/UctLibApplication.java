/*
 * Application subclass whose startup only calls the superclass and writes one informational log
 * entry.
 */
package com.android.uct.service;

import android.app.Application;

import com.android.uct.utils.LogHelper;

public class UctLibApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i("dddddddddd");
        this.getApplicationContext();
    }
}
