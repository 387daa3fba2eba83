/*
 * Main screen; when started with ChangePass "1" it blanks the stored TOKEN, so later requests go
 * out without the auth header.
 */
package com.dalraria;

import android.os.Bundle;

import com.optwan.R;

import core.prefs.PrefUtils;

public class MainActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restarted after a password change: the stored token is no longer valid.
        if ("1".equals(getIntent().getStringExtra("ChangePass"))) {
            PrefUtils.putString("TOKEN", "");
        }
    }
}
