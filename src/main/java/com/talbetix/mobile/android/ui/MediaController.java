/*
 * Draws playback controls over a video: the current and next programme, server time and date, a
 * play/pause button, an information button and a pop-up list of stream qualities for the current
 * channel. The host calls setChannelManager, setCurrentServerDateProvider and optionally
 * setVideoStateProvider, and then inflates it from XML or calls setAnchorView. show and update
 * read the channel manager and date provider, so both must be set first. Picking a quality writes
 * the chosen stream back to the channel manager, and pause clicks go to registered
 * IPauseClickListener objects. A FADE_OUT Handler message closes the quality list after a delay,
 * and pressing the quality button or picking a stream restarts that delay.
 */
package com.talbetix.mobile.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.Analytics;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.Stream;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.engine.helper.DateAndTime;
import com.talbetix.mobile.android.engine.persistence.CurrentServerDateProvider;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.icons.IconProvider;
import com.talbetix.mobile.android.ui.icons.MenuIconEnum;

import java.util.ArrayList;
import java.util.List;

public class MediaController extends FrameLayout {
    View.OnClickListener qualityButtonClick = new View.OnClickListener() {

        public void onClick(View v) {
          performQualityButtonClick();
        }
    };

    public void setCurrentServerDateProvider(CurrentServerDateProvider currentServerDateProvider) {
        this.currentServerDateProvider = currentServerDateProvider;
    }

    /**
     * Toggles the list based on its current visibility, then drops any pending FADE_OUT and queues
     * a new one sDefaultTimeout (4000 ms) later, so a list left open closes by itself.
     */
    public void performQualityButtonClick() {
        handleQualityLayout(qualityList.getVisibility());
        mHandler.removeMessages(FADE_OUT);
        Message msg = new Message();
        msg.what = FADE_OUT;
        mHandler.sendMessageDelayed(msg, sDefaultTimeout);
    }

    /**
     * With no provider set, the video is taken to be playing, so the button shows the pause icon.
     */
    private boolean isVideoPlaying() {
        boolean isVideoPlaying = true;
        if (videoStateProvider != null) {
            isVideoPlaying = videoStateProvider.isVideoPlaying();
        }
        return isVideoPlaying;
    }

    @Override
    public void onFinishInflate() {
        // mRoot is set in the XML constructor, so for an inflated view the child views are looked
        // up here once inflation ends.
        if (mRoot != null)
            initControllerView(mRoot);
    }

    /**
     * Takes the list's current visibility, not the target one: GONE opens it with a fade-in, and
     * any other value (VISIBLE or INVISIBLE) hides it with a fade-out.
     */
    private void handleQualityLayout(int visibility) {
        if (visibility == View.GONE) {
            Animation video_panel_anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            if (video_panel_anim != null) {
                qualityList.startAnimation(video_panel_anim);
            }
            qualityList.setVisibility(View.VISIBLE);
        } else {
            Animation video_panel_anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            if (video_panel_anim != null) {
                qualityList.startAnimation(video_panel_anim);
            }
            qualityList.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the triangle pointer that sits first in the quality list, 25 by 10 dp, pinned to the
     * bottom centre.
     */
    private ImageView getArrow() {
        ImageView arrow = new ImageView(mContext);
        arrow.setImageResource(R.drawable.triangle2);
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(25), dpToPx(10));
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        arrow.setLayoutParams(lp);
        return arrow;
    }

    private int dpToPx(int dp) {
        // Scales by the screen's horizontal dpi over DENSITY_DEFAULT (160) and rounds; at xdpi
        // 320, 25 dp becomes 25 * 2 = 50 px.
        return Math.round(dp * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Rebuilds the list from scratch: it clears it, adds the arrow, and then adds one button per
     * stream only when the current channel has more than one stream. With zero or one stream the
     * list holds just the arrow.
     */
    public void refreshQualityLayout() {
        List<Stream> streams = getCurrentChannelStreams();

        qualityList.removeAllViews();

        qualityList.addView(getArrow());

        if(streams != null) {
            int channelAvailableStreamCount = streams.size();
            if (channelAvailableStreamCount > 1) {
                int currentQualityIndex = getCurrentQualityIndex();

                for (int i = 0; i < channelAvailableStreamCount; i++) {
                    final LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    TextView qualityButton = (TextView) inflater.inflate(R.layout.quality_list_layout_item, null)
                            .findViewById(R.id.qual_button);

                    // The current stream gets the theme colour from setIconsTheme, which is
                    // transparent until that runs; the other streams get a fixed dark grey.
                    if (currentQualityIndex == i)
                        qualityButton.setBackgroundColor(backgroundColor);
                    else
                        qualityButton.setBackgroundColor(Color.rgb(23, 29, 32));

                    // The tag holds the stream's position, so the shared click logic knows which
                    // stream was picked.
                    qualityButton.setTag(i);
                    qualityButton.setText(streams.get(i).getName());
                    qualityButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int index = (Integer) v.getTag();

                            // Pressing the quality that is already active does nothing; otherwise
                            // the stream is switched, the close timer restarts and the list is
                            // rebuilt so the highlight moves.
                            if(index != getCurrentQualityIndex()) {
                                changeQuality(index);
                                fadeOutAfterTimeout();
                                refreshQualityLayout();
                            }
                        }
                    });
                    qualityList.addView(qualityButton);
                }
            }
        }
    }

