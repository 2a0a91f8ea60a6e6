/*
 * Launches the app through its launcher intent, optionally after storing the "update.url" property
 * as "update_server_url" so the update check uses that server. It waits for the count tip and,
 * when the property was given, for "last_check_update_time" to be written. Then it prints the
 * visible texts of the window and of any showing dialog, draws the window into a PNG, opens the
 * drawer and prints its texts. Native graphics mode makes the drawing produce real pixels.
 */
package tech.cyvilio.appmanager;

import static tech.cyvilio.appmanager.TestSupport.context;
import static tech.cyvilio.appmanager.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ActivityScenario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import tech.cyvilio.appmanager.util.PreferenceUtils;

/**
 * Not a test: the README's start command. It starts the app in Robolectric as the launcher does
 * (the manifest's LAUNCHER activity, through the real App), lets the list load, prints the texts on
 * the screen and in the drawer, and writes target/screen.png. -Dupdate.url=http://127.0.0.1:PORT/
 * points the update check at the replacement server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String updateUrl = System.getProperty("update.url");
        if (updateUrl != null) {
            // Stored before launch, so the update check started with the screen reads it.
            PreferenceUtils.put(context(), "update_server_url", updateUrl);
        }
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launch)) {
            scenario.onActivity(activity -> {
                TextView tip = activity.findViewById(R.id.tv_tip);
                // Without the property, only the list load is waited for.
                waitFor(() -> tip.getText().length() > 0 && (updateUrl == null
                        || PreferenceUtils.contains(activity, "last_check_update_time")));
                System.out.println("== " + activity.getClass().getName());
                printTexts(activity.getWindow().getDecorView());
                // A dialog has its own window, so its texts are not under the activity's decor
                // view.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("== dialog");
                    printTexts(dialog.getWindow().getDecorView());
                }
                View root = activity.getWindow().getDecorView();
                // The bitmap takes the laid-out size of the decor view.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory.
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                System.out.println("== screenshot: target/screen.png");
                DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                // false skips the animation; waitFor then confirms the drawer reports open.
                drawer.openDrawer(GravityCompat.START, false);
                waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
                System.out.println("== drawer");
                printTexts(activity.findViewById(R.id.nav_view));
            });
        }
    }

    /**
     * Walks the tree depth first and prints each shown TextView with text, buttons included;
     * hidden or empty ones are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
