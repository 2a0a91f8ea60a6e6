/*
 * Shows the installed apps in a list that can be refreshed, searched, put into a multi-select
 * mode, or tapped to open a bottom-sheet of actions for one app. A refresh loads every app into
 * allApps on a worker thread and maps each package name to its position in packageIndexMap. It
 * then copies allApps into shownApps on the UI thread, and shownApps is the list the adapter
 * draws. A search query rebuilds shownApps from allApps. The adapter reports back through
 * onChange, which opens the action sheet, onResult, which enters selection mode, and onItem, which
 * retitles the toolbar and rebuilds the menu. A receiver registered in onCreate and unregistered
 * in onDestroy removes uninstalled apps from the list.
 */
package tech.cyvilio.appmanager.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.adapter.AppListAdapter;
import tech.cyvilio.appmanager.base.BaseActivity;
import tech.cyvilio.appmanager.callback.ChangeCallback;
import tech.cyvilio.appmanager.callback.ItemCallback;
import tech.cyvilio.appmanager.callback.ResultListener;
import tech.cyvilio.appmanager.decoration.AppListItemDecoration;
import tech.cyvilio.appmanager.model.AppVersion;
import tech.cyvilio.appmanager.util.ClipboardUtils;
import tech.cyvilio.appmanager.util.FileUtils;
import tech.cyvilio.appmanager.util.PackageUtils;
import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.model.AppModel;

