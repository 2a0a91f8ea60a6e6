/*
 * Shows a settings list of header, checkbox and text rows and stores the user's choices in
 * preferences. The rows are BaseSettingModel entries built once in initViews and handed to
 * SettingsAdapter. Clicks come back through itemClickListener and are dispatched by each row's key
 * string. Language and day/night choices are stored as indices into string-array resources, and
 * the matching row's text is updated in place. Day/night is applied at once, while a language
 * change only shows a tip. A version saved by the inherited update check rewrites the update row.
 */
package tech.cyvilio.appmanager.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.adapter.SettingsAdapter;
import tech.cyvilio.appmanager.base.BaseActivity;
import tech.cyvilio.appmanager.callback.ChangeCallback;
import tech.cyvilio.appmanager.util.PackageUtils;
import tech.cyvilio.appmanager.util.PreferenceUtils;
import tech.cyvilio.appmanager.model.AppVersion;
import tech.cyvilio.appmanager.model.BaseSettingModel;
import tech.cyvilio.appmanager.model.SettingCheckModel;
import tech.cyvilio.appmanager.model.SettingHeaderModel;
import tech.cyvilio.appmanager.model.SettingItemModel;

/**
 * The UI of changing settings
 */

public class SettingsActivity extends BaseActivity {

    private RecyclerView settingsList;
    private List<BaseSettingModel> settingItems = new ArrayList<>();
    /**
     * Forwards each adapter click to onSettingItemClick; initViews passes it to the adapter.
     */
    private ChangeCallback<BaseSettingModel> itemClickListener = (baseSettingModel) -> onSettingItemClick(baseSettingModel);
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        settingsList = findViewById(R.id.rv_settings);
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        SettingsAdapter settingsAdapter = new SettingsAdapter(this, settingItems);
        settingsAdapter.setChangeCallback(this.itemClickListener);
        settingsList.setAdapter(settingsAdapter);

        // Headers have an empty key, so onSettingItemClick matches no case for them.
        settingItems.add(new SettingHeaderModel("", getString(R.string.pref_normal)));
        boolean isShowSystemApp = PreferenceUtils.getBoolean(this, "is_show_system_app");
        settingItems.add(new SettingCheckModel("key_is_show_system_app",
                getString(R.string.pref_is_show_system_app), isShowSystemApp));
        // The stored index picks the display name from R.array.language; for example, index 1
        // shows the array's second entry. The selection dialog uses the same index.
        int languageIndex = PreferenceUtils.getInt(this, "key_language");
        String[] languages = getResources().getStringArray(R.array.language);
        settingItems.add(new SettingItemModel("key_language", getString(R.string.pref_language),
                languages[languageIndex], true));
        int dayNightIndex = PreferenceUtils.getInt(this, "key_day_night");
        String[] dayNightModes = getResources().getStringArray(R.array.day_night);
        settingItems.add(new SettingItemModel("key_day_night", getString(R.string.pref_day_night),
                dayNightModes[dayNightIndex], true));

        settingItems.add(new SettingHeaderModel("", getString(R.string.pref_about)));
        String latestVersion = getString(R.string.tip_version_latest);
        // The update row reads as up to date unless "is_need_update" is set; then it shows the
        // release text with the saved version's name.
        if (PreferenceUtils.getBoolean(this, "is_need_update")) {
            latestVersion = getString(R.string.tip_new_version_release,
                    AppVersion.get(this).getVersionName());
        }
        settingItems.add(new SettingItemModel("key_update", getString(R.string.tip_check_version),
                latestVersion, true));
        // Empty key, so clicks on the version row do nothing.
        settingItems.add(new SettingItemModel("", getString(R.string.pref_version_name),
                getString(R.string.format_app_version, PackageUtils.getVersionName(this),
                        PackageUtils.getVersionCode(this))));
    }

    private void onSettingItemClick(BaseSettingModel baseSettingModel) {
        // Dispatches on the row's key string; any key without a case is ignored.
        switch (baseSettingModel.getKey()) {
            case "key_is_show_system_app":
                SettingCheckModel checkModel = (SettingCheckModel) baseSettingModel;
                // Stores whatever isChecked reports at the moment of the click.
                PreferenceUtils.put(this, "is_show_system_app", checkModel.isChecked());
                break;
            case "key_language":
                showLanguageDialog();
                break;
            case "key_day_night":
                showDayNightDialog();
                break;
            case "key_update":
                // requestVersionCheck comes from BaseActivity; a newly saved version updates the
                // row through onNewVersionSaved.
                requestVersionCheck(true);
                break;
        }
    }

    private void showLanguageDialog() {
        // The stored index is preselected, and picking an entry closes the dialog at once.
        int previousIndex = PreferenceUtils.getInt(this, "key_language");
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(R.array.language, previousIndex, (dialogInterface, i) -> {
                    onLanguageSelected(dialogInterface, i);
                }).create().show();
    }

    private void showDayNightDialog() {
        int previousIndex = PreferenceUtils.getInt(this, "key_day_night");
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(R.array.day_night, previousIndex, (dialogInterface, i) -> {
                    onDayNightSelected(dialogInterface, i);
                }).create().show();
    }

    private void onLanguageSelected(DialogInterface dialogInterface, int index) {
        saveLanguage(index);
        dialogInterface.dismiss();
        // The new language is only saved here; the tip dialog is shown instead of applying it.
        showTipDialog(R.string.tip_pref_language);
    }

    private void onDayNightSelected(DialogInterface dialogInterface, int index) {
        saveDayNight(index);
        // Index 0 follows the system, 1 forces light and 2 forces dark, so R.array.day_night must
        // list its entries in that order. Other indices are saved but not applied.
        switch (index) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
        dialogInterface.dismiss();
    }

    private void saveLanguage(int languageIndex) {
        PreferenceUtils.put(this, "key_language", languageIndex);
        String[] languages = getResources().getStringArray(R.array.language);
        // Finds the first row with this key, sets its text to the chosen array entry and redraws
        // only that row.
        for (int index = 0; index < settingItems.size(); index++) {
            BaseSettingModel model = settingItems.get(index);
            if ("key_language".equals(model.getKey())) {
                model.setContent(languages[languageIndex]);
                settingsList.getAdapter().notifyItemChanged(index);
                break;
            }
        }
    }

    private void saveDayNight(int dayNightIndex) {
        PreferenceUtils.put(this, "key_day_night", dayNightIndex);
        String[] dayNightModes = getResources().getStringArray(R.array.day_night);
        for (int index = 0; index < settingItems.size(); index++) {
            BaseSettingModel model = settingItems.get(index);
            if ("key_day_night".equals(model.getKey())) {
                model.setContent(dayNightModes[dayNightIndex]);
                settingsList.getAdapter().notifyItemChanged(index);
                break;
            }
        }
    }

    @Override
    protected void onNewVersionSaved(AppVersion version) {
        // Same key lookup as saveLanguage, rewriting the update row with the new version's name.
        for (int index = 0; index < settingItems.size(); index++) {
            BaseSettingModel model = settingItems.get(index);
            if ("key_update".equals(model.getKey())) {
                model.setContent(getString(R.string.tip_new_version_release, version.getVersionName()));
                settingsList.getAdapter().notifyItemChanged(index);
                break;
            }
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
