/*
 * Decides whether the current channel's show may be streamed, and schedules a recheck for when the
 * channel's next show starts. setCurrentServerDateProvider and setChannelManager must be called
 * before init or updateBlockingTimers, because scheduling reads the server clock and the timer
 * callback reads the current channel. When a timer fires, the callback moves to the main thread.
 * It moves the channel on to the next show if that show still matches, then asks the channel
 * manager to fire a stream change so listeners can check isChannelBlocked again.
 */
package com.talbetix.mobile.android.engine;

import android.os.Handler;
import android.os.Looper;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.engine.persistence.CurrentServerDateProvider;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelBlockingManager {

    // Making a singleton in java
    private static final ChannelBlockingManager INSTANCE = new ChannelBlockingManager();
    private CurrentServerDateProvider currentServerDateProvider;

    private ChannelBlockingManager() {
    }

    public static ChannelBlockingManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentServerDateProvider(CurrentServerDateProvider currentServerDateProvider) {
        this.currentServerDateProvider = currentServerDateProvider;
    }

    public void updateBlockingTimers(Channel channel) {
        if (channel == null)
            return;

        // A cancelled Timer cannot accept new tasks, so a fresh one is made, which leaves at most
        // one recheck pending at any time.
        timer.cancel();
        timer = new Timer();
        addTimerTask(channel.getNextTvShow());
    }

    /**
     * At the start of the given next show, the channel that still lists it as next moves on to it
     * and the blocking is checked again.
     */
    private void addTimerTask(final TvShow tvShow) {
        if (tvShow == null)
            return;

        long startTimeInUTC = tvShow.getStartDateTime().getTime();

        Date apiCurrentDate = currentServerDateProvider.getCurrentDate();

        long nowApiTimeInUTC = apiCurrentDate.getTime();
        // The delay in milliseconds is measured against server time, not the device clock. For
        // example, a show starting at 20:00 with server time 19:58 gives 120000 ms. A show that
        // has already started, where diff is zero or less, schedules nothing.
        long diff = startTimeInUTC - nowApiTimeInUTC;
        if (diff > 0) {
            timer.schedule(new TimerTask() {
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Channel channel = channelManager.getCurrentChannel();
                            // This is an identity comparison. If the channel now holds a different
                            // next show object, the current show is left as it is, but the change
                            // event still fires.
                            if (channel.getNextTvShow() == tvShow)
                                channel.setCurrentTvShow(tvShow);
                            fireBlockingChangeEvent();
                        }
                    });
                }
            }, diff);
        }
    }

    private void fireBlockingChangeEvent() {
        channelManager.fireStreamChangeEvent();
    }

    public boolean isChannelBlocked(Channel channel) {
        boolean result = false;
        if (channel != null && !channel.isRadio()) {
            TvShow currentTvShow = channel.getCurrentTvShow();
            result = isTvShowBlocked(currentTvShow);
        }
        return result;
    }

    private boolean isTvShowBlocked(TvShow tvShow) {
        boolean result = false;
        if (tvShow != null) {
            boolean isBlocked = tvShow.isStreamingBlocked();
            // we need to check if the channel is available only in Lithuania
            boolean isLithuania = false;
            String isLocationFixed = isDeviceInLithuania();
            // A location result containing ERROR counts the same as YES, so a failed lookup does
            // not block shows limited to Lithuania.
            if (isLocationFixed.contains("ERROR") || isLocationFixed.contains("YES")) {
                isLithuania = true;
            }
            boolean isDeviceAllowedToWatchInLithuaniaOnly = tvShow.isStreamingAllowedInLithuaniaOnly();

            // A show is blocked when it is marked as blocked outright, or when it is limited to
            // Lithuania and the device does not count as being there.
            if (isBlocked || (isDeviceAllowedToWatchInLithuaniaOnly && !isLithuania)) {
                result = true;
            }
        }

        return result;
    }

    private String isDeviceInLithuania() {
        return RLocationManager.instance.isDeviceInContry("LT");
    }

    private Timer timer = new Timer();


    private ChannelManager channelManager;

    public void init() {
        // Waits for channels to load by checking up to four times, sleeping one second after each
        // miss. The calling thread may block for about four seconds, and no timer is set if no
        // channel ever appears.
        for (int count = 0; count < 4; ++count) {
            if (channelManager.getCurrentChannel() != null) {
                updateBlockingTimers(channelManager.getCurrentChannel());
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace(System.err);
            }
        }
    }

    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }
}
