/*
 * Drives the main screen through search, pull to refresh, the per-app action sheet, APK sharing,
 * batch selection, package-removal broadcasts, the first-run tip and the drawer entries. Every
 * test must call open, directly or through start, because close in @After uses the scenario it
 * sets. Helpers find rows by package name among the laid-out children, open a row's sheet by
 * clicking it, and take started activities from the application shadow. Each call to that shadow
 * consumes one started intent.
 */
package tech.cyvilio.appmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tech.cyvilio.appmanager.TestSupport.*;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.views.activity.*;

/** The main screen's jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainScreenTest {
    /**
     * SELF is this app, and it appears in the list as a user app, so every count is one more than
     * the apps installed here.
     */
    private static final String NOTES = "com.example.notes", CAMERA = "com.example.camera",
            SELF = "tech.cyvilio.appmanager";
    /**
     * Set by open and closed after each test; act is the activity captured inside onActivity.
     */
    private ActivityScenario<MainActivity> scenario;
    private MainActivity act;

    /**
     * The labels differ from the package names, so search can be checked against both.
     */
    private void start() {
        installApp(NOTES, "Jot", false);
        installApp(CAMERA, "Lens", false);
        open();
    }

    private void open() {
        scenario = ActivityScenario.launch(context().getPackageManager().getLaunchIntentForPackage(SELF));
        scenario.onActivity(a -> act = a);
        // A non-empty count tip marks the list as loaded.
        waitFor(() -> t(act.findViewById(R.id.tv_tip)).length() > 0);
    }

    @After
    public void close() {
        scenario.close();
    }

    private static String s(int id, Object... args) {
        return context().getString(id, args);
    }

    private static String t(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * True when the tip shows exactly n apps.
     */
    private boolean counts(int n) {
        return t(act.findViewById(R.id.tv_tip)).equals(s(R.string.format_app_count, n));
    }

    private Toolbar bar() {
        return act.findViewById(R.id.toolbar);
    }

    /**
     * In batch mode the toolbar title shows how many rows are selected.
     */
    private boolean titled(int n) {
        return bar().getTitle().toString().equals(s(R.string.tip_number_of_selected, n));
    }

    private View row(String pkg) {
        // The condition is already true, so this only lets waitFor run once before the children
        // are read.
        waitFor(() -> true);
        RecyclerView list = act.findViewById(R.id.rv_app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pkg.equals(t(list.getChildAt(i).findViewById(R.id.tv_package_name)))) {
                return list.getChildAt(i);
            }
        }
        // Null when no laid-out row has the package, which the tests use to check that an app is
        // gone.
        return null;
    }

    private CheckBox box(String pkg) {
        return row(pkg).findViewById(R.id.cb_choose);
    }

    /**
     * Null when nothing was started since the last call.
     */
    private Intent next() {
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    private String clip() {
        return context().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Dialog sheet(String pkg) {
        // Outside batch mode a row click opens the action sheet as a dialog, so the latest dialog
        // is that sheet.
        row(pkg).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A fresh sheet is opened for every tap, so one sheet click never affects the next.
     */
    private Intent tap(String pkg, int id) {
        sheet(pkg).findViewById(id).performClick();
        return next();
    }

    /**
     * Checks the target screen and its "package_name" extra, then returns the intent for further
     * checks.
     */
    private Intent opened(Intent i, Class<?> screen, String pkg) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(pkg, i.getStringExtra("package_name"));
        return i;
    }

    /**
     * Calls the handler directly with the toolbar's menu item instead of clicking the view.
     */
    private void menu(int id) {
        act.onOptionsItemSelected(bar().getMenu().findItem(id));
    }

    private Intent drawer(int id) {
        act.onNavigationItemSelected(((NavigationView) act.findViewById(R.id.nav_view)).getMenu().findItem(id));
        return next();
    }

    @Test
    public void search() {
        start();
        MenuItem item = bar().getMenu().findItem(R.id.item_search);
        item.expandActionView();
        SearchView sv = (SearchView) item.getActionView();
        // "JOT" matches the label "Jot", so the label is matched without regard to case; "Example"
        // then matches both package names.
        sv.setQuery("JOT", false);
        assertTrue(counts(1) && row(NOTES) != null);
        sv.setQuery("Example", false);
        assertTrue(counts(2) && row(NOTES) != null && row(CAMERA) != null);
        // An empty query restores all three rows, including this app.
        sv.setQuery("", false);
        assertTrue(counts(3) && row(SELF) != null);
    }

    @Test
    public void pullReloads() {
        start();
        installApp("com.example.maps", "Maps", false);
        SwipeRefreshLayout swipe = act.findViewById(R.id.swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // 4 is the two apps, this app and the newly installed maps app.
        waitFor(() -> counts(4));
        assertTrue(row("com.example.maps") != null && !swipe.isRefreshing());
    }

    @Test
    public void actionSheet() {
        installApp("com.android.phone", "Phone", true);
        // Shows the system app, so its sheet can be opened below.
        PreferenceUtils.put(context(), "is_show_system_app", true);
        start();
        ComponentName main = new ComponentName(NOTES, "Main");
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        // Gives NOTES a launcher activity; CAMERA gets none, so its launch starts nothing and
        // shows the failure toast.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        Dialog d = sheet(NOTES);
        assertEquals("Jot", t(d.findViewById(R.id.tv_title)));
        assertEquals(s(R.string.format_app_version, "1.0", 3), t(d.findViewById(R.id.tv_version)));
        assertEquals(main, tap(NOTES, R.id.tv_launch).getComponent());
        assertNull(tap(CAMERA, R.id.tv_launch));
        assertEquals(s(R.string.tip_failed_to_launch_app), ShadowToast.getTextOfLatestToast());
        // The sheet hides launch for this app itself and uninstall for a system app.
        assertFalse(sheet(SELF).findViewById(R.id.tv_launch).isShown());
        assertFalse(sheet("com.android.phone").findViewById(R.id.tv_uninstall).isShown());
        Uri uri = Uri.parse("package:" + NOTES);
        // filterEquals compares action and data but not extras.
        assertTrue(new Intent(Intent.ACTION_DELETE, uri).filterEquals(tap(NOTES, R.id.tv_uninstall)));
        tap(CAMERA, R.id.tv_copy_package_name);
        assertEquals(CAMERA, clip());
        assertEquals(s(R.string.tip_success), ShadowToast.getTextOfLatestToast());
        opened(tap(NOTES, R.id.tv_detail), AppInfoActivity.class, NOTES);
        assertTrue(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                .filterEquals(tap(NOTES, R.id.tv_sys_detail)));
        opened(tap(CAMERA, R.id.tv_launch_store_page), LaunchInStoreActivity.class, CAMERA);
    }

    @Test
    public void shareApk() throws Exception {
        resetFileProvider();
        File apk = new File(context().getFilesDir(), "a.apk");
        Files.write(apk.toPath(), "APK".getBytes());
        // installApp returns the PackageInfo, so the source APK can point at the 3-byte file
        // written above.
        installApp(NOTES, "Jot", false).applicationInfo.sourceDir = apk.getPath();
        open();
        File dir = new File(context().getExternalCacheDir(), "extracted_apks");
        File old = new File(dir, "o.apk");
        // A leftover file in the output folder, which the share is expected to delete.
        assertTrue(dir.mkdirs() && old.createNewFile());
        sheet(NOTES).findViewById(R.id.tv_share).performClick();
        // Runs the pending fragment transaction, so the loading dialog is showing before it is
        // read.
        act.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.tip_loading), t(loading.findViewById(R.id.tv_tip)));
        waitFor(() -> !loading.isShowing());
        // The started intent is a chooser, and its EXTRA_INTENT holds the send intent.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The copy is named after the label "Jot", not the package name.
        File copy = new File(dir, "Jot.apk");
        assertEquals(FileProvider.getUriForFile(context(), SELF + ".apkprovider", copy),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // 3 is the length of "APK", so the whole file was copied.
        assertEquals(3, copy.length());
        assertFalse(old.exists());
    }

    @Test
    public void batchMode() {
        start();
        // A long click enters batch mode with that row checked, shows the other checkboxes and
        // puts 1 in the title.
        row(NOTES).performLongClick();
        assertTrue(box(NOTES).isChecked() && box(CAMERA).isShown() && titled(1));
        assertEquals(R.drawable.ic_close_black_24dp, shadowOf(bar().getNavigationIcon()).getCreatedFromResId());
        // Pull to refresh is off while in batch mode.
        assertFalse(act.findViewById(R.id.swipe).isEnabled());
        row(CAMERA).performClick();
        assertTrue(box(CAMERA).isChecked() && titled(2));
        row(CAMERA).performClick();
        assertFalse(box(CAMERA).isChecked());
        // With only NOTES checked, the toggle checks all three; pressed again with all checked, it
        // clears them.
        menu(R.id.item_change_all_status);
        assertTrue(box(SELF).isChecked() && titled(3));
        menu(R.id.item_change_all_status);
        assertTrue(!box(NOTES).isChecked() && titled(0));
        row(NOTES).performClick();
        row(CAMERA).performClick();
        menu(R.id.item_copy_package_name);
        // Compared as sets, because the order of the copied lines is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(NOTES, CAMERA)), new HashSet<>(Arrays.asList(clip().split("\n"))));
        installApp("com.example.maps", "Maps", false);
        // Back leaves batch mode and reloads, which picks up the maps app installed just before.
        act.onBackPressed();
        waitFor(() -> counts(4));
        assertFalse(box(NOTES).isShown());
        assertEquals(s(R.string.app_name), bar().getTitle().toString());
        assertTrue(act.findViewById(R.id.swipe).isEnabled());
        row(NOTES).performLongClick();
        ((View) ReflectionHelpers.getField(bar(), "mNavButtonView")).performClick();
        assertFalse(box(NOTES).isShown());
    }

    @Test
    public void uninstallBroadcast() {
        start();
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CAMERA))
                .putExtra(Intent.EXTRA_REPLACING, true));
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));
        waitFor(() -> row(NOTES) == null);
        row(CAMERA).performLongClick();
        // 2 is CAMERA and this app.
        assertTrue(counts(2) && row(CAMERA) != null);
        menu(R.id.item_copy_package_name);
        // One selected package is copied with a trailing newline, so each name ends with one.
        assertEquals(CAMERA + "\n", clip());
    }

    @Test
    public void batchTip() {
        start();
        // The long-click tip shows as a snackbar on the first start.
        waitFor(() -> act.findViewById(R.id.snackbar_action) != null);
        assertEquals(s(R.string.tip_long_click), t(act.findViewById(R.id.snackbar_text)));
        act.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> act.findViewById(R.id.snackbar_text) == null);
        scenario.close();
        // After the tip's action is used, reopening the screen shows it no more.
        open();
        assertNull(act.findViewById(R.id.snackbar_text));
    }

    @Test
    public void drawerItems() {
        start();
        // The store entry passes an empty package name, while the other entries pass none.
        opened(drawer(R.id.item_launch_in_store), LaunchInStoreActivity.class, "");
        opened(drawer(R.id.item_settings), SettingsActivity.class, null);
        opened(drawer(R.id.item_web_manager), UploadWebActivity.class, null);
        Intent i = opened(drawer(R.id.item_feedback), FeedbackActivity.class, null);
        // The feedback screen gets the device model, the app version and the OS release as extras.
        assertEquals(Build.MODEL, i.getStringExtra("args_model"));
        assertEquals("1.0.0", i.getStringExtra("args_client_version"));
        assertEquals(Build.VERSION.RELEASE, i.getStringExtra("args_os_version"));
    }
}
