package com.talbetix.mobile.android.engine;

import com.talbetix.mobile.android.engine.entities.Stream;

/**
 * ChannelManager calls this with the selected stream, which may be null.
 */
public interface IStreamChangedListener {
    void onStreamChanged(Stream newStream);
}
