package com.talbetix.mobile.android.ui;

/**
 * Notified by MediaController after its pause button toggles the playback state.
 */
public interface IPauseClickListener {
    /**
     * On pause button click
     * @param paused if player is paused.
     *               True - player is paused or pause.
     *               False - player is played or play.
     */
    void onPauseClick(boolean paused);
}