/**
 * Main screen listing the installed apps
 */

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener, ItemCallback<AppModel>, ChangeCallback<AppModel>,
        ResultListener<AppModel>, NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView appListView;
    private AppListAdapter appAdapter;

    private TextView tipView;
    private TextView settingTipView;

    private Toolbar toolbar;
    private MenuItem searchMenuItem;
    private SearchView searchView;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Package name to index in allApps. loadApps fills it, removeAppFromList shifts it, and
     * copying the selected package names reads it.
     */
    private HashMap<String, Integer> packageIndexMap = new HashMap<>();
    /**
     * Every app from the last load, unfiltered; each search starts again from this list rather
     * than from shownApps.
     */
    private List<AppModel> allApps = new ArrayList<>();
    /**
     * The list handed to the adapter in initViews. It is cleared and refilled in place, followed
     * by notifyDataSetChanged, and never reassigned.
     */
    private List<AppModel> shownApps = new ArrayList<>();

    /**
     * Listens for package removals. An update that replaces a package also sends a removal with
     * EXTRA_REPLACING set; that case is ignored, so the updated app stays listed.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !isReplacing) {
                String data = intent.getDataString();
                if (data != null) {
                    // The data string is a package URI such as "package:com.example.notes", so
                    // stripping the scheme leaves "com.example.notes".
                    String packageName = data.replace("package:", "");
                    // allApps and the adapter are updated separately, and the count shown is then
                    // read from shownApps.
                    removeAppFromList(packageName);
                    appAdapter.removeItem(packageName);
                    tipView.setText(getString(R.string.format_app_count, shownApps.size()));
                }
                showToast(getString(R.string.tip_success));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initViews must run before the receiver is registered, because the receiver writes to
        // appAdapter and tipView, which initViews assigns.
        initAnalytics();
        initViews();
        registerPackageReceiver();
        checkUpdateIfNeeded();
    }

    /**
     * Two menus exist: the batch menu in selection mode and the search menu otherwise.
     * invalidateOptionsMenu in onItem and exitSelectionMode rebuilds it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (appAdapter != null && appAdapter.isSelectMode()) {
            getMenuInflater().inflate(R.menu.main_multi_choose, menu);

            MenuItem item = menu.findItem(R.id.item_change_all_status);
            // When the selected count equals the number of shown apps, the toggle offers to clear
            // the selection instead.
            if (appAdapter.getSelectedCount() == shownApps.size()) {
                item.setIcon(R.drawable.ic_check_box_outline_24dp);
                item.setTitle(R.string.menu_cancel_select_all);
            } else {
                item.setIcon(R.drawable.ic_check_box_24dp);
                item.setTitle(R.string.menu_select_all);
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);

            // searchMenuItem and searchView are assigned only when the normal menu is inflated;
            // while the selection menu is showing they keep their earlier values.
            searchMenuItem = menu.findItem(R.id.item_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPackageReceiver in onCreate.
        unregisterPackageReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_change_all_status) {
            // Uses the same test as onCreateOptionsMenu: when every shown app is selected, the
            // item clears the selection; otherwise it selects all. Either way, the title shows the
            // count read after the change.
            if (appAdapter.getSelectedCount() == shownApps.size()) {
                appAdapter.unselectAll();
                toolbar.setTitle(getString(R.string.tip_number_of_selected, appAdapter.getSelectedCount()));
            } else {
                appAdapter.selectAll();
                toolbar.setTitle(getString(R.string.tip_number_of_selected, appAdapter.getSelectedCount()));
            }
        } else if (item.getItemId() == R.id.item_copy_package_name) {
            // Writes one package name per line for each selected key found in packageIndexMap. For
            // example, two selected apps give "com.a\ncom.b\n". Keys missing from the map are
            // skipped, so the copied text can be empty.
            StringBuilder builder = new StringBuilder();
            for (String key : appAdapter.getSelectedItems().keySet()) {
                Integer index = packageIndexMap.get(key);
                if (index != null) {
                    builder.append(allApps.get(index).getAppPackageName());
                    builder.append("\n");
                }
            }
            ClipboardUtils.copyText(this, builder.toString());
            showToast(getString(R.string.tip_success));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then leaves selection mode, and only then falls through to
        // the default behaviour.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (appAdapter != null && appAdapter.isSelectMode()) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clearing focus dismisses the keyboard. Returning false leaves SearchView's default
        // submit handling in place.
        if (searchView != null) {
            searchView.clearFocus();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering is skipped while a refresh spinner is showing or selection mode is active, so
        // shownApps is not rebuilt during a load or under an active selection. The match is a
        // case-insensitive substring test on name or package name. For example, "cam" matches
        // "Camera" and "com.example.camscanner", and an empty query matches every app.
        if (!swipeRefreshLayout.isRefreshing() &&
                ((appAdapter == null) || (!appAdapter.isSelectMode()))) {
            shownApps.clear();
            for (AppModel app : allApps) {
                if (app.getAppName().toLowerCase().contains(newText.toLowerCase()) ||
                        app.getAppPackageName().toLowerCase().contains(newText.toLowerCase())) {
                    shownApps.add(app);
                }
            }
            tipView.setText(getString(R.string.format_app_count, shownApps.size()));
            appAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        refreshApps();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before any action runs. Returning true marks the tapped item as
        // handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.item_launch_in_store: {
                // An empty package name is passed here because the store screen opens from the
                // drawer without a chosen app.
                LaunchInStoreActivity.launch(MainActivity.this, "");
                break;
            }
            case R.id.item_settings: {
                SettingsActivity.launch(MainActivity.this);
                break;
            }
            case R.id.item_web_manager: {
                UploadWebActivity.launch(MainActivity.this);
                break;
            }
            case R.id.item_feedback: {
                Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                // The feedback screen receives the device model, this app's version name and the
                // OS release as string extras.
                intent.putExtra("args_model", Build.MODEL);
                intent.putExtra("args_client_version", PackageUtils.getVersionName(this));
                intent.putExtra("args_os_version", Build.VERSION.RELEASE);
                startActivity(intent);
                break;
            }
        }
        return true;
    }

    @Override
    public void onChange(AppModel data) {
        // Taps open the action sheet only outside selection mode.
        if (!appAdapter.isSelectMode()) {
            showActionDialog(data);
        }
    }

    @Override
    public void onResult(AppModel data) {
        // Only the activity's toolbar and refresh state change here; the adapter reports its own
        // selection through isSelectMode and getSelectedCount.
        enterSelectionMode();
    }

    @Override
    public void onItem(AppModel data) {
        // In selection mode the title shows the selected count; otherwise it shows the app name.
        // invalidateOptionsMenu makes onCreateOptionsMenu pick the matching menu and refresh the
        // select-all toggle.
        if (appAdapter.isSelectMode()) {
            toolbar.setTitle(getString(R.string.tip_number_of_selected,
                    appAdapter.getSelectedCount()));
        } else {
            toolbar.setTitle(R.string.app_name);
        }
        invalidateOptionsMenu();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private void initAnalytics() {
        // The analytics and crash SDK is started only when not yet configured, so a recreated
        // activity does not start it twice.
        if (!AppCenter.isConfigured()) {
            AppCenter.start(getApplication(), "APP_CENTER_APP_SECRET"
                    , Analytics.class, Crashes.class);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon; syncState draws the icon to match the
        // drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        MenuItem settingsMenu = navigationView.getMenu().findItem(R.id.item_settings);
        View actionView = settingsMenu.getActionView();
        // The settings item's action view shows a new-version tip when "is_need_update" is set.
        // settingTipView stays null when there is no action view, which onNewVersionSaved checks
        // for.
        if (actionView != null) {
            settingTipView = actionView.findViewById(R.id.tv_setting_tip);
            if (PreferenceUtils.getBoolean(this, "is_need_update")) {
                settingTipView.setText(R.string.tip_new_version);
            }
        }
        navigationView.setNavigationItemSelectedListener(this);

        swipeRefreshLayout = findViewById(R.id.swipe);
        appListView = findViewById(R.id.rv_app_list);
        tipView = findViewById(R.id.tv_tip);

        // The adapter is given shownApps; every later filter, load and removal changes that list's
        // contents.
        appAdapter = new AppListAdapter(this, shownApps);
        appAdapter.setItemCallback(this);
        appAdapter.setChangeCallback(this);
        appAdapter.setResultListener(this);

        appListView.setAdapter(appAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        appListView.setLayoutManager(layoutManager);
        appListView.addItemDecoration(new AppListItemDecoration(this));

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The long-press tip is shown on each launch while "is_show_main_batch_tip" is true; its
        // action turns the tip off.
        if (PreferenceUtils.getBoolean(this, "is_show_main_batch_tip")) {
            Snackbar snackbar = Snackbar.make(drawerLayout,
                    R.string.tip_long_click, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.tip_okay, view -> disableBatchTip(snackbar, view));
            snackbar.show();
        }

        // Posting delays the first load until the current UI work, including the rest of onCreate,
        // has finished.
        appListView.post(() -> {
            refreshApps();
        });
    }

    private void checkUpdateIfNeeded() {
        // Checks run at most once a day: the last check time plus one calendar day must already
        // have passed. For example, a check at 09:00 yesterday gives a threshold of 09:00 today,
        // so one runs at 10:00 but not at 08:00. The check is also skipped when
        // "ignore_update_version" equals this build's version code.
        long lastCheckUpdateTime = PreferenceUtils.getLong(this, "last_check_update_time");
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastCheckUpdateTime);
        lastCal.add(Calendar.DATE, 1);
        boolean isNeedCheck = Calendar.getInstance().getTimeInMillis()
                > lastCal.getTimeInMillis();
        int ignoreVersion = PreferenceUtils.getInt(this, "ignore_update_version");
        boolean isIgnore = ignoreVersion == PackageUtils.getVersionCode(this);
        if (!isIgnore && isNeedCheck) {
            // checkForUpdate comes from BaseActivity, and a newly saved version comes back through
            // onNewVersionSaved.
            checkForUpdate();
        }
    }

    @Override
    protected void onNewVersionSaved(AppVersion version) {
        // Null when the settings drawer item had no action view.
        if (settingTipView != null) {
            settingTipView.setText(R.string.tip_new_version);
        }
    }

    private void disableBatchTip(Snackbar snackbar, View v) {
        // Saving false stops the tip from appearing on later launches.
        PreferenceUtils.put(this, "is_show_main_batch_tip", false);
        snackbar.dismiss();
    }

    private void refreshApps() {
        // Collapses the search box so the reloaded list is not shown under an old query.
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        appListView.scrollToPosition(0);
        // The spinner is turned on before the worker thread starts, and updateAppListUi turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        // Package queries run on a separate thread, off the UI thread.
        new Thread(this::loadApps).start();
    }

    private void loadApps() {
        // Runs on the worker thread. After loading, each app's package name maps to its position;
        // for example, the third app maps to 2.
        allApps.clear();
        boolean isShowSystemApp = PreferenceUtils.getBoolean(this, "is_show_system_app");
        PackageUtils.loadInstalledApps(this,
                allApps, isShowSystemApp
        );
        for (int index = 0; index < allApps.size(); index++) {
            packageIndexMap.put(allApps.get(index).getAppPackageName(), index);
        }
        // View updates are posted back to the main thread, because views may only be touched
        // there.
        runOnUiThread(this::updateAppListUi);
    }

    private void updateAppListUi() {
        // Resets shownApps to the full list, dropping any search filter.
        shownApps.clear();
        shownApps.addAll(allApps);
        tipView.setText(getString(R.string.format_app_count, shownApps.size()));
        appAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void enterSelectionMode() {
        // Selection mode pins the toolbar by switching its scroll flags, swaps the drawer icon for
        // a close button, and disables swipe-to-refresh so a reload cannot replace the list under
        // the selection.
        AppBarLayout.LayoutParams para = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        para.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        toolbar.setNavigationOnClickListener(this::onCloseClick);
        swipeRefreshLayout.setEnabled(false);
    }

    private void exitSelectionMode() {
        // Clears the adapter's selection state first, then restores the toolbar's scroll flags,
        // drawer icon and title, rebuilds the menu, re-enables swipe-to-refresh and reloads the
        // apps.
        appAdapter.exitSelectMode();
        AppBarLayout.LayoutParams para = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        para.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        // The close listener replaced the toggle's own click handling, so toggleDrawer takes over
        // the navigation icon; syncState restores the drawer icon.
        toolbar.setNavigationOnClickListener(this::toggleDrawer);
        drawerToggle.syncState();
        toolbar.setTitle(R.string.app_name);
        invalidateOptionsMenu();
        swipeRefreshLayout.setEnabled(true);
        refreshApps();
    }

    private void onCloseClick(View v) {
        exitSelectionMode();
    }

    private void toggleDrawer(View v) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void showActionDialog(AppModel data) {
        // Dismisses the search keyboard before the sheet opens.
        if (searchView != null) {
            searchView.clearFocus();
        }
        BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_app_action, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(data.getAppName());
        ((TextView) view.findViewById(R.id.tv_version)).setText(getString(R.string.format_app_version, data.getAppVersionName(), data.getAppVersionCode()));
        view.findViewById(R.id.tv_launch_store_page).setOnClickListener(v -> launchInStorePage(data, dialog, v));
        view.findViewById(R.id.tv_share).setOnClickListener(v -> shareApp(data, dialog, v));
        TextView launchView = view.findViewById(R.id.tv_launch);
        // Launch is hidden for this app itself, and uninstall is hidden for system apps.
        launchView.setVisibility(data.getAppPackageName().equals(
                getPackageName()) ? View.GONE : View.VISIBLE);
        launchView.setOnClickListener(v -> launchApp(data, dialog, v));
        TextView uninstallView = view.findViewById(R.id.tv_uninstall);
        uninstallView.setVisibility(data.isSystemApp() ? View.GONE : View.VISIBLE);
        uninstallView.setOnClickListener(v -> uninstallApp(data, dialog, v));
        // Copying leaves the sheet open, unlike the other actions, which dismiss it.
        view.findViewById(R.id.tv_copy_package_name).setOnClickListener(v -> copyPackageName(data, v));
        view.findViewById(R.id.tv_detail).setOnClickListener(v -> openDetail(data, dialog, v));
        view.findViewById(R.id.tv_sys_detail).setOnClickListener(v -> openSystemDetail(data, dialog, v));
        dialog.setContentView(view);
        dialog.show();
    }

    private void launchApp(AppModel data, BottomSheetDialog dialog,
                           View v) {
        // Any exception while launching counts as a failure: the sheet stays open and a failure
        // toast is shown.
        boolean isSuccess = false;
        try {
            isSuccess = PackageUtils.launchApp(this, data.getAppPackageName());
        } catch (Exception ex) {
        }
        if (isSuccess) {
            dialog.dismiss();
        } else {
            showToast(getString(R.string.tip_failed_to_launch_app));
        }
    }

    private void uninstallApp(AppModel data, BottomSheetDialog dialog, View v) {
        // The sheet closes right away; the list changes only when the package-removed broadcast
        // arrives.
        PackageUtils.uninstallApp(this, data.getAppPackageName());
        dialog.dismiss();
    }

    private void copyPackageName(AppModel data, View v) {
        ClipboardUtils.copyText(this, data.getAppPackageName());
        showToast(getString(R.string.tip_success));
    }

    private void openDetail(AppModel data, BottomSheetDialog dialog, View v) {
        AppInfoActivity.launch(this, data);
        dialog.dismiss();
    }

    private void openSystemDetail(AppModel data, BottomSheetDialog dialog, View v) {
        PackageUtils.openAppSettings(this, data.getAppPackageName());
        dialog.dismiss();
    }

    private void launchInStorePage(AppModel data, BottomSheetDialog dialog, View v) {
        LaunchInStoreActivity.launch(this, data.getAppPackageName());
        dialog.dismiss();
    }

    private void shareApp(AppModel data, BottomSheetDialog dialog, View v) {
        File fromPath = new File(data.getAppFilePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showLoading();
            new Thread(() -> {
                shareApkFile(data, fromPath, dialog);
            }).start();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fromPath));
            startActivity(Intent.createChooser(intent, getString(R.string.dialog_title_share)));
            dialog.dismiss();
        }
    }

    private void shareApkFile(AppModel data, File fromPath, BottomSheetDialog dialog) {
        // Uses external cache storage, or the internal cache when getExternalCacheDir returns
        // null.
        File folder = getExternalCacheDir();
        if (folder == null) {
            folder = getCacheDir();
        }
        folder = new File(folder.getAbsoluteFile() + "/extracted_apks");
        folder.mkdirs();
        FileUtils.deleteFile(folder);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            // The copy is named after the app, so "Notes" becomes "extracted_apks/Notes.apk"; a
            // separator in the name becomes "_", keeping the copy in that folder.
            File toPath = new File(folder.getAbsoluteFile() + String.format("/%s.apk", data.getAppName().replace(File.separatorChar, '_')));
            FileUtils.copyFile(fromPath, toPath);
            // The authority is this app's package name plus ".apkprovider", for example
            // "com.example.app.apkprovider".
            Uri shareUri = FileProvider.getUriForFile(this, getPackageName() + ".apkprovider",
                    toPath);
            // The read grant lets the chosen app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (shareUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                startActivity(Intent.createChooser(intent, getString(R.string.dialog_title_share)));
                dialog.dismiss();
            } else {
                showToast(getString(R.string.tip_failed_to_share));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            showToast(getString(R.string.tip_failed_to_share));
        }
        // Hides the indicator from showLoading on the UI thread after both success and an
        // IOException.
        runOnUiThread(this::hideLoading);
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Removal broadcasts carry a package: URI; without this data scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, filter);
    }

    private void removeAppFromList(String packageName) {
        // Removes only the first app with that package name, then stops.
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).getAppPackageName().equals(packageName)) {
                allApps.remove(i);
                // The apps after it moved up by one, and copying looks them up by index.
                packageIndexMap.remove(packageName);
                // For example, removing b from [a, b, c] moves c from 2 to 1, so its map entry is
                // rewritten to 1.
                for (int j = i; j < allApps.size(); j++) {
                    packageIndexMap.put(allApps.get(j).getAppPackageName(), j);
                }
                break;
            }
        }
    }

    private void unregisterPackageReceiver() {
        unregisterReceiver(packageRemovedReceiver);
    }
}
