/*
 * Shows the user name and device ID for a binding request and runs one of two flows, depending on
 * whether a bindRequestId is given. Without one, the confirm button only sets confirmed and closes
 * the dialog. With one, it derives a bind URL from the stored auth URL, disables itself and starts
 * a BindRequestTask on a new thread, passing this dialog along. ApplyBindingResultTask later reads
 * copyButton and writes bindSuccess on this same object, which is why those fields are public.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.optwan.R;

import app.account.listener.BindDialogListener;
import app.account.util.ApiClient;
import app.account.util.BindRequestTask;
import app.account.util.ErrorToaster;
import app.account.util.Logger;
import core.prefs.PrefUtils;

/**
 * @Description 接入申请框
 */
public class BindShowDialog extends Dialog implements BindDialogListener {

    public final Button copyButton;

    public final Context context;

    /**
     * Set only in the flow without a bindRequestId, when the user confirms.
     */
    public boolean confirmed = false;

    public boolean bindSuccess = false;

    public BindShowDialog(Context context, String username, String secret, String bindRequestId) {
        super(context, R.style.custom_dialog);
        this.setContentView(R.layout.dlg_bind_show);
        this.context = context;
        // A null or empty bindRequestId selects the confirm-and-close flow. Both the info text and
        // the button label follow this choice.
        boolean newProcess = bindRequestId != null && !bindRequestId.isEmpty();

        TextView usernameTxt = this.findViewById(R.id.usernameInfo);
        TextView deviceIdTxt = this.findViewById(R.id.deviceIdInfo);
        TextView txtInfo = this.findViewById(R.id.info);

        this.copyButton = this.findViewById(R.id.btnConfirmCopy);

        Button btnCancel = findViewById(R.id.btnCancel);
        ImageButton btnClose=findViewById(R.id.image_close);

        txtInfo.setText(context.getString(newProcess?R.string.bind_new_text:R.string.bind_text).replace("LightWAN", "sita"));
        copyButton.setText(context.getString(newProcess?R.string.request_association:R.string.confirm_copy));
        usernameTxt.setText(context.getString(R.string.username) + ":" + username);
        // Set deviceId
        String deviceId = PrefUtils.getDeviceId(context);
        deviceIdTxt.setText(context.getString(R.string.device_id) + ":" + deviceId);

        // Not cancellable, so back and outside touches do not close it; only the buttons do.
        this.setCancelable(false);

        copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!newProcess) {
                    confirmed = true;
                    dismiss();
                } else {
                    Logger.debug("Begin to apply device binding");
                    // Acquiring device authorization path <<user association address>>
                    String authUrl = PrefUtils.getString("AUTHURL", "");
                    // Without a stored auth URL no request is sent. The user is asked to log in
                    // again and the button stays enabled.
                    if (authUrl == null || "".equals(authUrl)) {
                        ErrorToaster.toastDialog(BindShowDialog.this, R.string.error_3009_login_again);
                        return;
                    }
                    // Disabled before the thread starts, so repeated taps cannot send a second
                    // request.
                    copyButton.setClickable(false);
                    copyButton.setBackgroundColor(context.getResources().getColor(R.color.disableEnd));
                    String bindUrl;
                    // Replaces the last path segment with binddevice, e.g. a/b/auth becomes
                    // a/b/binddevice. A URL with no slash is used unchanged.
                    int index = authUrl.lastIndexOf("/");
                    if (index != -1) {
                        bindUrl = authUrl.substring(0, index) + "/binddevice";
                    } else {
                        bindUrl = authUrl;
                    }

                    ApiClient apiClient = new ApiClient(getContext());
                    Runnable task = new BindRequestTask(
                            apiClient, secret, username, deviceId, bindUrl, bindRequestId, BindShowDialog.this);
                    new Thread(task).start();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
    }

}
