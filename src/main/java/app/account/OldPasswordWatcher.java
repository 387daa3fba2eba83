/*
 * Validates the old-password field of the first-login screen on each edit. It shows the clear
 * button only when the field has text, sets oldPasswordValid and shows or hides an error. It then
 * lets the activity update the submit button.
 */
package app.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dalraria.FirstLoginCPActivity;
import com.optwan.R;

import app.common.AppUtils;

/**
 *
 * @Description 旧密码校验
 *
 */
public class OldPasswordWatcher implements TextWatcher {

    public final FirstLoginCPActivity activity;

    public OldPasswordWatcher(FirstLoginCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // old pswd
        String oldPassword = AppUtils.getText(activity.oldPasswordEdit);

        // Do not display when null
        if (!TextUtils.isEmpty(oldPassword)) {
            activity.oldPasswordClear.setVisibility(View.VISIBLE);
        } else {
            activity.oldPasswordClear.setVisibility(View.GONE);
        }

        // An empty field counts as invalid and shows a prompt to enter the old password.
        if (TextUtils.isEmpty(oldPassword)) {
            activity.oldPasswordValid = false;
            activity.showOldPasswordError(true,
                    activity.getResources().getString(
                            R.string.require_old_password));
        } else {
            // Up to 64 letters means success, exceeding 64 letters means failure
            boolean checkResult = oldPassword.length() <= 64;
            // A 64-character entry is accepted; 65 characters fail with the invalid-old-password
            // message.
            if (checkResult) {
                // correct display
                activity.oldPasswordValid = true;
                activity.showOldPasswordError(false, "");
            } else {
                activity.oldPasswordValid = false;
                activity.showOldPasswordError(true,
                        activity.getResources().getString(
                                R.string.invalid_old_password));
            }
        }

        // Disables/enables the button based on whether it is valid
        activity.updateSubmitButton();
    }

}
