/*
 * Title and content row for the app-info list, tagged with type -10001.
 */
package tech.cyvilio.appmanager.model;

public class AppInfoItemModel extends BaseAppInfoItemModel {
    public AppInfoItemModel(String title, String content) {
        type = -10001;
        this.title = title;
        this.content = content;
    }
}
