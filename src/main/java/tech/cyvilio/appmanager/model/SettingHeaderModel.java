/*
 * Settings-list header tagged with type -10000, holding a key and a title; its content is always
 * empty.
 */
package tech.cyvilio.appmanager.model;

public class SettingHeaderModel extends BaseSettingModel {

    public SettingHeaderModel(String key, String title) {
        this.key = key;
        type = -10000;
        this.title = title;
        this.content = "";
    }
}
