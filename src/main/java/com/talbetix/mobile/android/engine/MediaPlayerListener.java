/*
 * Callback contract through which a player reports that it is prepared, paused, resumed, cancelled
 * or has hit an error.
 */
package com.talbetix.mobile.android.engine;

public interface MediaPlayerListener {
    void prepared();
    void paused();
    void resumed();
    void cancelled();
    void errorOccurred();
}
