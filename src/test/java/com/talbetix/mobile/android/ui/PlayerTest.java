/*
 * Robolectric tests of the TV screen's playback. Each test begins with start(), which fills the
 * tv, channels and video fields that every helper reads. A TV channel plays through the service's
 * shared VideoView, and the tests fire its prepared and error callbacks by hand. A radio channel
 * plays through a separate MediaPlayer, which the create listener records in players. The error
 * dialog's buttons, a show that is not web enabled, and the notification's actions are each driven
 * in turn.
 */
package com.talbetix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talbetix.mobile.android.AppRunner;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.LrtChannel;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.stubs.Start;
import com.talbetix.mobile.android.ui.activities.TVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Expected stream URLs: LTV1 is set on the VideoView for the channel shown at start, and LR is
     * the radio stream registered with ShadowMediaPlayer in start().
     */
    private static final String LTV1 = "http://stream.local/ltv1/playlist.m3u8";
    private static final String LR = "http://stream.local/lr/playlist.m3u8";

    private TVActivity tv;
    private ChannelManager channels;
    private VideoView video;
    /**
     * The create listener is set only after the activity has started, so this holds only players
     * made later; the radio test expects exactly one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Data is served before the activity starts, and the channel manager and VideoView are read
     * only after it. The media info gives the radio source a 60000 ms duration and no preparation
     * delay, so its shadow player can prepare at once. Passing false makes the starting show
     * blocked.
     */
    private void start(boolean webEnabled) throws IOException {
        AppRunner.serve(webEnabled, false);
        tv = AppRunner.start();
        channels = ((IPTVApplication) tv.getApplication()).getChannelManager();
        video = Start.service.getVideoView();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LR), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * The shadow VideoView never prepares by itself, so this calls its registered listener
     * directly with a null player, as if the stream were ready.
     */
    private void prepareVideo() {
        shadowOf(video).getOnPreparedListener().onPrepared(null);
    }

    private int visibility(int id) {
        return tv.findViewById(id).getVisibility();
    }

    /**
     * Reports MEDIA_ERROR_UNKNOWN through the VideoView's error listener and returns the dialog
     * shown in answer, failing if it is not showing.
     */
    private AlertDialog failPlayback() {
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idling the main looper lets work posted by the button run before the dialog is checked as
     * dismissed.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRunner.idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * The stream is set as soon as the activity starts, but the progress bar stays until
     * prepareVideo() fires the prepared callback.
     */
    @Test
    public void tvChannelPlaysInVideoViewWithProgressUntilPrepared() throws Exception {
        start(true);

        assertEquals(LTV1, shadowOf(video).getVideoURIString());
        assertSame(video, ((ViewGroup) tv.findViewById(R.id.video_view_relative_layout)).getChildAt(0));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));

        prepareVideo();
        assertEquals(View.GONE, visibility(R.id.progressBar));
        assertTrue(Start.service.isMediaPlaying());
    }

    /**
     * After the switch to radio, the RDS text is awaited because it arrives later than the switch
     * itself.
     */
    @Test
    public void radioChannelPlaysAudioWithLogoAndRadioText() throws Exception {
        start(true);
        prepareVideo();

        tv.onChannelSelected(LrtChannel.RADIJAS.getId(), 3, channels.getChannelList());
        TextView rds = (TextView) tv.findViewById(R.id.channelRDS);
        Start.await(() -> rds.getText().length() > 0);

        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(LR), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertFalse(video.isPlaying());
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(View.GONE, visibility(R.id.progressBar));
        ImageView logo = (ImageView) tv.findViewById(R.id.channelLogo);
        assertEquals(R.drawable.radijas, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, rds.getVisibility());
        assertEquals("Dabar groja: Vakaro radijas", rds.getText().toString());
    }

    @Test
    public void playbackErrorDialogRetriesWithFirstChannelOrCloses() throws Exception {
        start(true);
        tv.onChannelSelected(LrtChannel.KULTURA.getId(), 1, channels.getChannelList());
        // Kept from before the reload, so assertNotSame below shows the list was fetched anew.
        Channel first = channels.getFirstAvailableChannel();

        // Retry while the channel list can't be had: the dialog comes again.
        AppRunner.server().setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            // Answers every request with HTTP 500, so the retry's channel list load fails.
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        AlertDialog failed = failPlayback();
        assertEquals(tv.getString(R.string.bandant_groti_kanal_vyko_klaida_ar_nor_tum_te_pabandyti_dar_kart_),
                shadowOf(failed).getMessage().toString());
        click(failed, DialogInterface.BUTTON_POSITIVE);
        // The failed retry brings a new dialog, awaited as one that differs from the first.
        Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Retry with the list back: it is reloaded and its first channel plays.
        AppRunner.serve(true, false);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The retry reloads the list and switches to its first channel; the wait ends once that
        // channel is current.
        Start.await(() -> channels.getCurrentChannel().getId() == LrtChannel.TELEVIZIJA.getId());
        assertNotSame(first, channels.getCurrentChannel());
        assertEquals(LTV1, shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));

        // The other button only closes the dialog.
        dialog = failPlayback();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // No further dialog appears: the latest is still the one just closed.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, visibility(R.id.progressBar));
    }

    @Test
    public void showNotWebEnabledIsNotPlayedAndStopsPlayback() throws Exception {
        start(false);

        assertNull(shadowOf(video).getVideoURIString());
        assertFalse(Start.service.isMediaPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.blockedChannelNotification));
        assertEquals(View.GONE, visibility(R.id.progressBar));

        // Radio plays; switching from it to a blocked TV show stops it.
        tv.onChannelSelected(LrtChannel.RADIJAS.getId(), 3, channels.getChannelList());
        // Runs posted work so the radio is playing before it is checked.
        AppRunner.idle();
        assertTrue(Start.service.isMediaPlaying());
        assertEquals(View.GONE, visibility(R.id.blockedChannelNotification));
        tv.onChannelSelected(LrtChannel.KULTURA.getId(), 1, channels.getChannelList());
        // Selecting the blocked channel stops the radio at once, with no idle in between.
        assertFalse(Start.service.isMediaPlaying());
        assertNull(shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, visibility(R.id.blockedChannelNotification));
    }

    /**
     * Action 0 pauses, 1 resumes and shows the progress bar until the stream is prepared again,
     * and 2 stops playback, removes the notification and finishes the activity.
     */
    @Test
    public void notificationPausesResumesAndClosesPlayback() throws Exception {
        start(true);
        prepareVideo();

        NotificationManager manager = (NotificationManager) tv.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("LRT Televizija", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pristabdyti", notification.actions[0].title);
        assertEquals("Tęsti", notification.actions[1].title);
        assertEquals("Uždaryti", notification.actions[2].title);

        act(notification, 0);
        assertFalse(Start.service.isMediaPlaying());

        act(notification, 1);
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        prepareVideo();
        assertTrue(Start.service.isMediaPlaying());

        act(notification, 2);
        assertFalse(Start.service.isMediaPlaying());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(tv.isFinishing());
    }

    /** Delivers the action's intent as the host would. */
    private void act(Notification notification, int action) {
        // Uses the intent saved in the action's PendingIntent shadow, with flags 0 and start id 1.
        Start.service.onStartCommand(shadowOf(notification.actions[action].actionIntent).getSavedIntent(), 0, 1);
    }
}
