/*
 * Mutable holder for one app's details: display name, package name, file path, version name and
 * code, a system flag and an icon. Values are filled through setters and read through getters with
 * no validation. Until set, the strings and the icon are null, the version code is 0 and the
 * system flag is false.
 */
package tech.cyvilio.appmanager.model;

import android.graphics.drawable.Drawable;

public class AppModel {
    private String appName;
    private String appPackageName;
    private String appFilePath;
    private String appVersionName;
    private int appVersionCode;
    private boolean isSystemApp = false;
    /**
     * Holds a Drawable reference, so the loaded image stays reachable for as long as this model is
     * referenced.
     */
    private Drawable icon;

    public String getAppFilePath() {
        return appFilePath;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setAppFilePath(String appFilePath) {
        this.appFilePath = appFilePath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }
}
