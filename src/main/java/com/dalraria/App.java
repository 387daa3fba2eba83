/*
 * Sets up PrefUtils in Application.onCreate, before any activity runs, since every PrefUtils call
 * needs it.
 */
package com.dalraria;

import android.app.Application;

import core.prefs.PrefUtils;

/**
 * Hands the application context to the preferences when the app starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtils.init(this);
    }
}
