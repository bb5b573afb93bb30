package me.kazan.radabot.callback;

/**
 * result callback
 */

public interface ResultCallback<T> extends Callback {

    /**
     * callback on result
     * @param result
     */
    void onResult(T result);
}