    private int getCurrentQualityIndex() {
        // Position of the current stream in the current channel's stream list, or -1 when it is
        // not in that list, in which case no button is highlighted.
        return channelManager.getCurrentChannel().getStreams().indexOf(channelManager.getCurrentStream());
    }

    private void changeQuality(int index) {
        Stream stream = getCurrentChannel().getStreams().get(index);

        // The index is stored as the channel manager's default stream index before that stream is
        // made current.
        channelManager.setDefaultStreamIndex(index);
        channelManager.setCurrentStream(stream);
    }

    /**
     * Removing pending FADE_OUT messages before sending keeps only one close timer alive.
     */
    private void fadeOutAfterTimeout() {
        Message message = new Message();
        message.what = FADE_OUT;

        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessageDelayed(message, sDefaultTimeout);
    }

    public final static int FADE_OUT = 1;
    /**
     * Created without a Looper argument, so messages run on the looper of the thread that
     * constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    // FADE_OUT closes only the quality list, not the controller. It then queues
                    // another FADE_OUT 2000 ms later; by then the list is GONE, so that message
                    // does nothing unless the list was reopened.
                    if (qualityList.getVisibility() == View.VISIBLE) {
                        handleQualityLayout(qualityList.getVisibility());
                        Message message = new Message();
                        message.what = FADE_OUT;
                        sendMessageDelayed(message, 2000);
                    }
                // Both cases end here, so the FADE_OUT branch falls through to this return.
                default:
                    return;
            }
        }
    };

    private Context mContext;
    private View mRoot;

    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Constructor for inflate
     */
    public MediaController(Context context, AttributeSet attrs) {
        // On the XML path the layout is inflated into this view at once, and mFromXml makes show
        // and hide animate this view and keeps setAnchorView from re-inflating.
        super(context, attrs);
        mContext = context;
        mRoot = makeControllerView();
        mFromXml = true;
    }
    private ArrayList<IPauseClickListener> pauseClickListeners = new ArrayList<IPauseClickListener>();

    /**
     * Milliseconds before the quality list closes after show or a quality action.
     */
    public static final int sDefaultTimeout = 4000;

    /**
     * True between show and hide, so a second show does not replay the fade-in.
     */
    private boolean mShowing;

    private View mAnchor;

    private boolean mFromXml = false;

    /**
     * Read by show(): when false, a show call only sets it back to true. update also sets it to
     * true.
     */
    private boolean canShowController = true;

    private TextView curr_show_name;

    private TextView next_show_name;

