/*
 * Title and content row for the app-info list, tagged with type -10002 to set it apart from other
 * rows.
 */
package tech.cyvilio.appmanager.model;

public class AppInfoSignItemModel extends BaseAppInfoItemModel {

    public AppInfoSignItemModel(String title, String content) {
        type = -10002;
        this.title = title;
        this.content = content;
    }
}
