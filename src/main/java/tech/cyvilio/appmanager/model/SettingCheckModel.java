package tech.cyvilio.appmanager.model;

public class SettingCheckModel extends BaseSettingModel {
    private boolean checked;

    public SettingCheckModel(String key, String title, boolean checked) {
        this.key = key;
        type = -10002;
        this.title = title;
        this.content = "";
        this.clickable = true;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
