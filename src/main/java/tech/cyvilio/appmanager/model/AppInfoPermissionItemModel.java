/*
 * Permission row for the app-info list, tagged with type -10003, which also carries an importance
 * flag; the two-argument constructor sets that flag to false.
 */
package tech.cyvilio.appmanager.model;

public class AppInfoPermissionItemModel extends BaseAppInfoItemModel {
    private boolean isImportant = false;

    public AppInfoPermissionItemModel(String title, String content) {
        this(title, content, false);
    }

    public AppInfoPermissionItemModel(String title, String content, boolean isImportant) {
        type = -10003;
        this.title = title;
        this.content = content;
        this.isImportant = isImportant;
    }
}
