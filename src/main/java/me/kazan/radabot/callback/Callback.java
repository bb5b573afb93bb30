package me.kazan.radabot.callback;

/**
 * Root callback
 */

public interface Callback {
    // just marked as callback object
}
