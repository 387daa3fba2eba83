/*
 * Validates the new-password field of the reset-password screen on every edit, using the same
 * logic as the first-login watcher but against ResetPasswordActivity. It sets the clear button's
 * visibility and writes newPasswordValid and the error text. It calls onNewPasswordChecked for
 * non-empty input and finishes every edit with updateSubmitButton.
 */
package app.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dalraria.ResetPasswordActivity;
import com.dalraria.entity.FirstPwdRuleDto;
import com.optwan.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.common.AppUtils;

/**
 *
 * @Description 修改密码校验
 *
 */
public class ResetPasswordWatcher implements TextWatcher {

    public final ResetPasswordActivity activity;

    public ResetPasswordWatcher(ResetPasswordActivity activity) {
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
        String password = AppUtils.getText(activity.newPasswordEdit);
        // Do not display when null
        if (!TextUtils.isEmpty(password)) {
            activity.newPasswordClear.setVisibility(View.VISIBLE);
        } else {
            activity.newPasswordClear.setVisibility(View.GONE);
        }

        // Empty input is invalid and shows the enter-password prompt.
        if (TextUtils.isEmpty(password)) {
            activity.newPasswordValid = false;
            activity.showNewPasswordError(true,
                    activity.getResources().getString(
                            R.string.enter_pwd));
        } else {
            if (activity.hasPwdRules) {
                /*如果有密码的新规则*/
                ArrayList<FirstPwdRuleDto> ruleArr = activity.pwdRule.getRuleArr();
                // Rules are tried in order, and each regex must match the whole input. The first
                // miss sets the flag false, shows that rule's clientName and stops the loop; the
                // flag is left true only when every rule matches. For example, with .{8,} and
                // .*\d.*, the input pass1 fails the first rule at once. An empty rule list leaves
                // the flag at its previous value.
                for (int i=0;i<ruleArr.size();i++) {
                    FirstPwdRuleDto firstPwdRule = ruleArr.get(i);
                    boolean checkResult = Pattern.matches(firstPwdRule.getPwdRegularStr(), password);
                    if (!checkResult) {
                        activity.newPasswordValid = false;
                        activity.showNewPasswordError(true, firstPwdRule.getClientName());
                        break;
                    } else {
                        activity.newPasswordValid = true;
                        activity.showNewPasswordError(false, "");
                    }
                }

            } else {
                /*如果没有密码的新规则*/
                boolean checkResult = (password.length() <= 64);
                // Without rules the only limit is length: 64 characters pass, 65 fail.
                if (checkResult) {
                    activity.newPasswordValid = true;
                    activity.showNewPasswordError(false, "");
                } else {
                    activity.newPasswordValid = false;
                    activity.showNewPasswordError(true, activity.getResources()
                            .getString(R.string.error_3006_invalid_password));
                }
            }
            activity.onNewPasswordChecked();
        }

        // Disables/enables the button based on whether it is valid
        activity.updateSubmitButton();
    }

}
