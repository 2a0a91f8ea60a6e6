package tech.cyvilio.appmanager.callback;

/**
 * Told when an item changed or was tapped.
 */
public interface ChangeCallback<T> {
    void onChange(T data);
}
