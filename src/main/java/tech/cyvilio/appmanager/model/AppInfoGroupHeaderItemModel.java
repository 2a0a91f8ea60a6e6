/*
 * Header row for the app-info list, tagged with type -10000, whose content defaults to an empty
 * string.
 */
package tech.cyvilio.appmanager.model;

public class AppInfoGroupHeaderItemModel extends BaseAppInfoItemModel {

    public AppInfoGroupHeaderItemModel(String title) {
        this(title, "");
    }

    public AppInfoGroupHeaderItemModel(String title, String content) {
        type = -10000;
        this.title = title;
        this.content = content;
    }
}
