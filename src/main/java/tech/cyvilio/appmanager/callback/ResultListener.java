package tech.cyvilio.appmanager.callback;

/**
 * Receives the result of an action, for example the row that was long-pressed.
 */
public interface ResultListener<T> {
    void onResult(T data);
}
