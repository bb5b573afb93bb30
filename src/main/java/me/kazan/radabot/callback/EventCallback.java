package me.kazan.radabot.callback;

/**
 * Event callback: error or change state, ...
 */

public interface EventCallback<T> extends Callback {

    /**
     * Callback an event
     * @param t
     */
    void onEvent(T t);
}
