/*
 * Loads programme-guide data off the main thread and reports back to the caller's Handler with
 * SUCCESS_MESSAGE or ERROR_MESSAGE. All three loads follow one shape: the provider call runs in
 * doInBackground, a failure becomes an error result, and onPostExecute delivers a message on the
 * main thread. Current and next shows are pushed into the ChannelManager before the handler is
 * told. The day guide arrives as a TvGuideMessage holding the list and the provider's maximum day
 * count, and the grid arrives as a list of channels.
 */
package com.talbetix.mobile.android.engine;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.engine.persistence.DataNotAvailableException;
import com.talbetix.mobile.android.engine.persistence.EpgProvider;

import java.util.List;
import java.util.Map;

public class EPGManager {

    public static final int SUCCESS_MESSAGE = 1;
    public static final int ERROR_MESSAGE = -1;
    /**
     * Holds the latest grid result, written from the background thread of each grid load.
     */
    private List<Channel> channelsArrayList;
    private EpgProvider epgProvider;
    private ChannelManager channelManager;

    public EPGManager(EpgProvider epgProvider, ChannelManager channelManager) {
        this.epgProvider = epgProvider;
        this.channelManager = channelManager;
    }

    public void loadCurrentAndNextTvShows(final Handler handler) {
        new AsyncTask<Void, Void, Map<Integer, List<TvShow>>>() {
            protected Map<Integer, List<TvShow>> doInBackground(Void[] voids) {
                try {
                    return epgProvider.getCurrentAndNextTvShows();
                } catch (DataNotAvailableException e) {
                    e.printStackTrace(System.err);
                    // A null map signals failure: refreshCurrentAndNextTvShows ignores it and the
                    // handler receives ERROR_MESSAGE.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Map<Integer, List<TvShow>> tvShowMap) {
                // Channels are updated before the handler is told, so code reacting to
                // SUCCESS_MESSAGE already sees the new current and next shows.
                channelManager.refreshCurrentAndNextTvShows(tvShowMap);
                sendMessageToHandler(handler, tvShowMap != null);
            }
        }.execute();
    }

    public void loadTvGuideList(Handler handler, final int channelID, final int daysOffset) {
        new AsyncTask() {
            // The handler travels in as the task parameter and comes back inside the result, which
            // tells onPostExecute where to reply. channelID and daysOffset pass to the provider
            // unchanged.
            protected Object doInBackground(Object[] handlers) {
                List<TvShow> programs;
                try {
                    programs = epgProvider.getTvGuideList(channelID, daysOffset);
                } catch (DataNotAvailableException e) {
                    Log.e(EPGManager.class.getSimpleName(), "EPG data not available", e);
                    return new LoadingResultForTvGuide(null, (Handler) handlers[0], false);
                }
                return new LoadingResultForTvGuide(programs, (Handler) handlers[0], true);
            }

            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                LoadingResultForTvGuide loadingResult = (LoadingResultForTvGuide) o;
                sendTvGuideLoadMessageToHandler(loadingResult);
            }
        }.execute(handler);
    }

    public void loadTvGrid(Handler handler, final int[] channelIDs) {
        new AsyncTask() {
            protected Object doInBackground(Object[] handlers) {
                try {
                    channelsArrayList = epgProvider.getGridEpg(channelIDs, channelManager);
                } catch (DataNotAvailableException e) {
                    Log.e(EPGManager.class.getSimpleName(), "EPG data not available", e);
                    return new LoadingResultForGrid(null, (Handler) handlers[0], false);
                }
                return new LoadingResultForGrid(channelsArrayList, (Handler) handlers[0], true);
            }

            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                LoadingResultForGrid loadingResult = (LoadingResultForGrid) o;
                sendTvGridLoadMessageToHandler(loadingResult);
            }
        }.execute(handler);
    }


    private void sendTvGuideLoadMessageToHandler(LoadingResultForTvGuide loadingResult) {
        Message msg = new Message();
        // The maximum day count is read from the provider on the main thread at delivery time. The
        // message is sent even on failure, carrying a null list.
        msg.obj = new TvGuideMessage(loadingResult.getTvGuideList(), getMaxDays());
        msg.what = loadingResult.isSuccess ? SUCCESS_MESSAGE : ERROR_MESSAGE;
        loadingResult.handler.sendMessage(msg);
    }

    private void sendTvGridLoadMessageToHandler(LoadingResultForGrid loadingResult) {
        Message msg = new Message();
        // On failure obj is null, so a handler must check what before using obj.
        msg.obj = loadingResult.getTvGuideList();
        msg.what = loadingResult.isSuccess ? SUCCESS_MESSAGE : ERROR_MESSAGE;
        loadingResult.handler.sendMessage(msg);
    }

    private void sendMessageToHandler(Handler handler, boolean isSuccess) {
        int messageWhat = isSuccess ? SUCCESS_MESSAGE : ERROR_MESSAGE;
        handler.sendEmptyMessage(messageWhat);
    }

    private int getMaxDays() {
        return epgProvider.getMaxDays();
    }

    /**
     * Pairs a day-guide result with the handler that asked for it, where a null list means the
     * load failed.
     */
    private class LoadingResultForTvGuide {
        private boolean isSuccess;
        private List<TvShow> tvGuideList;
        private Handler handler;

        /**
         * @param tvGuideList To simplify error handling use null as list object param value in case error happened.
         * @param handler
         * @param isSuccess
         */
        public LoadingResultForTvGuide(List<TvShow> tvGuideList, Handler handler, boolean isSuccess) {
            this.isSuccess = isSuccess;
            this.tvGuideList = tvGuideList;
            this.handler = handler;
        }

        public List<TvShow> getTvGuideList() {
            return tvGuideList;
        }

        public Handler getHandler() {
            return handler;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }
    }

    /**
     * Pairs a grid result with the handler that asked for it, where a null channel list means the
     * load failed.
     */
    private class LoadingResultForGrid {
        private boolean isSuccess;
        private List<Channel> tvGuideList;
        private Handler handler;

        /**
         * @param tvGuideList To simplify error handling use null as list object param value in case error happened.
         * @param handler
         * @param isSuccess
         */
        public LoadingResultForGrid(List<Channel> tvGuideList, Handler handler, boolean isSuccess) {
            this.isSuccess = isSuccess;
            this.tvGuideList = tvGuideList;
            this.handler = handler;
        }

        public List<Channel> getTvGuideList() {
            return tvGuideList;
        }

        public Handler getHandler() {
            return handler;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }
    }
}
