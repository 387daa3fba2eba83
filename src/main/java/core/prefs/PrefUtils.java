/*
 * Static wrapper over one private SharedPreferences file of strings such as tokens, URLs and the
 * device id. init must run first, because every other call uses the prefs field it sets. Writes go
 * through apply, so reads see them at once while the disk write finishes later.
 */
package core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's stored settings and login info; the Application hands over the context at start.
 */
public final class PrefUtils {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("optwan", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putAll(Map<String, String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Every stored login value (TOKEN, AUTHURL, CUSTOMERID, ...) by its key.
     */
    public static Map<String, String> getLoginInfo() {
        // Builds a fresh map on each call and copies only String values; other stored types are
        // skipped.
        Map<String, String> info = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                info.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return info;
    }

    /**
     * A random id made on first use and kept, so it stays the same for this device.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getString("DEVICEID", "");
        // An empty stored id counts as missing, so a new UUID replaces it and is saved; later
        // calls return that saved value.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            putString("DEVICEID", deviceId);
        }
        return deviceId;
    }
}
