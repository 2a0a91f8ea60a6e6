package tech.cyvilio.appmanager.util;

import android.util.Log;

public class LogUtils {

    /**
     * Logs at debug level; a null message is logged as "null".
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
