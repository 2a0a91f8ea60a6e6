/*
 * Shows details for one installed package as a list: basic info, the three signing digests, and
 * the requested permissions. The package name arrives in the "package_name" extra that launch()
 * sets. loadAppInfo looks the package up through PackageManager, appends rows to the items list
 * the adapter shares, and then refreshes the adapter. Tapping a signature row copies its digest to
 * the clipboard. A snackbar tip about this keeps appearing until the user acknowledges it, which
 * saves a preference. The toolbar menu opens the system settings page for the same package.
 */
package tech.cyvilio.appmanager.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.adapter.AppInfoAdapter;
import tech.cyvilio.appmanager.base.BaseActivity;
import tech.cyvilio.appmanager.util.ClipboardUtils;
import tech.cyvilio.appmanager.util.DateUtils;
import tech.cyvilio.appmanager.util.LogUtils;
import tech.cyvilio.appmanager.util.PackageUtils;
import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.util.SignatureUtils;
import tech.cyvilio.appmanager.model.AppInfoGroupHeaderItemModel;
import tech.cyvilio.appmanager.model.AppInfoItemModel;
import tech.cyvilio.appmanager.model.AppInfoPermissionItemModel;
import tech.cyvilio.appmanager.model.AppInfoSignItemModel;
import tech.cyvilio.appmanager.model.AppModel;
import tech.cyvilio.appmanager.model.BaseAppInfoItemModel;

public class AppInfoActivity extends BaseActivity {

    private final String tag = AppInfoActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private AppInfoAdapter adapter;
    /**
     * The same list instance is handed to the adapter; rows are appended to it and the adapter is
     * notified afterwards.
     */
    private List<BaseAppInfoItemModel> items = new ArrayList<>();
    private CoordinatorLayout rootLayout;
    private Toolbar toolbar;

    private void initViews() {
        rootLayout = findViewById(R.id.layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = findViewById(R.id.rv_app_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppInfoAdapter(this, items);
        // Each click passes the row's model; only signature rows react.
        adapter.setOnItemClickListener((obj) -> onItemClicked(obj));
        recyclerView.setAdapter(adapter);
        // Posting runs the load later on the main thread instead of inside onCreate.
        recyclerView.post(this::loadAppInfo);
    }

    private void onItemClicked(Object obj) {
        // Headers, basic-info rows and permission rows are ignored.
        if (obj instanceof AppInfoSignItemModel) {
            AppInfoSignItemModel model = (AppInfoSignItemModel) obj;
            ClipboardUtils.copyText(this, model.getContent());
            showToast(getString(R.string.tip_copy_to_clipboard_succeed));
        }
    }

    private void onCopyTipOkClicked(Snackbar snackbar, View view) {
        // With the flag set to false, later visits skip the tip.
        PreferenceUtils.put(this, "is_show_detail_copy_tip", false);
        snackbar.dismiss();
    }

    private void loadAppInfo() {
        String packageName = getIntent().getStringExtra("package_name");
        try {
            PackageManager pm = getPackageManager();
            // Flags 0 are enough for the name, version and update time; the permissions need the
            // second query below with GET_PERMISSIONS.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            //Base Info
            items.add(new AppInfoGroupHeaderItemModel(getString(R.string.header_base_info)));
            items.add(new AppInfoItemModel(getString(R.string.item_app_name), packageInfo.applicationInfo.loadLabel(pm).toString()));
            items.add(new AppInfoItemModel(getString(R.string.item_app_package_name), packageInfo.packageName));
            // The version text puts versionName and versionCode through one format string, so for
            // example name 1.2.0 and code 12 both appear.
            items.add(new AppInfoItemModel(getString(R.string.item_app_version), getString(R.string.format_app_version, packageInfo.versionName, packageInfo.versionCode)));
            items.add(new AppInfoItemModel(getString(R.string.item_app_last_update_time), DateUtils.formatTime(packageInfo.lastUpdateTime)));
            //Signature
            items.add(new AppInfoGroupHeaderItemModel(getString(R.string.header_sign_info)));
            // Each digest comes from the package signature and is regrouped with colons between
            // byte pairs before display.
            items.add(new AppInfoSignItemModel(getString(R.string.item_app_MD5), ClipboardUtils.formatWithColons(SignatureUtils.md5(pm, packageName))));
            items.add(new AppInfoSignItemModel(getString(R.string.item_app_SHA1), ClipboardUtils.formatWithColons(SignatureUtils.sha1(pm, packageName))));
            items.add(new AppInfoSignItemModel(getString(R.string.item_app_SHA256), ClipboardUtils.formatWithColons(SignatureUtils.sha256(pm, packageName))));
            //Permission
            PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            items.add(new AppInfoGroupHeaderItemModel(getString(R.string.header_perm_list)));
            String[] permissions = packInfo.requestedPermissions;
            // requestedPermissions is null when the app requests none, so a single placeholder row
            // with an empty second field is added instead.
            if (permissions != null) {
                for (String permission : permissions) {
                    // A requested permission that no installed package defines has no label; it is
                    // listed under its name.
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        // The row shows the readable label and keeps the raw permission name as
                        // its second field.
                        items.add(new AppInfoPermissionItemModel(permissionInfo.loadLabel(pm).toString(), permission));
                    } catch (PackageManager.NameNotFoundException ex) {
                        items.add(new AppInfoPermissionItemModel(permission, permission));
                    }
                }
            } else {
                items.add(new AppInfoPermissionItemModel(getString(R.string.tip_not_need_perm), ""));
            }

        } catch (Exception ex) {
            // Any failure is only logged; rows added before it stay in the list and are still
            // shown.
            LogUtils.log(tag, ex.getMessage());
        }
        // The refresh runs whether loading succeeded or not.
        adapter.notifyDataSetChanged();
        // The tip is shown only while this stored flag is true; pressing its action turns the flag
        // off.
        boolean isShowCopyTip = PreferenceUtils.getBoolean(this, "is_show_detail_copy_tip");
        if (isShowCopyTip) {
            Snackbar snackbar = Snackbar.make(rootLayout, R.string.tip_click_sign_to_copy, Snackbar.LENGTH_LONG);
            // The lambda captures the snackbar so the action can dismiss it after saving the flag.
            snackbar.setAction(R.string.tip_okay, (view) -> onCopyTipOkClicked(snackbar, view));
            snackbar.show();
        }
    }

    /**
     * Only the package name travels in the intent; everything else is read again from
     * PackageManager.
     */
    public static void launch(Context context, AppModel appModel) {
        Intent intent = new Intent(context, AppInfoActivity.class);
        intent.putExtra("package_name", appModel.getAppPackageName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_app_info:
                // Reads the same extra as the list and opens the system settings for that package.
                String packageName = getIntent().getStringExtra("package_name");
                PackageUtils.openAppSettings(this, packageName);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
