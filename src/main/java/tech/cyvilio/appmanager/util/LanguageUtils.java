package tech.cyvilio.appmanager.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {

    /**
     * The locale chosen under "key_language" (index into R.array.language): 1 English, 2 Simplified
     * Chinese; otherwise the system's.
     */
    public static Locale getLocale(Context context) {
        switch (PreferenceUtils.getInt(context, "key_language")) {
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.SIMPLIFIED_CHINESE;
            default:
                return Resources.getSystem().getConfiguration().locale;
        }
    }
}
