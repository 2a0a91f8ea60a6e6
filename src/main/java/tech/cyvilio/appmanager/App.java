package tech.cyvilio.appmanager;

import android.app.Application;
import android.content.Context;

import tech.cyvilio.appmanager.util.PreferenceUtils;

public class App extends Application {

    private static Context appContext;

    /**
     * Null until onCreate runs.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Written only when absent, so a false value stored earlier is kept across launches.
        if (!PreferenceUtils.contains(this, "is_show_main_batch_tip")) {
            PreferenceUtils.put(this, "is_show_main_batch_tip", Boolean.TRUE);
        }
        if (!PreferenceUtils.contains(this, "is_show_detail_copy_tip")) {
            PreferenceUtils.put(this, "is_show_detail_copy_tip", Boolean.TRUE);
        }
    }
}
