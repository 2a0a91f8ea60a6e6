package tech.cyvilio.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.cyvilio.appmanager.TestSupport.context;
import static tech.cyvilio.appmanager.TestSupport.resetFileProvider;
import static tech.cyvilio.appmanager.TestSupport.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tech.cyvilio.appmanager.service.WebService;
import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.views.activity.UploadWebActivity;

/** The web manager: UploadWebActivity starts and stops WebService, serving 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public class WebManagerTest {

    private final Application app = (Application) context();
    private ActivityController<UploadWebActivity> screen;
    private ServiceController<WebService> service;

    /**
     * setup() runs create, start and resume. The controller is kept for later lifecycle calls and
     * for text().
     */
    private UploadWebActivity open() {
        screen = Robolectric.buildActivity(UploadWebActivity.class).setup();
        return screen.get();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected status line from the tip_status format and the on or off word.
     */
    private String status(boolean on) {
        return app.getString(R.string.tip_status, app.getString(on ? R.string.tip_status_on : R.string.tip_status_off));
    }

    /** Clicks Start, runs the service that it starts and waits for the "on" line. */
    private void start() throws Exception {
        // The upload test's content URI depends on roots built from this test's folders, not ones
        // cached by an earlier test.
        resetFileProvider();
        open().findViewById(R.id.btn_start).performClick();
        // The click only records the intent, so the test builds the service from that same intent.
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(WebService.class, started).create().startCommand(0, 1);
        // The status line is updated asynchronously, so it is polled.
        waitFor(() -> text(R.id.tv_status).equals(status(true)));
    }

    /** Clicks Stop, ends the service it stops and waits for the "off" line. */
    private void stop() {
        screen.get().findViewById(R.id.btn_stop).performClick();
        // A non-null result shows that Stop asked for the service to stop. destroy() then runs
        // onDestroy, which must close port 8080.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        // Cleared so tearDown does not stop twice.
        service = null;
        waitFor(() -> text(R.id.tv_status).equals(status(false)));
    }

    @After
    public void tearDown() {
        // stop reads views on screen, so it has to run before the screen is destroyed.
        if (service != null) {
            stop();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Redirects are not followed, so a 302 stays visible. With a field name, the request becomes a
     * multipart POST with one part under that name: filename "sub/demo.apk" and the 7-byte body
     * "PK-data". The upload tests check that size and that the saved name drops "sub/".
     */
    private static HttpURLConnection http(String path, String field) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Connection", "close");
        if (field != null) {
            c.setDoOutput(true); // POST
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
            c.getOutputStream().write(("--B\r\nContent-Disposition: form-data; name=\"" + field
                    + "\"; filename=\"sub/demo.apk\"\r\n\r\nPK-data\r\n--B--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        // For codes 400 and up, getInputStream throws, so the error stream carries the body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void startShowsTheRunningServerAndStopShowsOff() throws Exception {
        start();
        String ip = app.getString(R.string.tip_ip_port, "127.0.0.1:8080");
        assertEquals(ip, text(R.id.tv_ip));
        // A screen opened later learns the state through the get_status command it posts on resume.
        screen.pause().stop().destroy();
        open();
        assertEquals(status(true), text(R.id.tv_status));
        assertEquals(ip, text(R.id.tv_ip));
        stop();
        // After stopping, the address is formatted with an empty string.
        assertEquals(app.getString(R.string.tip_ip_port, ""), text(R.id.tv_ip));
    }

    @Test
    public void startWithoutNotificationsOffersTheirSettings() {
        // With notifications off, Start must show a dialog instead of starting the service.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        open().findViewById(R.id.btn_start).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notify_enable_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        screen.get().findViewById(R.id.btn_start).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceRunsInTheForegroundUntilDestroyed() throws Exception {
        start();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notify_web_content), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("WebService Channel", n.getChannelId());
        // Connects while the service runs. After destroy, the same connect is refused.
        new Socket("127.0.0.1", 8080).close();
        stop();
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 8080));
    }

    @Test
    public void indexRedirectsByLanguageAndServesTheUploadPage() throws Exception {
        start();
        // The preference is changed after start, so the redirect must read it for each request: 2
        // gives lang=zh and 1 gives lang=en.
        PreferenceUtils.put(app, "key_language", 2);
        HttpURLConnection c = http("/", null);
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("?lang=zh"));
        PreferenceUtils.put(app, "key_language", 1);
        assertTrue(http("/", null).getHeaderField("Location").endsWith("?lang=en"));
        c = http("/?lang=en", null);
        assertEquals(200, c.getResponseCode());
        String page = body(c);
        // The page's form posts multipart data to /upload with a file field named apk, which
        // matches what http() sends.
        assertTrue(page, page.contains("action=\"/upload\"") && page.contains("multipart/form-data")
                && page.contains("type=\"file\" name=\"apk\""));
    }

    @Test
    public void uploadSavesTheApkAndStartsTheInstaller() throws Exception {
        start();
        // The file is saved in the external cache dir under its base name, then the installer is
        // opened through the apkprovider authority with an external_cache path.
        assertEquals("{ \"code\": 200 }", body(http("/upload", "apk")));
        File saved = new File(app.getExternalCacheDir(), "demo.apk");
        assertEquals(7, saved.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://tech.cyvilio.appmanager.apkprovider/external_cache/demo.apk", install.getDataString());
    }

    @Test
    public void uploadWithoutApkOrInstallerAnswersAnError() throws Exception {
        start();
        // A part named "file" leaves the required apk parameter missing, so the server answers 400
        // with that message.
        HttpURLConnection c = http("/upload", "file");
        assertEquals(400, c.getResponseCode());
        assertEquals("Missing param [apk] for method parameter.", body(c));
        // No activity takes the installer intent: startActivity throws and its message is answered.
        shadowOf(app).checkActivities(true);
        assertEquals("{ \"code\": 500, \"msg\": \"android.intent.action.VIEW\" }", body(http("/upload", "apk")));
    }
}
