/*
 * Holds everything a bind request needs in final fields. run makes the blocking
 * ApiClient.bindDevice call, so it belongs on a worker thread, and then hands the result to
 * ApplyBindingResultTask.
 */
package app.account.util;

import android.app.Activity;

import com.dalraria.entity.ResponseResult;

import app.account.ApplyBindingResultTask;
import app.account.BindShowDialog;

/**
 * Sends the bind request on its own thread, then applies the answer on the UI thread of the dialog's activity.
 */
public class BindRequestTask implements Runnable {

    public final ApiClient apiClient;
    public final String secret;
    public final String username;
    public final String deviceId;
    public final String bindUrl;
    public final String bindRequestId;
    public final BindShowDialog dialog;

    public BindRequestTask(ApiClient apiClient, String secret, String username, String deviceId, String bindUrl,
                           String bindRequestId, BindShowDialog dialog) {
        this.apiClient = apiClient;
        this.secret = secret;
        this.username = username;
        this.deviceId = deviceId;
        this.bindUrl = bindUrl;
        this.bindRequestId = bindRequestId;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Always returns, even on failure, with a code such as 3001 or -1.
        ResponseResult result = apiClient.bindDevice(bindUrl, secret, username, deviceId, bindRequestId);
        // The dialog's context must be an Activity, or this cast throws; the result is applied on
        // that activity's UI thread.
        Activity activity = (Activity) dialog.context;
        activity.runOnUiThread(new ApplyBindingResultTask(dialog, result, activity));
    }
}
