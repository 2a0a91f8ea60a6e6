/*
 * Version record with a code, a name, two update messages and a download address, persisted as
 * five separate preference entries. save writes each value under its own key and get rebuilds an
 * instance from those same keys, so the key strings in the two methods must stay identical.
 * Neither path touches id, so it stays null unless setId is called.
 */
package tech.cyvilio.appmanager.model;

import android.content.Context;

import tech.cyvilio.appmanager.util.PreferenceUtils;

public class AppVersion {
    private Integer id;
    // 版本代码
    private Integer versionCode;
    // 版本名称
    private String versionName;
    // 更新消息（中文）
    private String updateMsgZhCn;
    // 更新消息（英语）
    private String updateMsgEnUs;
    // 应用下载链接
    private String downloadUrl;

    /**
     * Leaves id unset, so every instance built here, including those from get, has a null id.
     */
    public AppVersion(Integer versionCode, String versionName, String updateMsgZhCn, String updateMsgEnUs, String downloadUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateMsgZhCn = updateMsgZhCn;
        this.updateMsgEnUs = updateMsgEnUs;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns whatever save last wrote under each key; what a key that was never saved yields
     * depends on PreferenceUtils.
     */
    public static AppVersion get(Context context) {
        return new AppVersion(
                PreferenceUtils.getInt(context, "version_code"),
                PreferenceUtils.getString(context, "version_name"),
                PreferenceUtils.getString(context, "note_cn"),
                PreferenceUtils.getString(context, "note_en"),
                PreferenceUtils.getString(context, "download_url")
        );
    }

    /**
     * The code is taken as a primitive int although the field is an Integer, so a saved record
     * always has a numeric code and never a null one.
     */
    public static void save(Context context, int versionCode, String versionName, String updateMsgZhCn, String updateMsgEnUs, String downloadUrl) {
        PreferenceUtils.put(context, "version_code", versionCode);
        PreferenceUtils.put(context, "version_name", versionName);
        PreferenceUtils.put(context, "note_cn", updateMsgZhCn);
        PreferenceUtils.put(context, "note_en", updateMsgEnUs);
        PreferenceUtils.put(context, "download_url", downloadUrl);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Integer getId() {
        return id;
    }

    public String getUpdateMsgEnUs() {
        return updateMsgEnUs;
    }

    public String getUpdateMsgZhCn() {
        return updateMsgZhCn;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUpdateMsgEnUs(String updateMsgEnUs) {
        this.updateMsgEnUs = updateMsgEnUs;
    }

    public void setUpdateMsgZhCn(String updateMsgZhCn) {
        this.updateMsgZhCn = updateMsgZhCn;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
