/*
 * Declares access to TV-show data: channels for a set of ids, current and next shows grouped under
 * integer keys, one channel's list for a day offset, and a day limit. Every method except
 * getMaxDays may throw DataNotAvailableException.
 */
package com.talbetix.mobile.android.engine.persistence;

import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;

import java.util.List;
import java.util.Map;

public interface EpgProvider {

    List<Channel> getGridEpg(int[] channelIds, ChannelManager channelManager)
            throws DataNotAvailableException;

    Map<Integer, List<TvShow>> getCurrentAndNextTvShows() throws DataNotAvailableException;

    List<TvShow> getTvGuideList(int channelId, int daysOffset) throws DataNotAvailableException;

    int getMaxDays();

}
