/*
 * Installs two user apps and one system app into the Robolectric package manager, then starts the
 * main screen through this app's launcher intent. The screen is read once the count tip has text:
 * the tip and the package names of the laid-out rows come back together. One test keeps the
 * default setting, and the other turns on "is_show_system_app" before launch. The h1000dp
 * qualifier gives the list enough height for these few rows to be laid out, since only laid-out
 * children are read.
 */
package tech.cyvilio.appmanager;

import static org.junit.Assert.assertEquals;
import static tech.cyvilio.appmanager.TestSupport.context;
import static tech.cyvilio.appmanager.TestSupport.installApp;
import static tech.cyvilio.appmanager.TestSupport.waitFor;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.views.activity.MainActivity;

/**
 * The main screen, started as the launcher starts the app, lists the installed apps and counts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainListTest {

    /**
     * Returns the tip text at index 0 and the package names at index 1, each followed by a space.
     */
    private String[] shownList() {
        installApp("com.example.notes", "Notes", false);
        installApp("com.example.camera", "Camera", false);
        installApp("com.android.phone", "Phone", true);
        // This app's own launch intent resolves to its launcher activity, as a home screen would
        // start it.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // An array, because the onActivity lambda cannot assign a local variable.
        String[] result = new String[2];
        try (ActivityScenario<MainActivity> scenario = ActivityScenario.launch(launch)) {
            scenario.onActivity(activity -> {
                TextView tip = activity.findViewById(R.id.tv_tip);
                RecyclerView list = activity.findViewById(R.id.rv_app_list);
                // The asserts take a non-empty tip as the sign that the list has loaded.
                waitFor(() -> tip.getText().length() > 0);
                result[0] = tip.getText().toString();
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < list.getChildCount(); i++) {
                    names.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_package_name)).getText()).append(' ');
                }
                result[1] = names.toString();
            });
        }
        return result;
    }

    @Test
    public void listsUserAppsWithTheirCount() {
        String[] shown = shownList();
        // The two user apps and this app itself; the system app stays out.
        assertEquals(context().getString(R.string.format_app_count, 3), shown[0]);
        assertEquals(false, shown[1].contains("com.android.phone"));
        assertEquals(true, shown[1].contains("com.example.notes") && shown[1].contains("com.example.camera"));
    }

    @Test
    public void listsSystemAppsWhenTheSettingIsOn() {
        // Written before launch, so the screen reads the setting as it loads.
        PreferenceUtils.put(context(), "is_show_system_app", true);
        String[] shown = shownList();
        // 4 counts the two user apps, the system app and this app.
        assertEquals(context().getString(R.string.format_app_count, 4), shown[0]);
        assertEquals(true, shown[1].contains("com.android.phone"));
    }
}
