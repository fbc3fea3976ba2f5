/*
 * Supplies the channel groups and throws DataNotAvailableException when they cannot be obtained.
 */
package com.talbetix.mobile.android.engine.persistence;

import com.talbetix.mobile.android.engine.entities.ChannelGroup;

import java.util.List;

public interface ChannelProvider {

    List<ChannelGroup> getChannelGroups() throws DataNotAvailableException;

}
