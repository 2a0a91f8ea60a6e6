/*
 * Settings-list row tagged with type -10001, holding a key, title and content; the three-argument
 * constructor makes the row non-clickable, and the four-argument one takes the flag.
 */
package tech.cyvilio.appmanager.model;

public class SettingItemModel extends BaseSettingModel {

    public SettingItemModel(String key, String title, String content) {
        this(key, title, content, false);
    }

    public SettingItemModel(String key, String title, String content, boolean clickable) {
        this.key = key;
        type = -10001;
        this.title = title;
        this.content = content;
        this.clickable = clickable;
    }
}
