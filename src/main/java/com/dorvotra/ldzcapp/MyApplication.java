package com.dorvotra.ldzcapp;

import android.app.Application;

import com.mob.MobSDK;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Initializes MobSDK once per process, before any share or login code runs.
        MobSDK.init(this);
    }
}
