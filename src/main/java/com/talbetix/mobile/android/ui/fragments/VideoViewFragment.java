/*
 * Plays the current channel in a video view owned by a bound MediaPlayerService and layers the
 * controller, progress spinner, channel logo, RDS text, blocked-channel notice and a retry dialog
 * over it. onCreate registers channel and stream listeners, onCreateView finds the views and
 * starts the asynchronous bind, and onServiceConnected calls initMediaPlayer, which inserts the
 * service's video view and starts playback. Stream changes, player resume callbacks and controller
 * unpause clicks all pass through tryPlayStream, which pauses or plays depending on whether the
 * current channel is blocked. Most helpers dereference mediaPlayerService, so they must run only
 * after the bind completes; the listeners check for null for this reason.
 */
package com.talbetix.mobile.android.ui.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.ChannelBlockingManager;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.IChannelChangedListener;
import com.talbetix.mobile.android.engine.IStreamChangedListener;
import com.talbetix.mobile.android.engine.MediaPlayerListener;
import com.talbetix.mobile.android.engine.MediaPlayerService;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.Stream;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.persistence.RTManager;
import com.talbetix.mobile.android.persistence.providers.CurrentDateProvider;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.IPauseClickListener;
import com.talbetix.mobile.android.ui.IVideoStateProvider;
import com.talbetix.mobile.android.ui.MediaController;
import com.talbetix.mobile.android.ui.icons.IconProvider;

/**
 *
 * Video view fragments which holds the video surface view. It also handles device gestures
 * and creates menu upon them.
 *
 */
public class VideoViewFragment extends Fragment {

    private GestureDetector gestureDetector;
    private MediaController controller;
    private View mainContainer;
    private ViewGroup videoContainer;
    private FrameLayout progressBar;
    private LinearLayout progressBarContainer;
    private ImageView channelLogo;
    private TextView channelRDS;
    private TextView blockedChannelNotification;
    /**
     * Last dialog built by showErrorDialog; it stays set after dismissal, so dismissErrorDialog
     * may dismiss it again.
     */
    private AlertDialog errorDialog;
    private ChannelManager channelManager;
    /**
     * Null until onServiceConnected runs; onServiceDisconnected only logs and leaves the reference
     * set.
     */
    private MediaPlayerService mediaPlayerService;