    private TextView next_show_time, currentTimeTextView, currentDateTextView;
    private ImageButton informationButton, pauseButton, qualityButton;
    public LinearLayout qualityList;
    private TVShowInfoClickListener buttonHandlerListener;
    private CurrentServerDateProvider currentServerDateProvider;
    private IVideoStateProvider videoStateProvider;
    private ChannelManager channelManager;

    private View.OnClickListener informationButtonClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The controller is hidden first, then the host context, cast to
            // TVShowInfoClickListener in initControllerView, is told.
            hide();
            buttonHandlerListener.onInformationButtonClick();
        }
    };

    /**
     * Set the view that acts as the anchor for the control view. This can for example be a VideoView, or your
     * Activity's main view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */

    public void setAnchorView(View view) {
        // show and hide do nothing while mAnchor is null.
        mAnchor = view;

        // A controller built in code drops its children and inflates a fresh layout; one from XML
        // keeps its constructor layout. Either way the view references are looked up again.
        if (!mFromXml) {
            removeAllViews();
            mRoot = makeControllerView();
        }
        initControllerView(mRoot);
    }

    public void setIconsTheme(IconProvider iconProvider) {
        // Needs initControllerView to have run, because both buttons are looked up there.
        informationButton.setBackgroundResource(iconProvider.getIcon(MenuIconEnum.INFO_ICON));
        qualityButton.setBackgroundResource(iconProvider.getIcon(MenuIconEnum.QUALITY_ICON));
        backgroundColor = iconProvider.getColor();
    }

    protected View makeControllerView() {
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this FrameLayout and returns this view.
        return inflater.inflate(R.layout.mediacontroller_newer, this);
    }

    /**
     * Initialize the view when the controller is created or attached to an anchor view.
     *
     * @param v The view that is the controller view.
     */

    public void initControllerView(View v) {
        curr_show_name = (TextView) v.findViewById(R.id.show_name);
        next_show_name = (TextView) v.findViewById(R.id.next_show_name);
        next_show_time = (TextView) v.findViewById(R.id.next_show_time);
        currentTimeTextView = (TextView) v.findViewById(R.id.current_time_on_video_text_view);
        currentDateTextView = (TextView) v.findViewById(R.id.current_date_on_video_text_view);
        // The hosting Context must implement TVShowInfoClickListener, or this cast throws
        // ClassCastException.
        buttonHandlerListener = (TVShowInfoClickListener) mContext;
        informationButton = (ImageButton) v.findViewById(R.id.information_on_video_image_button);
        informationButton.setOnClickListener(informationButtonClick);
        pauseButton = (ImageButton) v.findViewById(R.id.play_pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the playing state stored by update, so update must run before the
                // first click. The icon and tag flip to the new state, but listeners get the old
                // one: a click while playing sends true, which means pause.
                boolean isPlaying = (Boolean) view.getTag();
                updatePauseButton(!isPlaying);
                firePauseClickEvent(isPlaying);
                view.setTag(!isPlaying);
            }
        });
        qualityButton = (ImageButton) v.findViewById(R.id.select_quality_image_button);
        qualityButton.setOnClickListener(qualityButtonClick);
        qualityList = (LinearLayout) v.findViewById(R.id.quality_list_layout);
        qualityList.setVisibility(View.GONE);

        setEnabled(true);
    }

    private void updatePauseButton(boolean isPlaying) {
        if (isPlaying) {
            pauseButton.setBackgroundResource(R.drawable.pause);
        } else {
            pauseButton.setBackgroundResource(R.drawable.play);
        }
    }

    /**
     * Show the controller on screen with the default timeout.
     */
    public void show() {
        // Reports an analytics event on every call, even when nothing is shown.
        Analytics.reportEvent("Grojimo valdymas", "Skydelis atvertas");
        if (canShowController) {
            // An open quality list is closed without animation, so each showing starts with the
            // list shut.
            if (qualityList.getVisibility() == View.VISIBLE) {
                qualityList.setVisibility(View.GONE);
            }
            show(sDefaultTimeout);
        } else {
            canShowController = true;
        }
    }

    /**
     * Show the controller on screen. If 'timeout' is positive, the quality list is faded out after
     * 'timeout' milliseconds.
     *
     * @param timeout The timeout in milliseconds.
     */
    public void show(int timeout) {
        // Only the first call after hide fades the view in; later calls go straight to update,
        // which refreshes the text and restarts the timer.
        if (!mShowing && mAnchor != null) {
            if (mFromXml) {
                // This is used for an inflated view
                this.setVisibility(View.VISIBLE);

                Animation video_panel_anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                if (video_panel_anim != null) {
                    startAnimation(video_panel_anim);
                }

            } else {
                int[] anchorPos = new int[2];
                mAnchor.getLocationOnScreen(anchorPos);
            }
            mShowing = true;
        }
        update(timeout);
    }

    /**
     * Hide the controller from screen.
     */
    public void hide() {
        // Without an anchor nothing was shown, so there is nothing to hide.
        if (mAnchor == null) {
            return;
        }

        if (mShowing) {
            // An IllegalArgumentException while hiding is logged, and mShowing is still cleared,
            // so the next show fades in again.
            try {
                if (mFromXml) {
                    Animation video_panel_anim = AnimationUtils
                            .loadAnimation(mContext, android.R.anim.fade_out);
                    if (video_panel_anim != null) {
                        startAnimation(video_panel_anim);
                    }
                    this.setVisibility(View.GONE);

                }
            } catch (IllegalArgumentException ex) {
                Log.e(MediaController.class.getSimpleName(), "Error in MediaController.hide", ex);
            }
            mShowing = false;
        }
    }

    /**
     * Updates control buttons
     */
    public void update() {
        // A zero timeout refreshes the controls without scheduling FADE_OUT.
        update(0);
    }

    public void update(int timeout) {
        boolean isPlaying = isVideoPlaying();
        // This keeps the pause button's tag in step with the real player state, which the pause
        // click handler relies on.
        pauseButton.setTag(isPlaying);
        updatePauseButton(isPlaying);
        canShowController = true;
        // Time and date come from the server date provider, which must already be set.
        currentTimeTextView.setText(DateAndTime.getTimerString(currentServerDateProvider
                .getCurrentDate().getTime()));
        currentDateTextView.setText(DateAndTime.getDateString(currentServerDateProvider
                .getCurrentDate()));
        Channel currentChannel = getCurrentChannel();
        // With no current channel, the programme text, quality button and list keep their previous
        // contents.
        if(currentChannel != null) {
            setQualityButtonVisibility(currentChannel);
            TvShow currentTVShow = currentChannel.getCurrentTvShow();
            // A missing current show is replaced by an empty TvShow, so the name is set from that
            // object instead of taking the null branch.
            if (currentTVShow == null) {
                currentTVShow = new TvShow();
            }
            // The current show passes no time view, so only its name is set; the next show also
            // fills next_show_time with its countdown.
            updateShowField(curr_show_name, null, currentTVShow);
            TvShow nextTVShow = currentChannel.getNextTvShow();
            updateShowField(next_show_name, next_show_time, nextTVShow);
            refreshQualityLayout();
        }
        // Only a positive timeout schedules the close timer, and it replaces any pending FADE_OUT.
        if (timeout > 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
                    timeout);
        }
    }

    private void setQualityButtonVisibility(Channel channel) {
        List<Stream> availableStreams = channel.getStreams();
        // Uses the same more-than-one-stream rule as refreshQualityLayout, so the button appears
        // only when there is a choice to make.
        if (availableStreams != null && availableStreams.size() > 1) {
            qualityButton.setVisibility(View.VISIBLE);
        } else {
            qualityButton.setVisibility(View.GONE);
        }
    }

    private void updateShowField(TextView showNameTextView,
                                 TextView nextShowTimeTextView, TvShow tvShow) {
        updateNextTVShowTimeView(nextShowTimeTextView, tvShow);
        updateTVShowNameView(showNameTextView, tvShow);
    }

    private void updateTVShowNameView(TextView showNameTextView,
                                      TvShow tvShow) {
        if (tvShow != null) {
            showNameTextView.setText(tvShow.getName());
        } else {
            showNameTextView.setText("");
        }
    }

    private void updateNextTVShowTimeView(TextView showTimeTextView, TvShow tvShow) {
        if (showTimeTextView != null) {
            showTimeTextView.setText(getTVShowStartTimeText(tvShow));
        }
    }

    private String getTVShowStartTimeText(TvShow tvShow) {
        // No next show gives an empty string; a show missing either formatted time gives a single
        // space.
        if (tvShow == null) {
            return "";
        } else if (tvShow.getStartTimeFormatted() == null
                || tvShow.getEndTimeFormatted() == null) {
            return " ";
        }
        String currentTime = DateAndTime.getTimerString(currentServerDateProvider
                .getCurrentDate().getTime());
        // Both times are read as HH:mm from the digits at positions 0, 1, 3 and 4, so both strings
        // need two-digit hours and minutes.
        int curr_hour = 10 * Integer.parseInt(String.valueOf(currentTime
                .charAt(0)))
                + Integer.parseInt(String.valueOf(currentTime.charAt(1)));
        int curr_minute = 10 * Integer.parseInt(String.valueOf(currentTime
                .charAt(3)))
                + Integer.parseInt(String.valueOf(currentTime.charAt(4)));
        int next_hour = 10
                * Integer.parseInt(String.valueOf(tvShow
                .getStartTimeFormatted().charAt(0)))
                + Integer.parseInt(String.valueOf(tvShow
                .getStartTimeFormatted().charAt(1)));
        int next_minute = 10
                * Integer.parseInt(String.valueOf(tvShow
                .getStartTimeFormatted().charAt(3)))
                + Integer.parseInt(String.valueOf(tvShow
                .getStartTimeFormatted().charAt(4)));

        int showDiffHour = next_hour - curr_hour;
        int showDiffMinute = next_minute - curr_minute;

        // A next show that starts after midnight starts on the next day.
        if (showDiffHour < 0) {
            showDiffHour += 24;
        }

        // A negative minute difference borrows an hour. Now 23:50 and next 00:10 give hours 0 - 23
        // = -23, raised to 1, and minutes 10 - 50 = -40, which become 0 hours and 20 minutes.
        if (showDiffMinute < 0) {
            if (showDiffHour >= 1) {
                showDiffHour--;
            }
            showDiffMinute += 60;
        }

        // For example, 2 h 15 min away gives uz_ + 2 + _val_ + 15 + _min_, 20 min gives uz_ + 20 +
        // _min_, and a zero difference gives the u_ma_iau_nei_1_min_ text.
        if (showDiffHour > 0) {
            return mContext.getString(R.string.uz_) + showDiffHour
                    + mContext.getString(R.string._val_) + showDiffMinute
                    + mContext.getString(R.string._min_);
        } else if (showDiffMinute != 0) {
            return mContext.getString(R.string.uz_) + showDiffMinute
                    + mContext.getString(R.string._min_);
        } else {
            return mContext.getString(R.string.u_ma_iau_nei_1_min_);
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Returning false leaves the trackball event unconsumed, so other handlers still get it.
        show(sDefaultTimeout);
        return false;
    }

    public List<Stream> getCurrentChannelStreams() {
        return getCurrentChannel().getStreams();
    }

    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    public Channel getCurrentChannel() {
        return channelManager.getCurrentChannel();
    }

    private void firePauseClickEvent(boolean isPlaying) {
        Analytics.reportEvent("Grojimo valdymas", isPlaying ? "Pristabdyta" : "Pratęsta");
        // Listeners run in the order they were added, and one added twice is called twice.
        for (IPauseClickListener listener : pauseClickListeners) {
            listener.onPauseClick(isPlaying);
        }
    }

    public void addPauseClickListener(IPauseClickListener listener) {
        pauseClickListeners.add(listener);
    }

    public void setVideoStateProvider(IVideoStateProvider provider) {
        this.videoStateProvider = provider;
    }
}
