package com.talbetix.mobile.android.engine;

import com.talbetix.mobile.android.engine.entities.Channel;

/**
 * ChannelManager calls this with the newly selected channel, which may be null.
 */
public interface IChannelChangedListener {
    void onChannelChanged(Channel newChannel);
}
