/*
 * Validates the new-password field of the first-login screen on every edit and stores the result
 * in the activity's newPasswordValid flag. When hasPwdRules is set, the flag and error text come
 * from the activity's rule list; otherwise a 64-character limit applies. updateSubmitButton runs
 * at the end of every edit, so the submit button follows the flag.
 */
package app.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dalraria.FirstLoginCPActivity;
import com.dalraria.entity.FirstPwdRuleDto;
import com.optwan.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.common.AppUtils;

/**
 *
 * @Description 新密码校验
 *
 */
public class NewPasswordWatcher implements TextWatcher {

    public final FirstLoginCPActivity activity;

    public NewPasswordWatcher(FirstLoginCPActivity activity) {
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

        // An empty field is always invalid, and onNewPasswordChecked is skipped for it.
        if (TextUtils.isEmpty(password)) {
            activity.newPasswordValid = false;
            activity.showNewPasswordError(true,
                    activity.getResources().getString(
                            R.string.enter_pwd));
        } else {
            if (activity.hasPwdRules) {
                /*如果有密码的新规则*/
                ArrayList<FirstPwdRuleDto> ruleArr = activity.pwdRule.getRuleArr();
                // Each rule's regex must match the whole password, and rules are checked in order.
                // The first failing rule sets the flag false, shows its clientName and ends the
                // loop. For example, with rules .{8,} and .*\d.*, the input abcdefgh passes the
                // first rule, then fails the second and shows that rule's name. With an empty rule
                // list the loop body never runs and the flag keeps its earlier value.
                for (int i = 0; i < ruleArr.size(); i++) {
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
                // Without rules, up to 64 characters is valid and 65 or more fails.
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
