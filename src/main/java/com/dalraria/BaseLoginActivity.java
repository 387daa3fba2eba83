/*
 * Each login screen replaces the shared static instance during onCreate, so it holds the most
 * recently created one.
 */
package com.dalraria;

import android.os.Bundle;

/**
 * Base of the login screens; the running one is kept so that a later screen can close it.
 */
public abstract class BaseLoginActivity extends BaseActivity {

    public static BaseLoginActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
