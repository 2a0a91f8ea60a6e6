/*
 * Tests the app's update check against a JDK HttpServer that answers /api/version/latest with a
 * fixed JSON body and counts each request. serve must run before any launch, since it stores the
 * server's URL in the "update_server_url" preference the app reads. Each test then launches either
 * the launcher activity, where a daily check runs on start, or SettingsActivity, where clicking
 * row 5 asks for a check. It waits through TestSupport.waitFor, then checks the dialog, tips,
 * toasts, saved preferences and the hit count, and stop closes the server after every test.
 */
package tech.cyvilio.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import static tech.cyvilio.appmanager.TestSupport.context;
import static tech.cyvilio.appmanager.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.stream.MalformedJsonException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import tech.cyvilio.appmanager.base.BaseActivity;
import tech.cyvilio.appmanager.model.AppVersion;
import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.views.activity.SettingsActivity;

/**
 * The update check against a local release server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UpdateCheckTest {

    /**
     * Sent as updateMsgZhCn and expected as the dialog message when the language preference picks
     * the zh-cn text.
     */
    private static final String ZH = "\u4fee\u590d";
    /**
     * JUnit builds a new instance per test, so the count starts at zero in each test.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String url;

    /**
     * Port 0 lets the system pick a free port. The length header uses the UTF-8 byte count, not
     * the String length, because the ZH characters take several bytes each. The URL ends in "/"
     * because Retrofit requires that for a base URL.
     */
    private void serve(String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/version/latest", x -> {
            hits.incrementAndGet();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PreferenceUtils.put(context(), "update_server_url", url);
    }

    /**
     * The tests use code 2 for a newer release and 1 for the same version as the app.
     */
    private void serveVersion(int code) throws Exception {
        serve("{\"versionCode\":" + code + ",\"versionName\":\"1.1.0\",\"updateMsgZhCn\":\"" + ZH
                + "\",\"updateMsgEnUs\":\"Fixes\",\"downloadUrl\":\"http://127.0.0.1/a.apk\"}");
    }

    /**
     * Every test calls serve first, so server is set here.
     */
    @After
    public void stop() {
        server.stop(0);
    }

    private static void put(String key, Object value) {
        PreferenceUtils.put(context(), key, value);
    }

    /**
     * Text in tv_tip marks the app list as loaded before body runs. Closing the scenario ends the
     * activity, so a second call launches a fresh one and runs the daily check again, as in the
     * one-hit tests.
     */
    private void start(Consumer<Activity> body) {
        try (ActivityScenario<Activity> s = ActivityScenario.launch(context().getPackageManager()
                .getLaunchIntentForPackage(context().getPackageName()))) {
            s.onActivity(a -> {
                TextView tip = a.findViewById(R.id.tv_tip);
                waitFor(() -> tip.getText().length() > 0);
                body.accept(a);
            });
        }
    }

    /**
     * Row 5 exists only once more than five rows are laid out (the class's h1000dp height gives
     * room for them). Clicking it starts an asked check.
     */
    private void settings(Consumer<Activity> body) {
        try (ActivityScenario<SettingsActivity> s = ActivityScenario.launch(SettingsActivity.class)) {
            s.onActivity(a -> {
                RecyclerView list = a.findViewById(R.id.rv_settings);
                waitFor(() -> list.getChildCount() > 5);
                list.findViewHolderForAdapterPosition(5).itemView.performClick();
                body.accept(a);
            });
        }
    }

    /**
     * Joins title and message as "title|message" so one assertEquals checks both.
     */
    private static String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.alertTitle)).getText() + "|"
                + ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    /**
     * Passes time when nothing visible is expected. The condition first holds on the 26th check,
     * so about 26 × 20 ms of looper time run, giving a background check the chance to hit the
     * server.
     */
    private static void settle() {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 25);
    }

    private static AlertDialog waitDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waiting for dismissal lets the button's work finish before the caller asserts on preferences
     * or started activities.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        waitFor(() -> !d.isShowing());
    }

    /**
     * With the default language, the message is the en-us text "Fixes".
     */
    @Test
    public void dailyCheckOnStartShowsDialogAndDrawerTip() throws Exception {
        serveVersion(2);
        start(a -> {
            Dialog d = waitDialog();
            assertEquals(a.getString(R.string.dialog_title_new_version, "1.1.0") + "|Fixes", text(d));
            TextView tip = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                    .findItem(R.id.item_settings).getActionView().findViewById(R.id.tv_setting_tip);
            assertEquals(a.getString(R.string.tip_new_version), tip.getText().toString());
        });
        assertEquals(true, PreferenceUtils.getBoolean(context(), "is_need_update"));
        assertEquals(2, (int) AppVersion.get(context()).getVersionCode());
        // The second launch on the same day must not reach the server, because the stored last
        // check time blocks it.
        start(a -> settle());
        assertEquals("one check a day", 1, hits.get());
    }

    @Test
    public void ignoreStopsTheNextDailyCheck() throws Exception {
        serveVersion(2);
        // The neutral button is the ignore choice.
        start(a -> click(waitDialog(), DialogInterface.BUTTON_NEUTRAL));
        assertEquals(1, PreferenceUtils.getInt(context(), "ignore_update_version"));
        // Clearing the last check time takes the daily limit out of play, so the single hit shows
        // that the ignore preference alone skips the check.
        put("last_check_update_time", 0L);
        start(a -> settle());
        assertEquals(1, hits.get());
    }

    @Test
    public void askedCheckWithNewerVersionShowsDialogInAppLanguageAndRowTip() throws Exception {
        // Set before launch so the dialog uses the zh-cn message.
        put("key_language", 2);
        serveVersion(2);
        settings(a -> {
            AlertDialog d = waitDialog();
            assertEquals(a.getString(R.string.dialog_title_new_version, "1.1.0") + "|" + ZH, text(d));
            String tip = a.getString(R.string.tip_new_version_release, "1.1.0");
            RecyclerView list = a.findViewById(R.id.rv_settings);
            // Row 5's content switches to the release tip after the check, asynchronously, hence
            // the wait.
            waitFor(() -> tip.equals(((TextView) list.findViewHolderForAdapterPosition(5).itemView
                    .findViewById(R.id.tv_content)).getText().toString()));
            click(d, DialogInterface.BUTTON_POSITIVE);
            // The positive button opens downloadUrl as an activity's data URI.
            assertEquals("http://127.0.0.1/a.apk", shadowOf(a).getNextStartedActivity().getDataString());
        });
        assertEquals(true, PreferenceUtils.getBoolean(context(), "is_need_update"));
        assertEquals("1.1.0", AppVersion.get(context()).getVersionName());
    }

    @Test
    public void askedCheckWithSameVersionSaysLatest() throws Exception {
        // Preset to true so the test shows that a same-version answer clears it.
        put("is_need_update", true);
        serveVersion(1);
        settings(a -> waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(context().getString(R.string.tip_version_latest), ShadowToast.getTextOfLatestToast());
        assertEquals(false, PreferenceUtils.getBoolean(context(), "is_need_update"));
    }

    @Test
    public void failuresAreToldOnlyWhenAskedAndTrailingJsonFails() throws Exception {
        serve("{}{}");
        // The app's strict Gson stops at the second value itself; a lenient one reaches
        // GsonResponseBodyConverter's check.
        assertThrows(MalformedJsonException.class, () -> new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(BaseActivity.UpdateService.class).getLatestVersion().execute());
        assertThrows(JsonIOException.class, () -> GsonConverterFactory.create(new GsonBuilder().setLenient().create())
                .responseBodyConverter(AppVersion.class, null, null)
                .convert(ResponseBody.create(null, "{}{}")));
        // The Retrofit call above is the first hit and the launch's daily check is the second. The
        // daily check fails quietly.
        start(a -> waitFor(() -> hits.get() == 2));
        settings(a -> waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(context().getString(R.string.tip_check_update_failed), ShadowToast.getTextOfLatestToast());
        // One toast in total: only the asked check in Settings reports the failure.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
