/*
 * Runs an AndServer web server inside a started Android service and reports its state over
 * EventBus. Callers use the static start and stop methods. onCreate builds the server and
 * registers for commands, onStartCommand starts the server, and onDestroy shuts it down. When the
 * server starts, its listener promotes the service to the foreground with a notification and posts
 * a WebServiceMessage with the address and port. When it stops, the same message is posted again
 * with its fields cleared. A get_status command re-posts the current state, so screens can ask for
 * it at any time.
 */
package tech.cyvilio.appmanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tech.cyvilio.appmanager.App;
import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.util.ServerConfigHelper;
import tech.cyvilio.appmanager.model.WebServiceCommand;
import tech.cyvilio.appmanager.model.WebServiceMessage;
import tech.cyvilio.appmanager.views.activity.UploadWebActivity;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

public class WebService extends Service {

    /**
     * Kept across calls so stop() stops the same service that start() launched; null means no
     * start is outstanding.
     */
    private static Intent serviceIntent = null;
    private Server server;
    /**
     * One static message object is mutated and re-posted for every status change instead of
     * posting a new one each time.
     */
    private static WebServiceMessage statusMessage;
    /**
     * Fixed listening port, also copied into every running-state status message.
     */
    private static int port = 8080;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onCreate() {
        // Registered first so get_status commands reach this instance for its whole life;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        statusMessage = new WebServiceMessage();
        Server.Builder config = AndServer.webServer(this);
        // The server binds to the address ServerConfigHelper returns, and that bound address is
        // what status messages report.
        config.inetAddress(ServerConfigHelper.getLocalAddress());
        config.port(port);
        config.timeout(10, TimeUnit.SECONDS);
        config.listener(new Server.ServerListener() {
            @Override
            public void onStarted() {
                // Notification channels exist only from Android O on, and a notification posted
                // there needs one, so the channel is created before the notification is built.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = getString(R.string.notify_channel_title);
                    String description = getString(R.string.notify_channel_content);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel("WebService Channel", name, importance);
                    mChannel.setDescription(description);
                    // A null sound keeps the channel silent; the builder below also clears the
                    // notification's own sound.
                    mChannel.setSound(null,null);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                Intent notificationIntent = new Intent(WebService.this, UploadWebActivity.class);
                notificationIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        WebService.this,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(WebService.this, "WebService Channel");
                notificationBuilder.setSmallIcon(R.drawable.ic_icon_notification);
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentText(getString(R.string.notify_web_content));
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setSound(null);
                Notification notification = notificationBuilder.build();
                // The service is promoted to the foreground, with notification ID 1, only after
                // the server is actually up.
                startForeground(1, notification);
                // Status is read from the live server: the running flag, the bound host address
                // and the port, for example running on the local address at 8080.
                statusMessage.setRunning(server.isRunning());
                statusMessage.setAddress(server.getInetAddress().getHostAddress());
                statusMessage.setPort(port);
                EventBus.getDefault().post(statusMessage);
            }

            @Override
            public void onStopped() {
                // Stopped state is signalled as not running, an empty address and port 0.
                statusMessage.setRunning(false);
                statusMessage.setAddress("");
                statusMessage.setPort(0);
                EventBus.getDefault().post(statusMessage);
            }

            @Override
            public void onException(Exception e) {

            }
        });
        server = config.build();
    }

    /**
     * The intent is created only on the first call; calling again just delivers another start
     * command.
     */
    public static void start() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(App.getAppContext(), WebService.class);
        }
        App.getAppContext().startService(serviceIntent);
    }

    public static void stop() {
        if (serviceIntent != null) {
            // Clearing the intent makes a second stop() do nothing until start() runs again.
            App.getAppContext().stopService(serviceIntent);
            serviceIntent = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command lands here, and the running check makes repeats a no-op.
        // START_STICKY asks the system to recreate the service if its process is killed.
        ensureServerRunning();
        return START_STICKY;
    }

    private void ensureServerRunning() {
        if (!server.isRunning()) {
            server.startup();
        }
    }

    private void stopServer() {
        server.shutdown();
    }

    @Override
    public void onDestroy() {
        // Shutting the server down leads its listener's onStopped to post the cleared status.
        stopServer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread; any command other than get_status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebServiceCommand command) {
        switch (command.getCommand()) {
            case "get_status"://获取状态
                // Guards against a query arriving before the shared message and the server have
                // been set up.
                if (statusMessage != null && server != null) {
                    statusMessage.setRunning(server.isRunning());
                    statusMessage.setAddress(server.getInetAddress().getHostAddress());
                    statusMessage.setPort(port);
                    EventBus.getDefault().post(statusMessage);
                }
                break;
            default: break;
        }
    }
}
