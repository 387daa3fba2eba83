/*
 * Swaps only the watcher factory that FirstLoginCPActivity.onCreate calls, so the layout, submit
 * and result handling stay shared.
 */
package com.dalraria;

import android.text.TextWatcher;

import app.account.ResetPasswordWatcher;

/**
 * The password change the user asks for: the first-login screen with the reset checks on the new password.
 */
public class ResetPasswordActivity extends FirstLoginCPActivity {

    @Override
    protected TextWatcher newPasswordWatcher() {
        return new ResetPasswordWatcher(this);
    }
}
