/*
 * Thin Toast helpers: errors stay up for LENGTH_LONG and successes for LENGTH_SHORT, and the
 * dialog variants use the dialog's context. A resource id is turned into text before an error is
 * shown.
 */
package app.account.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

public final class ErrorToaster {

    public static void showError(Context context, int resId) {
        showErrorText(context, context.getString(resId));
    }

    public static void showErrorText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showSuccess(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastDialog(Dialog dialog, int resId) {
        showError(dialog.getContext(), resId);
    }

    public static void toastDialogText(Dialog dialog, String text) {
        showErrorText(dialog.getContext(), text);
    }
}
