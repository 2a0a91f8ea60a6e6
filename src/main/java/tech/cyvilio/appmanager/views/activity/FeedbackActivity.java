/*
 * Opens a hosted feedback page in a WebView and identifies the user by a random id and nickname
 * kept in preferences. Once the view is set up, a background thread builds the query string from
 * those preferences and the intent extras. A Handler on the main thread receives the string and
 * loads the page. Links stay inside the WebView except for one external scheme, and the back key
 * walks the page history before leaving.
 */
package tech.cyvilio.appmanager.views.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.util.UUID;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.base.BaseActivity;
import tech.cyvilio.appmanager.util.PreferenceUtils;

public class FeedbackActivity extends BaseActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private WebView webView;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker may finish after the user has left; loading is skipped in that case.
            if (!isFinishing()) {
                String url = "https://support.qq.com/product/YOUR_PRODUCT_ID?" + msg.obj.toString();
                webView.loadUrl(url);
            }
        }
    };

    private void startLoadingFeedback() {
        // The preference reads and writes run off the main thread.
        new Thread(this::buildFeedbackUrl).start();
    }

    private void buildFeedbackUrl() {
        String openId = PreferenceUtils.getString(this, "user_openid");
        // On first use a random UUID becomes the stored id, so later feedback is tied to the same
        // user.
        if (TextUtils.isEmpty(openId)) {
            openId = UUID.randomUUID().toString();
            PreferenceUtils.put(this, "user_openid", openId);
        }
        String nickName = PreferenceUtils.getString(this, "user_nickname");
        if (TextUtils.isEmpty(nickName)) {
            // The default nickname is the id's first five characters, for example "3f2a9" from
            // "3f2a9c1e-…", and it is saved so it stays the same.
            nickName = openId.substring(0, 5);
            PreferenceUtils.put(this, "user_nickname", nickName);
        }
        Intent intent = getIntent();
        // Client details come from the extras "args_model", "args_client_version" and
        // "args_os_version"; a missing extra becomes the text "null".
        String query = "nickname=" + nickName +
                "&avatar=" + "https://i.loli.net/2019/04/27/5cc41011cc822.png" +
                "&openid=" + openId +
                "&clientInfo=" + intent.getStringExtra("args_model") +
                "&clientVersion=" + intent.getStringExtra("args_client_version") +
                "&os=Android" +
                "&osVersion=" + intent.getStringExtra("args_os_version");
        // obtainMessage returns a pooled Message bound to this handler, and sendToTarget delivers
        // it to handleMessage.
        Message message = handler.obtainMessage();
        message.obj = query;
        message.sendToTarget();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);
        // JavaScript and DOM storage are turned on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url == null) return false;
                try {
                    // URLs with this scheme go to whatever app handles them; if none does,
                    // startActivity throws and returning false leaves the URL to the WebView.
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // All other links load in this same WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page is done and the bar is hidden; any lower value shows the bar at
                // that percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Posted so loading starts after onCreate has returned.
        webView.post(this::startLoadingFeedback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
