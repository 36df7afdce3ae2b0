/*
 * Initializes the Mobile Ads SDK once per process at startup, with an empty completion callback.
 * It then creates an AppOpenManager bound to this application and keeps it in a field.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        appOpenManager = new AppOpenManager(this);
    }
}
