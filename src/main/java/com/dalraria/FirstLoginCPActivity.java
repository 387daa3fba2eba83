/*
 * Runs the password-change form. It reads the rules and the reason from the Intent, wires watchers
 * and clear buttons onto the two fields, and gives submit to ChangePasswordClickListener. Its
 * state sits in public fields so that the watcher and listener objects, each handed this activity,
 * can reach it. updateSubmitButton derives submitEnabled from the two validity flags. The server's
 * answer returns through onResetPasswordResult, which ends loading and either closes the screen or
 * shows an error.
 */
package com.dalraria;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalraria.entity.FirstPwdRuleArr;
import com.dalraria.entity.ResponseResult;
import com.dalraria.enums.AuthStatus;
import com.dalraria.view.LoadingButton;
import com.optwan.R;

import java.util.Locale;

import app.account.ChangePasswordClickListener;
import app.account.NewPasswordWatcher;
import app.account.OldPasswordWatcher;
import app.account.util.ApiClient;
import app.account.util.ErrorToaster;

/**
 * The password change the server asks for at first login (extras: pwdRule, ChangePWDType,
 * needResetPasswordReasonCn / En).
 */
public class FirstLoginCPActivity extends BaseActivity {
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public ImageButton oldPasswordClear;
    public ImageButton newPasswordClear;
    public TextView oldPasswordError;
    public TextView newPasswordError;
    public LoadingButton submitButton;
    public boolean oldPasswordValid = false;
    public boolean newPasswordValid = false;
    public boolean submitEnabled = false;
    public boolean hasPwdRules = false;
    public FirstPwdRuleArr pwdRule;
    /**
     * Not assigned in this class; it is still null after a submit refused for lack of a stored
     * token.
     */
    public ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_cp);
        pwdRule = (FirstPwdRuleArr) getIntent().getSerializableExtra("pwdRule");
        // False both when the extra is absent and when the list is empty.
        hasPwdRules = pwdRule != null && !pwdRule.getRuleArr().isEmpty();
        // Only a Chinese default locale picks the Cn reason; every other language gets En, and a
        // missing extra leaves the text empty.
        boolean chinese = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
        TextView reason = findViewById(R.id.reset_reason);
        reason.setText(getIntent().getStringExtra(chinese ? "needResetPasswordReasonCn" : "needResetPasswordReasonEn"));

        oldPasswordEdit = findViewById(R.id.old_password);
        newPasswordEdit = findViewById(R.id.new_password);
        oldPasswordClear = findViewById(R.id.old_password_clear);
        newPasswordClear = findViewById(R.id.new_password_clear);
        oldPasswordError = findViewById(R.id.old_password_error);
        newPasswordError = findViewById(R.id.new_password_error);
        submitButton = findViewById(R.id.submit);

        oldPasswordEdit.addTextChangedListener(new OldPasswordWatcher(this));
        // onCreate calls the overridable factory, so an override must not depend on anything a
        // subclass sets up later.
        newPasswordEdit.addTextChangedListener(newPasswordWatcher());
        oldPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the field's TextWatcher, so clearing re-runs that field's check
                // just as typing does.
                oldPasswordEdit.setText("");
            }
        });
        newPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordEdit.setText("");
            }
        });
        submitButton.setOnClickListener(new ChangePasswordClickListener(this));
        // Both flags start false, so the button opens in the disabled colour.
        updateSubmitButton();
    }

    protected TextWatcher newPasswordWatcher() {
        return new NewPasswordWatcher(this);
    }

    public void showOldPasswordError(boolean show, String text) {
        oldPasswordError.setText(text);
        oldPasswordError.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showNewPasswordError(boolean show, String text) {
        newPasswordError.setText(text);
        newPasswordError.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Called after each check of a non-empty new password; this screen has nothing more to do then.
     */
    public void onNewPasswordChecked() {
    }

    /**
     * Submit is allowed once both fields are valid; the button shows it by its colour.
     */
    public void updateSubmitButton() {
        // Only the colour and submitEnabled change; the view itself is never disabled here.
        submitEnabled = oldPasswordValid && newPasswordValid;
        submitButton.setBackgroundColor(getResources().getColor(submitEnabled ? R.color.mainColor : R.color.disableEnd));
    }

    /**
     * The server's answer to the password change.
     */
    public void onResetPasswordResult(ResponseResult result) {
        // Stopped first, so the button recovers on every outcome, failures included.
        submitButton.stopLoading();
        int code = result.getCode();
        // resetPassword passes the raw HTTP status, so success is 200, not the 0 that authenticate
        // uses.
        if (code == 200) {
            ErrorToaster.showSuccess(this, R.string.change_pass_success);
            finish();
        } else if (!TextUtils.isEmpty(result.getContent())) {
            ErrorToaster.showErrorText(this, result.getContent());
        } else if (code == AuthStatus.TIMEOUT.getValue()) {
            ErrorToaster.showError(this, R.string.error_3001_conn_timeout);
        } else {
            // A code with no text shows the generic error with that code: an unknown host with no
            // text shows it with 3018.
            ErrorToaster.showErrorText(this, getString(R.string.error_3007_unknow_error, code, ""));
        }
    }
}
