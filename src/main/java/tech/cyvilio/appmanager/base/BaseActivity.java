package tech.cyvilio.appmanager.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.loading.LoadingFragment;
import tech.cyvilio.appmanager.model.AppVersion;
import tech.cyvilio.appmanager.util.LanguageUtils;
import tech.cyvilio.appmanager.util.LogUtils;
import tech.cyvilio.appmanager.util.PackageUtils;
import tech.cyvilio.appmanager.util.PreferenceUtils;

/**
 * Base of every screen: shows each one in the language chosen in Settings, and offers toasts, the
 * loading dialog and the update check.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The release server's API. The base URL is the "update_server_url" preference when set, else
     * the R.string.update_server_url resource.
     */
    public interface UpdateService {
        @GET("api/version/latest")
        Call<AppVersion> getLatestVersion();
    }

    /**
     * Non-null while the loading dialog is shown.
     */
    private LoadingFragment loadingFragment;

    /**
     * Applies the chosen locale before any resource is read, so every screen shows its strings in
     * that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(LanguageUtils.getLocale(newBase));
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    /**
     * The system sets the title from the manifest label in the system's language; it is read
     * again here in the chosen one, before the screens hand it to their toolbars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            int labelRes = info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.log(BaseActivity.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Safe to call from any thread.
     */
    public void showToast(String msg) {
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * A dialog with the message and an OK button that closes it.
     */
    public void showTipDialog(int msgId) {
        new AlertDialog.Builder(this)
                .setMessage(msgId)
                .setPositiveButton(R.string.tip_okay, null)
                .show();
    }

    public void showLoading() {
        if (loadingFragment == null) {
            loadingFragment = LoadingFragment.newInstance(getString(R.string.tip_loading));
            loadingFragment.show(getSupportFragmentManager(), "loading");
        }
    }

    /**
     * Does nothing when no loading dialog is shown. It may run after the screen was left (the share
     * chooser covers it), so the state loss is allowed.
     */
    public void hideLoading() {
        if (loadingFragment != null) {
            loadingFragment.dismissAllowingStateLoss();
            loadingFragment = null;
        }
    }

    /**
     * The daily check: it stays silent unless a newer version is found.
     */
    public void checkForUpdate() {
        requestVersionCheck(false);
    }

    /**
     * Asks the release server for the latest version. askedByUser is true when the user started the
     * check; only then are "latest" and failures reported. Callbacks run on the main thread.
     */
    public void requestVersionCheck(boolean askedByUser) {
        String baseUrl = PreferenceUtils.getString(this, "update_server_url");
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getString(R.string.update_server_url);
        }
        Call<AppVersion> call;
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(this::runOnUiThread)
                    .build();
            call = retrofit.create(UpdateService.class).getLatestVersion();
        } catch (IllegalArgumentException e) {
            // A malformed base URL, such as the unset placeholder, counts as a failed check.
            onVersionCheckFailed(askedByUser);
            return;
        }
        call.enqueue(new Callback<AppVersion>() {
            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                AppVersion version = response.body();
                if (response.isSuccessful() && version != null && version.getVersionCode() != null) {
                    onVersionReceived(version, askedByUser);
                } else {
                    onVersionCheckFailed(askedByUser);
                }
            }

            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {
                onVersionCheckFailed(askedByUser);
            }
        });
    }

    /**
     * Called after a newer version was stored; screens override it to show their update tips.
     */
    protected void onNewVersionSaved(AppVersion version) {
    }

    private void onVersionReceived(AppVersion version, boolean askedByUser) {
        PreferenceUtils.put(this, "last_check_update_time", System.currentTimeMillis());
        if (version.getVersionCode() > PackageUtils.getVersionCode(this)) {
            AppVersion.save(this, version.getVersionCode(), version.getVersionName(),
                    version.getUpdateMsgZhCn(), version.getUpdateMsgEnUs(), version.getDownloadUrl());
            PreferenceUtils.put(this, "is_need_update", true);
            if (!isFinishing()) {
                showNewVersionDialog(version);
            }
            onNewVersionSaved(version);
        } else {
            PreferenceUtils.put(this, "is_need_update", false);
            if (askedByUser) {
                showToast(getString(R.string.tip_version_latest));
            }
        }
    }

    private void onVersionCheckFailed(boolean askedByUser) {
        if (askedByUser) {
            showToast(getString(R.string.tip_check_update_failed));
        }
    }

    /**
     * The note follows the app's language: Chinese for Simplified Chinese, English otherwise.
     */
    private void showNewVersionDialog(AppVersion version) {
        boolean isChinese = Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLocale(this));
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_new_version, version.getVersionName()))
                .setMessage(isChinese ? version.getUpdateMsgZhCn() : version.getUpdateMsgEnUs())
                .setPositiveButton(R.string.btn_download, (dialog, which) -> startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()))))
                // The installed version code is stored; the daily check stays off until the
                // app is updated.
                .setNeutralButton(R.string.btn_ignore, (dialog, which) -> PreferenceUtils.put(this,
                        "ignore_update_version", PackageUtils.getVersionCode(this)))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
