package com.talbetix.mobile.android.ui;

/**
 * Queried by MediaController on every update to set the pause icon.
 */
public interface IVideoStateProvider {
    /**
     * Method to check if video is playing
     * @return Is video is playing
     */
    boolean isVideoPlaying();
}
