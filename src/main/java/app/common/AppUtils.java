/*
 * Small helpers: a TextView's current text as a String, and a StringBuilder already holding its
 * start.
 */
package app.common;

import android.widget.TextView;

public final class AppUtils {

    public static String getText(TextView view) {
        return view.getText().toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
