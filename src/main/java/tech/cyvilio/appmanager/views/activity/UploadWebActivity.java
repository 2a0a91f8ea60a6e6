/*
 * Screen for starting and stopping a web service and showing whether it runs and at which address
 * and port. It drives the service only through static start and stop calls and the default
 * EventBus. Each resume posts a status request. Between onStart and onStop it receives
 * WebServiceMessage events on the main thread and redraws the status and address texts. Starting
 * needs notifications enabled; otherwise a dialog offers to open the notification settings.
 */
package tech.cyvilio.appmanager.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tech.cyvilio.appmanager.App;
import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.base.BaseActivity;
import tech.cyvilio.appmanager.util.NotificationUtils;
import tech.cyvilio.appmanager.model.WebServiceCommand;
import tech.cyvilio.appmanager.model.WebServiceMessage;
import tech.cyvilio.appmanager.service.WebService;

public class UploadWebActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView statusText;
    private Button startButton;
    private Button stopButton;
    private TextView ipText;

    /**
     * When notifications are off, nothing is started; the positive button only opens settings, so
     * the user has to press start again after enabling them.
     */
    private void onStartButtonClick(View view) {
        // The web service runs in the foreground, so notifications must be allowed
        if (NotificationUtils.isNotificationEnabled(App.getAppContext())) {
            WebService.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notify_enable_title);
            builder.setMessage(R.string.notify_enable_content);
            builder.setPositiveButton(R.string.btn_goto_notify_setting, (dialog, which) -> NotificationUtils.openNotificationSettings(App.getAppContext()));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
        }
    }

    public static void launch(final Context context) {
        final Intent intent = new Intent(context, UploadWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both texts come from format strings, so an empty ip still shows the address label with
     * nothing after it.
     */
    private void updateStatus(boolean isRunning, String ip) {
        int statusRes = isRunning ? R.string.tip_status_on : R.string.tip_status_off;
        statusText.setText(getString(R.string.tip_status, getString(statusRes)));
        ipText.setText(getString(R.string.tip_ip_port, ip));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_manager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        statusText = findViewById(R.id.tv_status);
        startButton = findViewById(R.id.btn_start);
        stopButton = findViewById(R.id.btn_stop);
        ipText = findViewById(R.id.tv_ip);
        // Shows "off" with no address until the service answers the status request posted in
        // onResume.
        updateStatus(false, "");
        startButton.setOnClickListener(this::onStartButtonClick);
        stopButton.setOnClickListener(view -> WebService.stop());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final WebServiceMessage message) {
        updateStatus(message.isRunning(), TextUtils.isEmpty(message.getAddress()) ? "" : message.getAddress() + ":" + message.getPort());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onStart, so this activity is already subscribed when the status request
        // goes out and can receive the reply.
        EventBus.getDefault().post(new WebServiceCommand("get_status"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregister in onStop, so a hidden activity gets no status events and each
        // register has a matching unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
