/*
 * Holds the loaded channel groups, an index of channels by id, the selected channel and its
 * selected stream, and tells listeners when the channel or stream changes. loadChannels fetches
 * the groups off the main thread and reports SUCCESS_MESSAGE or ERROR_MESSAGE to the caller's
 * handler. EPG results are written into the channels through refreshCurrentAndNextTvShows.
 * Selecting a channel clears the stream, fires the channel event, then picks a default stream and
 * fires the stream event, so stream listeners hear after channel listeners.
 */
package com.talbetix.mobile.android.engine;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.ChannelGroup;
import com.talbetix.mobile.android.engine.entities.Stream;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.engine.persistence.ChannelProvider;
import com.talbetix.mobile.android.engine.persistence.DataNotAvailableException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelManager {

    public static final int SUCCESS_MESSAGE = 1;
    public static final int ERROR_MESSAGE = -1;
    public List<ChannelGroup> channelGroups = new ArrayList<>();
    private SparseArray<Channel> channelsById = new SparseArray<>();
    private ArrayList<IChannelChangedListener> channelChangeListeners = new ArrayList<IChannelChangedListener>();
    private ArrayList<IStreamChangedListener> streamChangeListeners = new ArrayList<IStreamChangedListener>();
    private ChannelProvider channelProvider;
    private int currentChannelID;
    private Stream currentStream;
    /**
     * Preferred position in a channel's stream list, which is clamped to the last stream when the
     * list is shorter.
     */
    private int defaultStreamIndex = 1;
    public ChannelManager(ChannelProvider channelProvider) {
        this.channelProvider = channelProvider;
    }

    public void loadChannels(Handler handler) {
        new AsyncTask<Handler, Void, Object>() {
            protected Object doInBackground(Handler[] handlers) {
                try {
                    // Runs on the background thread. setChannelGroups and getChannelById share the
                    // object lock, so a lookup by id waits until the index has been rebuilt.
                    setChannelGroups(channelProvider.getChannelGroups());
                } catch (DataNotAvailableException e) {
                    Log.e(ChannelManager.class.getSimpleName(), "Unable to fetch a list of channels", e);
                    return new LoadingResult(handlers[0], false);
                }
                return new LoadingResult(handlers[0], true);
            }

            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                LoadingResult loadingResult = (LoadingResult) o;
                // onPostExecute runs on the main thread, so the handler hears the result only
                // after the groups are stored.
                sendMessageToHandler(loadingResult.handler, loadingResult.isSuccess);
            }
        }.execute(handler);
    }

    private void sendMessageToHandler(Handler handler, boolean isSuccess) {
        int messageWhat = isSuccess ? SUCCESS_MESSAGE : ERROR_MESSAGE;
        handler.sendEmptyMessage(messageWhat);
    }

    public List<ChannelGroup> getChannelGroups() {
        return channelGroups;
    }

    public synchronized void setChannelGroups(List<ChannelGroup> channelGroups) {
        this.channelGroups = channelGroups;
        // The index is rebuilt from scratch. If two channels share an id, the one seen last, by
        // group and then by position, wins.
        channelsById.clear();
        for (int cgi = 0, groupsSize = channelGroups.size(); cgi < groupsSize; ++cgi) {
            for (int ci = 0, channelsSize = channelGroups.get(cgi).getChannels().size(); ci < channelsSize; ++ci) {
                Channel channel = channelGroups.get(cgi).getChannels().get(ci);
                channelsById.put(channel.getId(), channel);
            }
        }
    }

    /**
     * Returns the first channel of the first group that has any channels, skipping empty groups,
     * or null when there are no channels at all.
     */
    public Channel getFirstAvailableChannel() {
        for (ChannelGroup channelGroup : channelGroups) {
            for (Channel channel : channelGroup.getChannels()) {
                return channel;
            }
        }
        return null;
    }

    // We show only first channel group
    public List<Channel> getChannelList() {
        // An empty group list gives a new empty list, never null.
        if (channelGroups.isEmpty()) {
            return new ArrayList<Channel>();
        }

        return channelGroups.get(0).getChannels();
    }

    public void refreshCurrentAndNextTvShows(Map<Integer, List<TvShow>> tvShowMap) {
        if (tvShowMap == null) {
            return;
        }
        for (Integer key : tvShowMap.keySet()) {
            Channel channel = getChannelById(key);
            if (channel == null) {
                continue;
            }

            // Each list must hold at least two shows: index 0 becomes the current show and index 1
            // the next. Ids missing from the index are skipped.
            channel.setCurrentTvShow(tvShowMap.get(key).get(0));
            channel.setNextTvShow(tvShowMap.get(key).get(1));
        }
    }


    public synchronized Channel getChannelById(int channelID) {
        if (channelsById != null) {
            return channelsById.get(channelID);
        } else {
            return null;
        }
    }

    public Channel getCurrentChannel() {
        return getChannelById(currentChannelID);
    }

    public void setCurrentChannel(int newChannelID) {
        // The stream is cleared before the channel event fires, so channel listeners reading
        // getCurrentStream see null rather than the previous channel's stream.
        currentChannelID = newChannelID;
        currentStream = null;
        fireChannelChangeEvent();
        setDefaultStream();
    }

    private void setDefaultStream() {
        setCurrentStream(getDefaultStreamForChannel(getCurrentChannel()));
    }

    public void setDefaultStreamIndex(int defaultStreamIndex)
    {
        this.defaultStreamIndex = defaultStreamIndex;
    }

    private Stream getDefaultStreamForChannel(Channel channel) {

        List<Stream> streams = channel.getStreams();
        if (streams != null) {
            int size = streams.size();
            if (size > 0) {
                // With defaultStreamIndex 1, three streams give streams.get(1) and a single stream
                // gives streams.get(0).
                return defaultStreamIndex >= size ? streams.get(size - 1) : streams.get(defaultStreamIndex);
            }
        }
        return null;
    }

    public void fireChannelChangeEvent() {
        Channel currentChannel = getCurrentChannel();
        for (IChannelChangedListener channelChangeListener : channelChangeListeners) {
            channelChangeListener.onChannelChanged(currentChannel);
        }
    }

    public void setCurrentChannel(Channel channel) {
        if (channel != null)
            setCurrentChannel(channel.getId());
    }

    public void addChannelChangedListener(IChannelChangedListener listener) {
        channelChangeListeners.add(listener);
    }

    public void removeChannelChangedListener(IChannelChangedListener listener) {
        channelChangeListeners.remove(listener);
    }

    public void fireStreamChangeEvent() {
        Stream stream = getCurrentStream();
        for (IStreamChangedListener streamChangeListener : streamChangeListeners) {
            streamChangeListener.onStreamChanged(stream);
        }
    }

    public void addStreamChangedListener(IStreamChangedListener listener) {
        streamChangeListeners.add(listener);
    }

    public void removeStreamChangedListener(IStreamChangedListener listener) {
        streamChangeListeners.remove(listener);
    }

    public void setCurrentChannelFirstAvailable() {
        setCurrentChannel(getFirstAvailableChannel());
    }

    public Stream getCurrentStream() {
        return currentStream;
    }

    public void setCurrentStream(Stream currentStream) {
        // A stream that is not in the current channel's list, including null, clears the
        // selection, and the stream event fires in either case.
        if (getCurrentChannel().getStreams().indexOf(currentStream) > -1) {
            this.currentStream = currentStream;
        } else {
            this.currentStream = null;
        }
        fireStreamChangeEvent();

    }

    private class LoadingResult {
        private Handler handler;
        private boolean isSuccess;

        public LoadingResult(Handler handler, boolean isSuccess) {
            this.handler = handler;
            this.isSuccess = isSuccess;
        }
    }


}
