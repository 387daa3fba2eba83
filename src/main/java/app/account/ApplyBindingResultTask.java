/*
 * Handles the reply to a device-binding request on the dialog that sent it. It re-enables the
 * dialog's copy button and stores whether the code was 200 in the dialog's bindSuccess flag. When
 * the code is not 200, it shows an error chosen from the code or the response content. It then
 * closes the dialog in every case. run touches views, so it has to execute on the UI thread.
 */
package app.account;

import android.app.Activity;
import android.text.TextUtils;

import com.dalraria.entity.ResponseResult;
import com.dalraria.enums.AuthStatus;
import com.optwan.R;

import app.account.util.ErrorToaster;
import app.account.util.Logger;
import app.common.AppUtils;

/**
 * @Description 绑定申请结果响应
 */
public class ApplyBindingResultTask implements Runnable {

    public final ResponseResult result;

    public final BindShowDialog dialog;

    public final Activity activity;

    /**
     * @param dialog 绑定提示框
     */
    public ApplyBindingResultTask(BindShowDialog dialog, ResponseResult result, Activity activity) {
        this.dialog = dialog;
        this.result = result;
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.debug(AppUtils.newBuilder("ApplyBinding resultDto:").append(this.result).toString());
        // Undoes the setClickable(false) that BindShowDialog applies when it sends the request.
        dialog.copyButton.setClickable(true);
        int code = result.getCode();
        // bindSuccess is public state on the dialog, so code that reads it after dismissal sees
        // this outcome.
        dialog.bindSuccess = (code == 200);

        final String content = this.result.getContent();
        if (!dialog.bindSuccess) {
            // Network connection timeout
            if (code == AuthStatus.TIMEOUT.getValue()) {
                ErrorToaster.toastDialog(dialog, R.string.error_3001_conn_timeout);

            } else if (code == AuthStatus.UNKNOWNHOST.getValue()) {
                ErrorToaster.toastDialog(dialog, R.string.error_3018_cannot_resolve);

            } else if (code == 502) {// Orch upgrade returns 502

                ErrorToaster.toastDialog(dialog, R.string.error_3051_orch_upgrading);

            } else {
                // Server text takes precedence over the generic message. The unknown-error format
                // is used only when the content is empty, filled with the numeric code and an
                // empty second argument.
                if (!TextUtils.isEmpty(content)) {
                    ErrorToaster.toastDialogText(dialog,
                            content);
                } else {
                    String ret = this.activity.getResources()
                            .getString(R.string.error_3007_unknow_error);

                    ErrorToaster.toastDialogText(dialog,
                            String.format(ret, code, ""));
                }
            }
        }
        // Closes the dialog box
        dialog.dismiss();
    }

}
