/*
 * Starts the details, store, settings and feedback screens through their own launch methods,
 * called from a plain host activity. The started intent is taken from the application shadow and
 * used to build the real screen, so each test checks both the intent and what the screen shows.
 * List rows are read by adapter position after scrolling, waiting until the adapter has the item
 * and its holder is bound. Preferences written by one screen are read back through
 * PreferenceUtils.
 */
package tech.cyvilio.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.cyvilio.appmanager.TestSupport.context;
import static tech.cyvilio.appmanager.TestSupport.installApp;
import static tech.cyvilio.appmanager.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.security.MessageDigest;

import tech.cyvilio.appmanager.model.AppModel;
import tech.cyvilio.appmanager.util.DateUtils;
import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.views.activity.AppInfoActivity;
import tech.cyvilio.appmanager.views.activity.FeedbackActivity;
import tech.cyvilio.appmanager.views.activity.LaunchInStoreActivity;
import tech.cyvilio.appmanager.views.activity.SettingsActivity;

/** The details, store, settings and feedback screens, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A plain activity to serve as the source of a launch call.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent next() {
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    /**
     * Joins action, data and target package; a missing part prints as "null".
     */
    private static String started() {
        Intent i = next();
        return i.getAction() + " " + i.getDataString() + " " + i.getPackage();
    }

    /**
     * Asserts the intent's target class, then builds that screen from the same intent.
     */
    private static <T extends Activity> T open(Class<T> type) {
        Intent i = next();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static AppInfoActivity details(String pkg) {
        AppModel model = new AppModel();
        model.setAppPackageName(pkg);
        AppInfoActivity.launch(host(), model);
        return open(AppInfoActivity.class);
    }

    private static SettingsActivity settings() {
        SettingsActivity.launch(host());
        return open(SettingsActivity.class);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(a instanceof SettingsActivity ? R.id.rv_settings : R.id.rv_app_info);
    }

    /**
     * Waits for the adapter to hold pos, scrolls there so the holder binds, then waits for it to
     * exist.
     */
    private static View row(Activity a, int pos) {
        RecyclerView list = list(a);
        waitFor(() -> list.getAdapter().getItemCount() > pos);
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(Activity a, int pos, int id) {
        return ((TextView) row(a, pos).findViewById(id)).getText().toString();
    }

    /**
     * Colon-separated upper-case hex, the form the details rows are expected to show; bytes 0x0A
     * and 0xFF give "0A:FF", and substring(1) drops the leading colon.
     */
    private static String digest(String algorithm, byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
            hex.append(String.format(":%02X", b));
        }
        return hex.substring(1);
    }

    @Test
    public void appDetails() throws Exception {
        // An unknown package gives an empty list and a snackbar; its action turns off
        // "is_show_detail_copy_tip".
        AppInfoActivity missing = details("com.example.missing");
        waitFor(() -> missing.findViewById(R.id.snackbar_action) != null);
        assertEquals(0, list(missing).getAdapter().getItemCount());
        missing.findViewById(R.id.snackbar_action).performClick();
        assertEquals(false, PreferenceUtils.getBoolean(context(), "is_show_detail_copy_tip"));
        installApp("com.example.bare", "Bare", false);
        AppInfoActivity bare = details("com.example.bare");
        // With no requested permissions, row 10 shows the no-permission tip and the list has 11
        // rows.
        assertEquals(context().getString(R.string.tip_not_need_perm), text(bare, 10, R.id.tv_title));
        assertEquals(11, list(bare).getAdapter().getItemCount());
        // The snackbar stays hidden once dismissed.
        assertNull(bare.findViewById(R.id.snackbar_action));
        byte[] cert = "test certificate".getBytes();
        PackageInfo info = installApp("com.example.signed", "Signed", false);
        info.signatures = new Signature[]{new Signature(cert)};
        info.requestedPermissions = new String[]{"com.example.permission.UNDEFINED", "android.permission.READ_CONTACTS"};
        info.lastUpdateTime = 1700000000000L;
        // The fields are set on the returned info and it is installed again, so the package
        // manager returns them.
        shadowOf(context().getPackageManager()).installPackage(info);
        AppInfoActivity a = details("com.example.signed");
        // Expected contents of rows 1 to 8; index 4 holds null, so row 5 is not read.
        String[] expected = {"Signed", "com.example.signed", "1.0 (3)", DateUtils.formatTime(1700000000000L), null,
                digest("MD5", cert), digest("SHA-1", cert), digest("SHA-256", cert)};
        for (int i = 0; i < 8; i++) {
            assertEquals(expected[i], i == 4 ? null : text(a, i + 1, R.id.tv_content));
        }
        // An undefined permission shows its raw name, and a platform one shows its label.
        assertEquals(info.requestedPermissions[0], text(a, 10, R.id.tv_title));
        assertEquals("read your contacts", text(a, 11, R.id.tv_title));
        // Row 7 holds the SHA-1 digest, and clicking it copies that text and shows a toast.
        row(a, 7).performClick();
        assertEquals(expected[6], context().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context().getString(R.string.tip_copy_to_clipboard_succeed), ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.item_app_info);
        // The menu opens the system details page with no target package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.signed null", started());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void storePage() {
        LaunchInStoreActivity.launch(host(), "com.example.notes");
        LaunchInStoreActivity a = open(LaunchInStoreActivity.class);
        TextView field = a.findViewById(R.id.et_package_name);
        assertEquals("com.example.notes", field.getText().toString());
        field.setText("com.example.camera");
        View huawei = a.findViewById(R.id.btn_huawei);
        huawei.performClick();
        assertEquals("android.intent.action.VIEW market://details?id=com.example.camera com.huawei.appmarket", started());
        // From here a start with no matching activity fails, so the store button shows the
        // not-installed toast.
        shadowOf((Application) context()).checkActivities(true);
        huawei.performClick();
        assertEquals(context().getString(R.string.tip_market_not_installed), ShadowToast.getTextOfLatestToast());
        ViewGroup box = (ViewGroup) field.getParent();
        // After the field, only the clicked button stays visible; every other child is gone.
        for (int i = 1; i < box.getChildCount(); i++) {
            assertEquals(box.getChildAt(i) == huawei ? View.VISIBLE : View.GONE, box.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void settingsScreen() {
        SettingsActivity a = settings();
        // Row 6 shows the version name and code as "name (code)".
        assertEquals("1.0.0 (1)", text(a, 6, R.id.tv_content));
        row(a, 1).performClick();
        assertTrue(PreferenceUtils.getBoolean(context(), "is_show_system_app"));
        row(a, 2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Choosing item 2 stores 2 under "key_language", and the row shows that language's name.
        assertEquals(2, PreferenceUtils.getInt(context(), "key_language"));
        assertEquals("简体中文", text(a, 2, R.id.tv_content));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.tip_pref_language), tip.getText().toString());
        row(a, 3).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Day/night item 2 stores 2, which maps to MODE_NIGHT_YES.
        assertEquals(2, PreferenceUtils.getInt(context(), "key_day_night"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((App) context()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        SettingsActivity again = settings();
        // A new settings screen uses the chosen language for its row titles and window title.
        assertEquals("语言", text(again, 2, R.id.tv_title));
        assertEquals("设置", again.getTitle().toString());
    }

    private static WebView feedback() {
        // The same extras the drawer's feedback entry sends.
        Intent intent = new Intent(context(), FeedbackActivity.class).putExtra("args_model", Build.MODEL)
                .putExtra("args_client_version", "1.0.0").putExtra("args_os_version", Build.VERSION.RELEASE);
        WebView view = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get().findViewById(R.id.web_view);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        // Adds the loaded page to history, so later back presses see real navigation.
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        return view;
    }

    @Test
    public void feedbackPage() {
        String url = shadowOf(feedback()).getLastLoadedUrl();
        String id = PreferenceUtils.getString(context(), "user_openid");
        // The URL carries the stored openid, its first five characters as nickname, and the client
        // details.
        assertEquals("https://support.qq.com/product/YOUR_PRODUCT_ID?nickname=" + id.substring(0, 5)
                + "&avatar=https://i.loli.net/2019/04/27/5cc41011cc822.png&openid=" + id + "&clientInfo=" + Build.MODEL
                + "&clientVersion=1.0.0&os=Android&osVersion=" + Build.VERSION.RELEASE, url);
        // A second start loads the same URL, so the openid is reused rather than made anew.
        WebView view = feedback();
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());
        // A non-web scheme is handled by starting a VIEW intent, and the view does not load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/chat"));
        assertEquals("android.intent.action.VIEW weixin://dl/chat null", started());
        // A web link is loaded inside the view.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://support.qq.com/next");
        web.pushEntryToHistory(web.getLastLoadedUrl());
        assertEquals("https://support.qq.com/next", web.getLastLoadedUrl());
        Activity a = (Activity) view.getContext();
        // Back goes back in web history while it can, and finishes the screen when it cannot.
        a.onBackPressed();
        assertEquals(false, a.isFinishing());
        assertEquals(1, web.getGoBackInvocations());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
