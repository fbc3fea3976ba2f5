/*
 * Serves TV and radio programme guide queries from one list of shows that is fetched on first use
 * and then kept for the life of the object. Each public query first calls ensureProgrammePresent,
 * which loads the TV and radio XML guides and joins them into one list. The query then filters
 * that cached list in memory: by the broadcast day running from 06:00 to 06:00 for the grid, from
 * now to the end of that day for one channel's list, and by start and end times around now for the
 * current and next shows. Only getCurrentAndNextTvShows is synchronized.
 */
package com.talbetix.mobile.android.persistence.providers;

import android.util.Log;

import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.engine.persistence.DataNotAvailableException;
import com.talbetix.mobile.android.engine.persistence.EpgProvider;
import com.talbetix.mobile.android.persistence.dto.epg.Epg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

public class LrtEpgProvider implements EpgProvider {
	/**
	 * Broadcast day boundary: a day runs from this hour to the same hour on the next calendar day,
	 * in the device's default time zone.
	 */
	private static final int PROGRAMME_START_HOUR = 6;
    /**
     * Null until the first successful fetch; once set it is never reloaded, so later queries reuse
     * the same shows.
     */
    private List<TvShow> programme;

    @Override
    public List<Channel> getGridEpg(int[] channelIds, ChannelManager channelManager) throws DataNotAvailableException {
        ensureProgrammePresent();

        Map<Integer, List<TvShow>> channelIdsToTvShows = new HashMap<Integer, List<TvShow>>();
        // Example: at 03:00 on the 10th the window is 06:00 on the 9th to 06:00 on the 10th; at
        // 14:00 on the 10th it is 06:00 on the 10th to 06:00 on the 11th.
        Date todaysStartDateTime = getTodaysProgrammeStartDateTime();
        Date todaysEndDateTime = getTodaysProgrammeEndDateTime();
        for (TvShow tvShow : programme) {
            // Only shows that lie wholly inside the window are kept; a show that crosses either
            // 06:00 boundary is dropped.
            if (tvShow.getStartDateTime().compareTo(todaysStartDateTime) >= 0 &&
                    tvShow.getEndDateTime().compareTo(todaysEndDateTime) <= 0) {
                int tvShowChannelId = tvShow.getChannelId();
                if (!channelIdsToTvShows.containsKey(tvShowChannelId)) {
                    channelIdsToTvShows.put(tvShowChannelId, new ArrayList<TvShow>());
                }
                channelIdsToTvShows.get(tvShowChannelId).add(tvShow);
            }
        }

        // The result has the same length and order as channelIds; an id that channelManager does
        // not know leaves a null slot at that position.
        Channel[] channels = new Channel[channelIds.length];
        for (int i = 0; i < channelIds.length; i++) {
            int channelId = channelIds[i];
            Channel channel = channelManager.getChannelById(channelId);
            if (channel != null) {
                channels[i] = channel;
                // A channel with no shows in the window gets null from the map, not an empty list.
                channel.setTvShows(channelIdsToTvShows.get(channelId));
            }
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(channels);
    }

    @Override
    public List<TvShow> getTvGuideList(int channelId, int daysOffset) throws DataNotAvailableException {
        ensureProgrammePresent();

        Date now = new Date();
        Date todaysEndDateTime = getTodaysProgrammeEndDateTime();
        List<TvShow> tvShows = new ArrayList<TvShow>();
        for (TvShow tvShow : programme) {
            // A show that has started but not yet ended is included, because only its end time is
            // tested against now; shows ending after today's 06:00 boundary are excluded.
            if (tvShow.getChannelId() == channelId && tvShow.getEndDateTime().after(now) &&
                    tvShow.getEndDateTime().compareTo(todaysEndDateTime) <= 0) {
                tvShows.add(tvShow);
            }
        }
        return tvShows;
    }

    private Date getTodaysProgrammeStartDateTime() {
        Calendar calendar = Calendar.getInstance();
        // Hours before 06:00 still belong to the previous broadcast day, so the start moves back
        // one calendar day.
        if (calendar.get(Calendar.HOUR_OF_DAY) < PROGRAMME_START_HOUR) {
            calendar.add(Calendar.DATE, -1);
        }
        return atProgrammeStart(calendar);
    }

    private Date getTodaysProgrammeEndDateTime() {
        Calendar calendar = Calendar.getInstance();
        // From 06:00 onward the day ends at 06:00 tomorrow; before 06:00 it ends at 06:00 today.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= PROGRAMME_START_HOUR) {
            calendar.add(Calendar.DATE, 1);
        }
        return atProgrammeStart(calendar);
    }

