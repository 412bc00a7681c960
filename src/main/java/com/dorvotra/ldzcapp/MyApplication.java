/*
 * Runs the base application setup, then initializes MobSDK for the whole app.
 */
package com.dorvotra.ldzcapp;

import com.dorvotra.powerapp.PowerApplication;
import com.mob.MobSDK;

public class MyApplication extends PowerApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
    }
}
