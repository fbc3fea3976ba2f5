/*
 * Builds the channel list for the single LRT group. getChannelGroups makes a blocking request
 * through ChannelsService and keeps the channels that are present in the JSON, in a fixed order.
 * It tags each with its LrtChannel and then asks the injected EpgProvider for the current and next
 * shows, attaching them by channel id. Network, HTTP and format failures, as well as failures of
 * the EPG lookup, reach the caller as DataNotAvailableException.
 */
package com.talbetix.mobile.android.persistence.providers;

import android.util.Log;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.ChannelGroup;
import com.talbetix.mobile.android.engine.entities.LrtChannel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.engine.persistence.ChannelProvider;
import com.talbetix.mobile.android.engine.persistence.DataNotAvailableException;
import com.talbetix.mobile.android.engine.persistence.EpgProvider;
import com.talbetix.mobile.android.persistence.dto.channels.Channels;
import com.talbetix.mobile.android.persistence.dto.channels.Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LrtChannelProvider implements ChannelProvider {
    /**
     * Source of the current and next shows; it must be non-null, because every successful load
     * calls it.
     */
    private final EpgProvider epgProvider;

    public LrtChannelProvider(EpgProvider epgProvider) {
        this.epgProvider = epgProvider;
    }

    @Override
    public List<ChannelGroup> getChannelGroups() throws DataNotAvailableException {
        Log.d(LrtChannelProvider.class.getSimpleName(), "Fetching a list of channels");

        try {
            Call<Channels> call = ChannelsService.INSTANCE.getChannels();
            // execute is synchronous and blocks the calling thread until a response arrives or an
            // IOException is thrown.
            Response<Channels> response = call.execute();
            if (!response.isSuccessful()) {
                // The message takes the form "404: Not Found", built from the status code and
                // reason.
                throw new DataNotAvailableException(String.format("%d: %s", response.code(), response.message()));
            }
            
            Channels channels = response.body();
            // A body without response or data is treated as a format error, not as an empty
            // channel list.
            if (channels.response != null && channels.response.data != null) {
                List<Channel> lrtChannels = getNonNullChannels(channels.response.data);
                initCurrentAndNextTvShows(lrtChannels);
                // Always one group named LRT; it holds zero channels if every entry in data was
                // null.
                return Collections.singletonList(new ChannelGroup("LRT", lrtChannels));
            } else {
                throw new DataNotAvailableException("Unrecognised JSON format");
            }
        } catch (IOException e) {
            throw new DataNotAvailableException(e);
        }
    }

    /**
     * The order of the result is fixed here (LTV1, LTV2, WORLD, LR, Klasika, Opus), whatever order
     * the JSON uses; a missing entry is skipped and not added as null.
     */
    private List<Channel> getNonNullChannels(Data data) {
        List<Channel> channels = new ArrayList<Channel>();
        initAndAddIfNotNull(data.televizija, LrtChannel.TELEVIZIJA, channels);
        initAndAddIfNotNull(data.kultura, LrtChannel.KULTURA, channels);
        initAndAddIfNotNull(data.lituanica, LrtChannel.LITUANICA, channels);
        initAndAddIfNotNull(data.radijas, LrtChannel.RADIJAS, channels);
        initAndAddIfNotNull(data.klasika, LrtChannel.KLASIKA, channels);
        initAndAddIfNotNull(data.opus, LrtChannel.OPUS, channels);
        return channels;
    }

    private void initAndAddIfNotNull(Channel channel, LrtChannel lrtChannel, List<Channel> channels) {
        if (channel != null) {
            // Tagging happens before initCurrentAndNextTvShows runs, and that method matches shows
            // by channel.getId().
            channel.initAsLrtChannel(lrtChannel);
            channels.add(channel);
        }
    }

    /**
     * Each map value is read as a two-element list, current at index 0 and next at index 1, either
     * of which may be null, which is the shape LrtEpgProvider builds. For example, an entry 5 →
     * [A, B] sets A and B on the channel whose id is 5. A channel with no entry is not touched.
     */
    private void initCurrentAndNextTvShows(List<Channel> channels) throws DataNotAvailableException {
        Map<Integer, List<TvShow>> currentAndNextTvShows = epgProvider.getCurrentAndNextTvShows();

        for (Integer channelId : currentAndNextTvShows.keySet()) {
            TvShow nowTvShow = currentAndNextTvShows.get(channelId).get(0);
            TvShow nextTvShow = currentAndNextTvShows.get(channelId).get(1);
            
            for (Channel channel : channels) {
                // The Integer key is unboxed here, so ids are compared by value and not by
                // reference.
                if (channel.getId() == channelId) {
                    channel.setCurrentTvShow(nowTvShow);
                    channel.setNextTvShow(nextTvShow);
                }
            }
        }
    }

}
