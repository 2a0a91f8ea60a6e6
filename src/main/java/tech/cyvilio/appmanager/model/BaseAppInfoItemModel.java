package tech.cyvilio.appmanager.model;

/**
 * A row of the app details list. type is the adapter's view type, set by each subclass.
 */
public abstract class BaseAppInfoItemModel {
    protected int type;
    protected String title;
    protected String content;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
