package tech.cyvilio.appmanager.model;

/**
 * A row of the settings list. key names the setting, type is the adapter's view type.
 */
public abstract class BaseSettingModel {
    protected String key;
    protected int type;
    protected String title;
    protected String content;
    protected boolean clickable = false;

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isClickable() {
        return clickable;
    }
}
