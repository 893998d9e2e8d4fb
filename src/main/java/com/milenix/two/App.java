/*
 * Application entry point: it keeps itself in the static instance and starts monetization once per
 * process, with UID and INVITE_CODE starting out empty.
 */
package com.milenix.two;

import android.app.Application;

import app.ads.MonetizationManager;

public class App extends Application {
    public static App instance;
    public static String UID = "";
    public static String INVITE_CODE = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MonetizationManager.getInstance().initSdk(this);
    }
}
