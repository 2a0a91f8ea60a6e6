/*
 * Keeps the app's settings in one private SharedPreferences file, so callers read and write by key
 * without holding the preferences object. Each call looks the file up again through the given
 * Context. put picks the typed editor call from the value's runtime class, and the typed getters
 * fall back to false, 0, 0L or an empty string when a key is absent.
 */
package tech.cyvilio.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all kept in one SharedPreferences file.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_manager", Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    /**
     * Stores a Boolean, Integer, Long or String. A null value removes the key, so it reads
     * back as absent.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            // Any other class, such as Float or a Set, is refused rather than stored.
            throw new IllegalArgumentException("Unsupported preference type: " + value.getClass());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after put already sees the new value.
        editor.apply();
    }

    /**
     * Reading a key that was stored with another type fails in SharedPreferences, so each key must
     * keep one type.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