    /**
     * The binder is cast to MediaPlayerService.Binder, so the service must return that type from
     * its bind.
     */
    private final ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            mediaPlayerService = ((MediaPlayerService.Binder) binder).getService();
            initMediaPlayer();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.e(VideoViewFragment.class.getSimpleName(), "MediaPlayerService disconnected");
        }
    };

    /**
     * A channel change refreshes the video surface and closes the controller. A stream change goes
     * through the blocking check in tryPlayStream. Both wait for the service: once it is bound,
     * initMediaPlayer plays the current channel.
     */
    private final IChannelChangedListener channelChangedListener = new IChannelChangedListener() {
        @Override
        public void onChannelChanged(final Channel channel) {
            if (mediaPlayerService != null) {
                updateChannelInfo();
                hideController();
            }
        }
    };

    /**
     * Stream changes that arrive before the bind completes are dropped; initMediaPlayer later
     * plays whatever stream is current.
     */
    private final IStreamChangedListener streamChangedListener = new IStreamChangedListener() {
        @Override
        public void onStreamChanged(final Stream stream) {
            if (mediaPlayerService != null)
                tryPlayStream(stream);
        }
    };

    /**
     * No-argument constructor for system re-creation; onCreate then fetches the manager from the
     * application.
     */
    public VideoViewFragment() {
    }

    /**
     * The given manager is kept by onCreate instead of the application's one.
     */
    public VideoViewFragment(final ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    /**
     * Both listeners are registered once per fragment instance and removed when it is destroyed.
     * A fragment that the system re-creates takes the application's channel manager.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (channelManager == null)
            channelManager = ((IPTVApplication) getActivity().getApplication()).getChannelManager();
        channelManager.addChannelChangedListener(channelChangedListener);
        channelManager.addStreamChangedListener(streamChangedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        channelManager.removeChannelChangedListener(channelChangedListener);
        channelManager.removeStreamChangedListener(streamChangedListener);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.videoview, null);
        mainContainer = view.findViewById(R.id.video_view_frame_layout);
        videoContainer = (ViewGroup) view.findViewById(R.id.video_view_relative_layout);
        controller = (MediaController) view.findViewById(R.id.mediacontroller);
        progressBar = (FrameLayout) view.findViewById(com.google.android.gms.R.id.progressBar);
        progressBarContainer = (LinearLayout) view.findViewById(R.id.progressBarContainer);
        channelLogo = (ImageView) view.findViewById(R.id.channelLogo);
        channelRDS = (TextView) view.findViewById(R.id.channelRDS);
        blockedChannelNotification = (TextView) view.findViewById(R.id.blockedChannelNotification);

        // Both setup calls read mainContainer and controller, so they must follow the lookups
        // above.
        initGestureDetector();
        initController();
        // Binding returns before the service is available; playback starts only in
        // onServiceConnected. Each bind here is paired with the unbind in onDestroyView.
        getContext().bindService(new Intent(getContext(), MediaPlayerService.class), mediaPlayerServiceConnection,
                Context.BIND_IMPORTANT);
        return view;
    }

    private void initMediaPlayer() {
        // The player reports back through these callbacks, which run the same show and hide
        // helpers as the controller.
        mediaPlayerService.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void prepared() {
                hideProgressBar();
                showChannelLogoIfNeeded();
            }

            @Override
            public void errorOccurred() {
                // A playback error pauses the channel and offers the retry dialog.
                stopMedia();
                showErrorDialog();
            }

            @Override
            public void paused() {
                stopMedia();
                controller.update();
            }

            @Override
            public void resumed() {
                // Resuming runs the blocking check again instead of calling the service directly.
                tryPlayCurrentStream();
                controller.update();
            }

            @Override
            public void cancelled() {
                // Cancellation ends the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        // Playback and visibility are set before the view is added, because updateChannelInfo
        // changes the video view's visibility.
        startPlayingCurrentChannel();
        videoContainer.addView(mediaPlayerService.getVideoView());

        controller.setAnchorView(mediaPlayerService.getVideoView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only when the service is already bound and reports playing is playMedia called again
        // with the manager's current channel and stream.
        if (mediaPlayerService != null && mediaPlayerService.isMediaPlaying()) {
            mediaPlayerService.playMedia(channelManager.getCurrentChannel(), channelManager.getCurrentStream());
        }
    }

    private void startPlayingCurrentChannel() {
        updateChannelInfo();
        tryPlayCurrentStream();
    }

    private void tryPlayCurrentStream() {
        tryPlayStream(channelManager.getCurrentStream());
    }

    /**
     * A null stream does nothing and leaves any error dialog open. The blocking check uses the
     * manager's current channel, not the stream argument: a blocked channel is paused and the
     * notice shown, otherwise the notice is hidden and the stream played.
     */
    private void tryPlayStream(final Stream stream) {
        if (stream != null) {
            dismissErrorDialog();

            if (ChannelBlockingManager.getInstance().isChannelBlocked(channelManager.getCurrentChannel())) {
                stopMedia();
                showChannelBlockedNotification(true);
            } else {
                showChannelBlockedNotification(false);
                playStream(stream);
            }

        }
    }

    private void playStream(final Stream stream) {
        // The spinner stays up until the player's prepared callback hides it; showing it also
        // clears the logo and RDS text.
        showProgressBar();
        Log.d(VideoViewFragment.class.getSimpleName(), "Attempting to play stream " + stream.getUri());
        mediaPlayerService.playMedia(channelManager.getCurrentChannel(), stream);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Before the service is bound there is nothing to stop; the shared video view leaves this
        // layout, so that the next one can hold it.
        if (mediaPlayerService != null) {
            stopMedia();
            videoContainer.removeView(mediaPlayerService.getVideoView());
        }
        // Matches the bind made in onCreateView.
        getContext().unbindService(mediaPlayerServiceConnection);
    }

    private void stopMedia() {
        // Pausing goes through the service for the current channel; the logo then returns for
        // radio channels or whenever nothing is playing.
        mediaPlayerService.pauseMedia(channelManager.getCurrentChannel());
        hideProgressBar();
        showChannelLogoIfNeeded();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getActivity().getApplicationContext(), new GestureListener());
        mainContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Every touch on the main container is passed to the detector, which feeds
                // GestureListener.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void initController() {
        CurrentDateProvider currentDateProvider = ((IPTVApplication) getActivity().getApplication()).getCurrentDateProvider();
        controller.setCurrentServerDateProvider(currentDateProvider);
        controller.setChannelManager(channelManager);
        controller.addPauseClickListener(new IPauseClickListener() {
            @Override
            public void onPauseClick(final boolean isVideoPaused) {
                // Pausing stops media and shows the logo; unpausing hides the controller and
                // retries the current stream through the blocking check.
                if (isVideoPaused) {
                    stopMedia();
                } else {
                    hideController();
                    tryPlayCurrentStream();
                }

            }
        });
        controller.setVideoStateProvider(new IVideoStateProvider() {
            @Override
            public boolean isVideoPlaying() {
                // Reads the playing state straight from the bound service.
                return mediaPlayerService.isMediaPlaying();
            }
        });

        IconProvider iconProvider = ((IPTVApplication) getActivity().getApplication()).getIconProvider();
        controller.setIconsTheme(iconProvider);
    }

    private void showController() {
        // The controller and progressBarContainer swap visibility: showing one hides the other.
        controller.show();
        progressBarContainer.setVisibility(View.GONE);
    }

    private void hideController() {
        controller.hide();
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    private void showChannelBlockedNotification(final boolean isVisible) {
        blockedChannelNotification.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateChannelInfo() {
        // only show video surface for tv channels
        mediaPlayerService.getVideoView().setVisibility(channelManager.getCurrentChannel().isRadio() ? View.INVISIBLE : View.VISIBLE);
        controller.update();
    }

    private void showChannelLogoIfNeeded() {
        if (shouldChannelLogoBeVisible()) {
            showChannelLogo();
            showRadioRds();
        }
    }

    private boolean shouldChannelLogoBeVisible() {
        // Example: a TV channel that is playing gives false; the same channel paused gives true; a
        // radio channel always gives true.
        return channelManager.getCurrentChannel().isRadio() || !mediaPlayerService.isMediaPlaying();
    }

    private void showChannelLogo() {
        channelLogo.setImageResource(channelManager.getCurrentChannel().getLogoResourceId());
    }

    private void hideChannelLogo() {
        // A null drawable clears the logo image.
        channelLogo.setImageDrawable(null);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // Logo and RDS text are cleared while loading and come back through
        // showChannelLogoIfNeeded once the player is prepared or stopped.
        hideChannelLogo();
        hideRadioRds();
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showRadioRds() {
        channelRDS.setVisibility(View.VISIBLE);
        // RTManager fills the text view for the current channel.
        RTManager.getInstance().setText(channelManager.getCurrentChannel(), channelRDS);
    }

    private void hideRadioRds() {
        channelRDS.setVisibility(View.GONE);
    }

    private void showErrorDialog() {
        // An earlier dialog is dismissed first, so at most one is on screen.
        dismissErrorDialog();
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showProgressBar();
                    // Retry reloads the channel list. On failure the dialog is shown again, so
                    // repeated failures keep offering retry. On success the first available
                    // channel becomes current, which fires the channel listeners. Other msg.what
                    // values are ignored.
                    channelManager.loadChannels(new Handler() {
                        @Override
                        public void handleMessage(final Message msg) {
                            // A failure that comes after the fragment has left its activity shows
                            // no dialog.
                            switch (msg.what) {
                                case ChannelManager.ERROR_MESSAGE:
                                    if (getActivity() != null)
                                        showErrorDialog();
                                    break;
                                case ChannelManager.SUCCESS_MESSAGE:
                                    channelManager.setCurrentChannelFirstAvailable();
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    });
                }
                // The dialog is dismissed after either button; for retry the reload has already
                // been started.
                dismissErrorDialog();
            }
        };

        // Positive button retries, negative button only closes the dialog through the same
        // listener.
        errorDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.bandant_groti_kanal_vyko_klaida_ar_nor_tum_te_pabandyti_dar_kart_)
                .setPositiveButton(R.string.dar_kart_, dialogClickListener)
                .setNegativeButton(R.string.a_i_ne, dialogClickListener).show();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            // Returning true for the down event keeps the detector tracking the gesture so that
            // onFling is reported.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
            // Only vertical distance counts, velocity is ignored. Example: a swipe from y 100 to
            // 300 moves down 200, over 120, and shows the controller; 300 to 100 hides it; 100 to
            // 200 does neither.
            if ((e2.getY() - e1.getY()) > 120) {
                showController();
            } else if ((e1.getY() - e2.getY()) > 120) {
                hideController();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }
}
