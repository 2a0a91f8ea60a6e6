package tech.cyvilio.appmanager.callback;

/**
 * Told about one item, for example a row whose check state changed.
 */
public interface ItemCallback<T> {
    void onItem(T data);
}
