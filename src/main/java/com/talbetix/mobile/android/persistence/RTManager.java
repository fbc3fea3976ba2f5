/*
 * Fills a TextView with the RDS now-playing text for a radio channel. setText clears the view,
 * queues an asynchronous request through CurrentlyPlayingService, and in the callback picks the
 * entry for the channel by comparing its id with three known radio channels. Non-successful
 * responses and network failures are only logged, so the view stays empty in those cases.
 */
package com.talbetix.mobile.android.persistence;

import android.util.Log;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.LrtChannel;
import com.talbetix.mobile.android.persistence.dto.rds.CurrentlyPlaying;
import com.talbetix.mobile.android.persistence.dto.rds.RadioShow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RTManager {

	/**
	 * Single shared instance; the class keeps no state of its own, so every caller shares it
	 * without conflict.
	 */
	private static final RTManager INSTANCE = new RTManager();

    public static RTManager getInstance() {
        return INSTANCE;
    }

    public void setText(final Channel channel, final TextView view) {
        // Cleared before the request so that text left over from an earlier call does not stay
        // visible while this request runs or after it fails.
        view.setText("");

        final Call<CurrentlyPlaying> call = CurrentlyPlayingService.INSTANCE.getCurrentlyPlayingOnRadio();
        // enqueue returns at once, and the view is written later from the callback.
        call.enqueue(new Callback<CurrentlyPlaying>() {
            @Override
            public void onResponse(Call<CurrentlyPlaying> call, Response<CurrentlyPlaying> response) {
                if (!response.isSuccessful()) {
                    Log.d(RTManager.class.getSimpleName(),
                            String.format("%d: %s", response.code(), response.message()));
                } else {
                    RadioShow currentRadioShow = null;
                    int channelId = channel.getId();
                    CurrentlyPlaying currentlyPlaying = response.body();
                    // Any channel other than these three leaves currentRadioShow null, so its view
                    // stays blank.
                    if (channelId == LrtChannel.RADIJAS.getId()) {
                        currentRadioShow = currentlyPlaying.radijasCurrentRadioShow;
                    } else if (channelId == LrtChannel.KLASIKA.getId()) {
                        currentRadioShow = currentlyPlaying.klasikaCurrentRadioShow;
                    } else if (channelId == LrtChannel.OPUS.getId()) {
                        currentRadioShow = currentlyPlaying.opusCurrentRadioShow;
                    }

                    // Both checks are needed: the JSON may lack the channel's key or its Rds
                    // field, and Gson leaves either one null.
                    if (currentRadioShow != null && currentRadioShow.rds != null) {
                        view.setText(currentRadioShow.rds);
                    }
                }
            }

            @Override
            public void onFailure(Call<CurrentlyPlaying> call, Throwable t) {
                // The exception is logged only, and the view keeps the empty text set above.
                Log.d(RTManager.class.getSimpleName(), "Unable to fetch RDS info", t);
            }
        });
    }

}
