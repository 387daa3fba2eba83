/*
 * Tells the user they were logged out and, once the prompt closes, reopens the main screen with an
 * OrchForceLogout extra. logoutType picks the message: 1 for a forced logout, 2 for a logout after
 * an LDAP change. Any earlier force-logout prompt on the BaseMainActivity is dismissed and
 * replaced. The new dialog is sized to the screen, shown on the given activity, and its dismiss
 * listener does the navigation. It builds and shows a dialog, so it has to run on the UI thread.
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

/**
 * @Description 客户强制下线问题收纳
 *
 */
public class ForceLogoutTask implements Runnable {

    public final BaseMainActivity mainActivity;

    /**
     * Only 1 and 2 select a message; any other value leaves the text empty.
     */
    public final int logoutType;

    public final Activity activity;

    /**
     * @param activity 所在界面
     */
    public ForceLogoutTask(BaseMainActivity mainActivity, int logoutType,
                    Activity activity) {
        this.mainActivity = mainActivity;
        this.logoutType = logoutType;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (mainActivity.forceLogoutDialog != null && mainActivity.forceLogoutDialog.isShowing()) {
            mainActivity.forceLogoutDialog.dismiss();
        }
        String msg_forcelogout = "";
        switch (logoutType) {
            case 1:
                // The forced-logout text has a fixed word swapped for another before display.
                msg_forcelogout = mainActivity.getResources()
                        .getString(R.string.orch_force_logout)
                        .replace("LightWAN", "sita");
                break;
            case 2:
                msg_forcelogout = mainActivity.getResources()
                        .getString(R.string.orch_ldap_change_logout);
                break;
        }
        mainActivity.forceLogoutDialog = new ForceLogoutDialog(activity,
                msg_forcelogout);
        Window window = mainActivity.forceLogoutDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 85% of the screen width, with height at three fifths of that width; 720 px gives 612
            // by 367.
            lp.width = (int) (mainActivity.getResources()
                    .getDisplayMetrics().widthPixels * 0.85);
            lp.height = lp.width * 3 / 5;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
        }
        // Nothing is shown for a finishing activity, and a BadTokenException is logged rather than
        // thrown.
        if (!activity.isFinishing()) {
            try {
                mainActivity.forceLogoutDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(mainActivity.getString(R.string.prompt_dlg_error)
                        + e.getMessage());
            }
        }
        // The listener is attached after show and still takes effect, because dismissal happens
        // later.
        mainActivity.forceLogoutDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Logger.info(
                                mainActivity
                                        .getString(R.string.logout_force_offline));

                        // jumping to the main page
                        Intent intent = new Intent();
                        if (AppFlags.appexEnabled) {
                            intent.setClass(
                                    mainActivity.getApplicationContext(),
                                    AppexMainActivity.class);
                        } else {
                            intent.setClass(
                                    mainActivity.getApplicationContext(),
                                    MainActivity.class);
                        }
                        intent.putExtra("OrchForceLogout", "1");
                        mainActivity.startActivity(intent);
                        // The main activity is finished only when the prompt was hosted by a
                        // different screen.
                        if (!(activity instanceof BaseMainActivity)) {
                            mainActivity.finish();
                        }
                    }
                });
    }
}