    /**
     * Changes the calendar passed in and sets it to exactly 06:00:00.000 on its current date.
     */
    private Date atProgrammeStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, PROGRAMME_START_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public synchronized Map<Integer, List<TvShow>> getCurrentAndNextTvShows() throws DataNotAvailableException {
        ensureProgrammePresent();

        Map<Integer, TvShow> channelIdsToCurrentTvShows = new HashMap<Integer, TvShow>();
        Date now = new Date();
        for (TvShow tvShow : programme) {
            // The comparisons are strict, so a show that starts exactly now is not current, though
            // it can be next. If several shows on one channel span now, the last one in programme
            // order wins.
            if (tvShow.getStartDateTime().before(now) && tvShow.getEndDateTime().after(now)) {
                channelIdsToCurrentTvShows.put(tvShow.getChannelId(), tvShow);
            }
        }

        Map<Integer, TvShow> channelIdsToNextTvShows = new HashMap<Integer, TvShow>();
        for (TvShow tvShow : programme) {
            TvShow nextTvShow = channelIdsToNextTvShows.get(tvShow.getChannelId());
            // Keeps the show with the earliest future start for each channel; of two shows with
            // the same start, the first one seen stays.
            if (tvShow.getStartDateTime().after(now) && (nextTvShow == null || tvShow.getStartDateTime().before(nextTvShow.getStartDateTime()))) {
                channelIdsToNextTvShows.put(tvShow.getChannelId(), tvShow);
            }
        }

        Map<Integer, List<TvShow>> result = new HashMap<Integer, List<TvShow>>();
        // The union of both key sets keeps a channel that has only a current show or only a next
        // show; for example, a channel with only an upcoming show X yields [null, X].
        Set<Integer> channelIds = new HashSet<Integer>(channelIdsToCurrentTvShows.keySet());
        channelIds.addAll(channelIdsToNextTvShows.keySet());
        for (int channelId : channelIds) {
            // Arrays.asList accepts null elements, and index 0 is current while index 1 is next,
            // the order LrtChannelProvider reads.
            result.put(channelId, Arrays.asList(channelIdsToCurrentTvShows.get(channelId), channelIdsToNextTvShows.get(channelId)));
        }
        return result;
    }

    private void ensureProgrammePresent() throws DataNotAvailableException {
        // If the fetch throws, programme stays null and the next query tries again. This method
        // takes no lock of its own and is called under a lock only from getCurrentAndNextTvShows.
        if (programme == null) {
            Log.d(LrtEpgProvider.class.getSimpleName(), "Fetching current and next shows");
            programme = getProgramme();
        }
    }

    private List<TvShow> getProgramme() throws DataNotAvailableException {
        try {
            List<TvShow> programme = new ArrayList<TvShow>();
            // The TV guide is fetched first; a failure in either request aborts the whole load, so
            // the field is never assigned a partial programme.
            programme.addAll(getProgrammeIfSuccess(EpgService.INSTANCE.getTvEpg().execute()));
            programme.addAll(getProgrammeIfSuccess(EpgService.INSTANCE.getRadioEpg().execute()));
            return programme;
        } catch (IOException e) {
            throw new DataNotAvailableException(e);
        }
    }

    private List<TvShow> getProgrammeIfSuccess(Response<Epg> response) throws DataNotAvailableException {
        if (!response.isSuccessful()) {
            throw new DataNotAvailableException(String.format("%d: %s", response.code(), response.message()));
        } else {
            Epg epg = response.body();
            // A parsed body without a programme list is reported as an unrecognised format and not
            // treated as an empty guide.
            if (epg.programme != null) {
                return epg.programme;
            } else {
                throw new DataNotAvailableException("Unrecognised JSON format");
            }
        }
    }

    @Override
    public int getMaxDays() {
        return 0;
    }
}
