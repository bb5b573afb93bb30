package me.kazan.radabot.callback;

/**
 * Action callback
 */

public interface ActionCallback<T> extends Callback {

    /**
     * callback on action
     * @param action
     */
    void onAction(T action);
}
