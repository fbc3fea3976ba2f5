/*
 * Binds clients to a player that handles a channel's stream. Radio uses a MediaPlayer this service
 * creates and releases itself, and TV uses one lazily created VideoView. A client gets the service
 * from Binder.getService and must call setMediaPlayerListener before playMedia or any notification
 * action, because the prepare, error and action paths all call the listener directly. Starting
 * either kind of playback first stops the other. Once a player is prepared a notification is
 * posted, and its three actions come back as intents to onStartCommand.
 */
package com.talbetix.mobile.android.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.VideoView;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.Stream;
import com.talbetix.mobile.android.lrt.R;

import java.io.IOException;

/**
 * Plays TV channels in its VideoView and radio channels in an audio MediaPlayer. While media plays
 * a notification offers Pause, Resume and Close, which come back here through onStartCommand.
 */
public class MediaPlayerService extends Service {

    /**
     * Actions carried by the notification's PendingIntents; onStartCommand matches the incoming
     * intent's action against these strings.
     */
    private static final String ACTION_PAUSE = "com.talbetix.mobile.android.engine.action.PAUSE";
    private static final String ACTION_RESUME = "com.talbetix.mobile.android.engine.action.RESUME";
    private static final String ACTION_CLOSE = "com.talbetix.mobile.android.engine.action.CLOSE";
    private static final String NOTIFICATION_CHANNEL_ID = "media";
    /**
     * One id for every notify and cancel, so each new notification replaces the previous one and a
     * single cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Every onBind returns this same object, and its getService gives the caller this very service
     * instance.
     */
    private final Binder binder = new Binder();
    /**
     * Created on the first getVideoView call and kept for the service's life; stopVideo only stops
     * playback on it and never drops it.
     */
    private VideoView videoView;
    /**
     * Non-null only from playMedia for a radio channel until the next stopAudio, which releases it
     * and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Receives prepared, paused, resumed, cancelled and errorOccurred; nothing here checks it for
     * null before calling.
     */
    private MediaPlayerListener mediaPlayerListener;

    public class Binder extends android.os.Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Pause and Resume leave both players untouched and only tell the listener; an intent with
        // any other action just returns START_NOT_STICKY.
        String action = intent.getAction();
        if (ACTION_PAUSE.equals(action)) {
            mediaPlayerListener.paused();
        } else if (ACTION_RESUME.equals(action)) {
            mediaPlayerListener.resumed();
        } else if (ACTION_CLOSE.equals(action)) {
            // Close tears down both players and the notification before telling the listener, then
            // stops the service.
            stopVideo();
            stopAudio();
            getNotificationManager().cancel(NOTIFICATION_ID);
            mediaPlayerListener.cancelled();
            stopSelf();
        }
        // START_NOT_STICKY keeps the system from recreating the service on its own after it is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the audio player and removes the notification, so no notification action is
        // left that would restart a destroyed service.
        stopVideo();
        stopAudio();
        getNotificationManager().cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /**
     * The TV branch of playMedia calls this before setting listeners, which guarantees the
     * videoView field is non-null there.
     */
    public VideoView getVideoView() {
        if (videoView == null) {
            videoView = new VideoView(this);
        }
        return videoView;
    }

    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        this.mediaPlayerListener = mediaPlayerListener;
    }

    /**
     * Each radio call builds a fresh MediaPlayer after releasing the old one. If setDataSource
     * fails, the listener hears of the error and no prepare is attempted. prepareAsync returns at
     * once, and onPrepared later starts playback and posts the notification.
     */
    public void playMedia(final Channel channel, Stream stream) {
        if (channel.isRadio()) {
            // Video is stopped as well, so switching from a TV channel to a radio channel leaves
            // no picture playing.
            stopVideo();
            stopAudio();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    onMediaPrepared(channel);
                }
            });
            mediaPlayer.setOnErrorListener(errorListener);
            try {
                mediaPlayer.setDataSource(stream.getUri());
            } catch (IOException e) {
                Log.e(MediaPlayerService.class.getSimpleName(), "Unable to open stream " + stream.getUri(), e);
                mediaPlayerListener.errorOccurred();
                return;
            }
            // Success arrives through the onPrepared callback above and failure through
            // errorListener; until then isMediaPlaying reports false for this player.
            mediaPlayer.prepareAsync();
        } else {
            // TV reuses the single VideoView. The listeners are set before setVideoURI, which
            // begins opening the stream, so a quick prepare or error is not missed.
            stopAudio();
            getVideoView().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    videoView.start();
                    onMediaPrepared(channel);
                }
            });
            videoView.setOnErrorListener(errorListener);
            videoView.setVideoURI(Uri.parse(stream.getUri()));
        }
    }

    /**
     * Stops whichever player plays: a switch to a blocked channel must also silence the other kind.
     */
    public void pauseMedia(Channel channel) {
        stopVideo();
        stopAudio();
    }

    public boolean isMediaPlaying() {
        // True if either player is currently playing; a player still preparing, or stopped, counts
        // as not playing.
        return (mediaPlayer != null && mediaPlayer.isPlaying()) || (videoView != null && videoView.isPlaying());
    }

    /**
     * Returning true keeps VideoView from showing its own error dialog.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            // Both players share this listener, so the listener cannot tell whether audio or video
            // failed.
            mediaPlayerListener.errorOccurred();
            return true;
        }
    };

    /**
     * Runs after each successful prepare: the listener is told first, then a fresh notification
     * titled with the channel's name is posted.
     */
    private void onMediaPrepared(Channel channel) {
        mediaPlayerListener.prepared();
        showNotification(channel);
    }

    private void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showNotification(Channel channel) {
        Notification.Builder builder;
        // From Android O on a notification must name an existing channel; creating the same
        // channel id again on later calls doesn't add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager().createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.media_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Each action button fires a PendingIntent that starts this service again with the
        // matching action string.
        builder.setSmallIcon(R.drawable.play)
                .setContentTitle(channel.getName())
                .addAction(0, getString(R.string.media_notification_pause), getActionIntent(ACTION_PAUSE))
                .addAction(0, getString(R.string.media_notification_resume), getActionIntent(ACTION_RESUME))
                .addAction(0, getString(R.string.media_notification_close), getActionIntent(ACTION_CLOSE));
        getNotificationManager().notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The three PendingIntents stay distinct despite sharing request code 0, because intents with
     * different actions don't match. FLAG_UPDATE_CURRENT refreshes an existing one, and
     * FLAG_IMMUTABLE keeps the sender from altering its intent.
     */
    private PendingIntent getActionIntent(String action) {
        Intent intent = new Intent(this, MediaPlayerService.class).setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

}
