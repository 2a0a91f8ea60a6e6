/*
 * Application subclass that keeps a static reference to itself for code that has no Context. On
 * the first launch only, it seeds two tip flags as true. It then applies the stored night mode
 * before any activity appears.
 */
package tech.cyvilio.appmanager;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import tech.cyvilio.appmanager.util.PreferenceUtils;

public class App extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        // Returns null until onCreate has run.
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // The contains check keeps a value the user has already changed from being reset to true
        // on every launch.
        if (!PreferenceUtils.contains(this, "is_show_main_batch_tip")) {
            PreferenceUtils.put(this, "is_show_main_batch_tip", Boolean.TRUE);
        }
        if (!PreferenceUtils.contains(this, "is_show_detail_copy_tip")) {
            PreferenceUtils.put(this, "is_show_detail_copy_tip", Boolean.TRUE);
        }
        // The night mode chosen in Settings (0 follow system, 1 light, 2 dark) holds from the start.
        int[] nightModes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO,
                AppCompatDelegate.MODE_NIGHT_YES};
        // The stored int is used as an index into the array, so it must be 0, 1 or 2. For example,
        // 2 selects MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(nightModes[PreferenceUtils.getInt(this, "key_day_night")]);
    }
}
