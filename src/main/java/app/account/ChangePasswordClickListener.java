/*
 * Submits the first-login password change. It ignores taps while the submit button is loading,
 * hides the keyboard, and checks that submitting is allowed. It also checks that the stored login
 * info has a token, an auth URL and a customer ID. It then derives the reset-password URL and
 * hands the request, together with the activity, to a new ApiClient. Every early return calls
 * stopLoading so the button becomes usable again.
 */
package app.account;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalraria.FirstLoginCPActivity;
import com.optwan.R;

import java.util.Map;

import app.account.util.ApiClient;
import app.account.util.ErrorToaster;
import app.account.util.Logger;
import app.common.AppUtils;
import core.prefs.PrefUtils;

/**
 *
 * @Description 提交密码点击事件
 *
 */
public class ChangePasswordClickListener implements View.OnClickListener {

    public final FirstLoginCPActivity activity;

    public ChangePasswordClickListener(FirstLoginCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // double-click protection mechanism
        if (activity.submitButton.loading) {
            return;
        }
        activity.submitButton.startLoading();

        // Hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if ((focusView != null) && (imm != null)) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    0);
        }
        // Old pswd
        String oldPassword = AppUtils
                .getText(activity.oldPasswordEdit);
        // New pswd
        String newPassword = AppUtils
                .getText(activity.newPasswordEdit);
        // Stop when the submit button is disabled
        if (!activity.submitEnabled) {
            // The passwords are already read, but no request is made while the activity reports
            // submit as disabled. The loading state is cleared so the button recovers.
            activity.submitButton.stopLoading();
            Logger.debug(
                    "the first-login-change-password button is not clickable");
            return;
        }
        Map<String, String> info = PrefUtils.getLoginInfo();
        // get token
        String token = "";
        if (info.containsKey("TOKEN")) {
            token = info.get("TOKEN");
        }
        String authUrl = "";
        if (info.containsKey("AUTHURL")) {
            authUrl = info.get("AUTHURL");
        }
        String customerId = "";
        if (info.containsKey("CUSTOMERID")) {
            customerId = info.get("CUSTOMERID");
        }
        // If any of the three values is missing or empty, the request stops and the user is asked
        // to log in again.
        if ("".equals(token) || "".equals(authUrl)
                || "".equals(customerId)) {
            activity.submitButton.stopLoading();
            ErrorToaster.showError(activity, R.string.error_3009_login_again);
            return;
        }
        String resetPasswordUrl;
        // The last path segment of the auth URL becomes resetpassword, e.g. a/b/login becomes
        // a/b/resetpassword. Without a slash the auth URL is used as is.
        int index = authUrl.lastIndexOf("/");
        if (index != -1) {
            resetPasswordUrl = authUrl.substring(0, index)
                    + "/resetpassword";
        } else {
            resetPasswordUrl = authUrl;
        }
        // The client is stored on the activity, replacing any earlier one. The activity itself is
        // passed to resetPassword.
        activity.apiClient = new ApiClient(
                activity.getApplicationContext());
        Logger.debug("first-login-change-password ui req");
        activity.apiClient.resetPassword(resetPasswordUrl,
                oldPassword, newPassword, token, customerId,
                activity);
    }
}
