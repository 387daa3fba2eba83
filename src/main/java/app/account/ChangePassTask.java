/*
 * Tells the user that the password was changed and, once the prompt closes, reopens the main
 * screen with a ChangePass extra. It replaces any change-password prompt still showing on the
 * BaseMainActivity, then sizes and shows a new one on the given activity. A dismiss listener
 * attached to the new prompt does the navigation. It creates and shows a dialog, so it has to run
 * on the UI thread.
 */
package app.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalraria.AppexMainActivity;
import com.dalraria.BaseMainActivity;
import com.dalraria.MainActivity;
import com.optwan.R;

import app.account.util.Logger;

/*
 *
 * @Description 重置密码的任务
 *
 */
public class ChangePassTask implements Runnable {

    public final BaseMainActivity mainActivity;

    public final Activity activity;

    public ChangePassTask(BaseMainActivity mainActivity, Activity activity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only one prompt is kept; an older one still on screen is closed before the field is
        // overwritten.
        if (mainActivity.changePassDialog != null && mainActivity.changePassDialog.isShowing()) {
            mainActivity.changePassDialog.dismiss();
        }
        mainActivity.changePassDialog = new ChangePassPromptDialog(
                activity, R.string.orch_change_pass_sure);
        Window window = mainActivity.changePassDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 85% of the screen width and height is three fifths of that width, e.g. 1080
            // px gives 918 by 550.
            lp.width = (int) (mainActivity.getResources()
                    .getDisplayMetrics().widthPixels * 0.85);
            lp.height = lp.width * 3 / 5;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
        }
        // Nothing is shown while the activity is finishing, and a BadTokenException from a stale
        // window is logged instead of propagating.
        if (!activity.isFinishing()) {
            try {
                mainActivity.changePassDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(mainActivity.getString(R.string.prompt_dlg_error)
                        + e.getMessage());
            }
        }
        mainActivity.changePassDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Logger.info(
                                mainActivity
                                .getString(R.string.logout_change_pass));

                        // jumping to the main page
                        Intent intent = new Intent();
                        // appexEnabled is a constant false, so MainActivity is the target.
                        if (AppFlags.appexEnabled) {
                            intent.setClass(
                                    mainActivity.getApplicationContext(),
                                    AppexMainActivity.class);
                        } else {
                            intent.setClass(
                                    mainActivity.getApplicationContext(),
                                    MainActivity.class);
                        }
                        intent.putExtra("ChangePass", "1");
                        mainActivity.startActivity(intent);
                        // When the prompt was hosted by another screen, the main activity
                        // finishes. It stays open when the host is itself a BaseMainActivity.
                        if (!(activity instanceof BaseMainActivity)) {
                            mainActivity.finish();
                        }
                    }
                });
    }

}
