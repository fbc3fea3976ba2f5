/*
 * Pairs a group name with its channel list, holding the given list itself; only the channels have
 * a getter.
 */
package com.talbetix.mobile.android.engine.entities;

import java.util.List;

public class ChannelGroup {

    private final String name;
    private final List<Channel> channels;

    public ChannelGroup(String name, List<Channel> channels) {
        this.name = name;
        this.channels = channels;
    }

    public List<Channel> getChannels() {
        return channels;
    }

}
