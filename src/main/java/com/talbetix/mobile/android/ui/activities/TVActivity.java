/*
 * Main playback screen: starts MediaPlayerService, takes the channel and EPG managers from
 * IPTVApplication, and, when a channel is available, adds the video fragment and a two-sided
 * sliding menu. The left side holds the main menu and the right side holds the channel list. Each
 * menu item tag maps to a dimension resource that sets how wide the menu opens. The EPG refresh
 * uses static state: a shared Timer schedules one TimerTask at a time, the task reports to the
 * static handler, and the handler schedules the next run a minute later until onDestroy clears
 * refreshTask.
 */
package com.talbetix.mobile.android.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talbetix.mobile.android.engine.ChannelBlockingManager;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.EPGManager;
import com.talbetix.mobile.android.engine.MediaPlayerService;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.persistence.providers.CurrentDateProvider;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.TVShowInfoClickListener;
import com.talbetix.mobile.android.ui.fragments.ChannelExpandableListFragment;
import com.talbetix.mobile.android.ui.fragments.ChannelSelectListener;
import com.talbetix.mobile.android.ui.fragments.LeftMainMenuBarFragment;
import com.talbetix.mobile.android.ui.fragments.TvGuideActionsListener;
import com.talbetix.mobile.android.ui.fragments.VideoViewFragment;
import com.talbetix.mobile.android.ui.icons.IconProvider;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TVActivity extends FragmentActivity implements
        TVShowInfoClickListener,
        ChannelSelectListener,
        TvGuideActionsListener,
        SlidingMenu.OnOpenedListener,
        SlidingMenu.OnClosedListener {

    public static final String TVGUIDE_FRAGMENT_TAG = "TVGUIDE_FRAGMENT_TAG";
    public static final String LEFT_MENU_FRAGMENT_TAG = "LeftMenuFragment";
    public static final String VIDEOVIEW_FRAGMENT_TAG = "VideoViewFragment";
    public static final String CHANNELS_FRAGMENT_TAG = "ChannelsFragment";
    public static final String LINEUPVIEW_TAG = "LineUp";
    public static final String SETTINGS_FRAGMENT_TAG = "SettingsFragment";
    public static final String LOGOUT_FRAGMENT_TAG = "LogoutFragment";
    public static final String INFORMATION_FRAGMENT_TAG = "InformationFragment";

    public static final String SMART_TV_FRAGMENT_TAG = "SmartTVFragment";
    public static final String SMART_TV_CONTROLLER_FRAGMENT_TAG = "SmartTVControllerFragment";
    public static final String SMART_TV_BINDING_FAILED_FRAGMENT_TAG = "SmartTVBindingFailedFragment";

    private static final int ONE_MINUTE = 60000;
    /**
     * Static, so one timer thread is shared by every TVActivity instance and runs each refresh
     * task off the UI thread.
     */
    public static Timer tvShowsRefreshTimer = new Timer();
    /**
     * The one pending refresh: scheduling a new one cancels it, and onDestroy cancels it and sets
     * it to null, which ends the loop.
     */
    private static TimerTask refreshTask;
    /**
     * Static so that the static refresh task can reach it; initManagers reassigns it on every
     * onCreate.
     */
    private static EPGManager epgManager;
    /**
     * Both failure (ERROR_MESSAGE) and success (SUCCESS_MESSAGE) schedule the next refresh a
     * minute later, so the loop continues after errors. Any other value, or a destroyed activity,
     * ends the loop.
     */
    public static Handler refreshChannelsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reports that arrive after onDestroy find refreshTask null and are dropped, so no new
            // task is scheduled.
            if (refreshTask == null)
                return;
            switch (msg.what) {
                case EPGManager.ERROR_MESSAGE:
                    launchRefreshChannelsTask(ONE_MINUTE);
                    break;
                case EPGManager.SUCCESS_MESSAGE:
                    launchRefreshChannelsTask(ONE_MINUTE);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private ChannelManager channelManager;
    private IconProvider iconProvider;
    /**
     * Passed to the channel list fragment when it is created.
     */
    protected int current_channelId;
    protected SlidingMenu menu;
    private FrameLayout fallbackMenuContainer;
    private boolean isFallbackMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, MediaPlayerService.class));

        setContentView(R.layout.activity_main);

        // This is the private no-argument helper, not Activity.startActivity(Intent). Managers
        // must come first, because initInterface reads channelManager.
        startActivity();
    }

    private void startActivity() {
        initManagers();
        initInterface();
        // The first refresh runs after 1000 ms; after that, the handler schedules each run
        // ONE_MINUTE (60000 ms) apart.
        launchRefreshChannelsTask(1000);
    }

    private void initManagers() {
        IPTVApplication app = (IPTVApplication) getApplication();
        iconProvider = app.getIconProvider();

        channelManager = app.getChannelManager();
        epgManager = app.getEpgManager();

        // The current channel has to be set before the video fragment is built from the same
        // channelManager.
        channelManager.setCurrentChannelFirstAvailable();

        // ChannelBlockingManager setup runs on the AsyncTask thread pool so its init stays off the
        // UI thread; the CurrentDateProvider arrives as params[0], and the returned manager is not
        // used further.
        new AsyncTask<CurrentDateProvider, ChannelBlockingManager, ChannelBlockingManager>() {
            @Override
            protected ChannelBlockingManager doInBackground(CurrentDateProvider... params) {
                ChannelBlockingManager manager = ChannelBlockingManager.getInstance();
                manager.setCurrentServerDateProvider(params[0]);
                manager.setChannelManager(channelManager);
                manager.init();
                return manager;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app.getCurrentDateProvider());
    }

    private void initInterface() {
        // With no available channel, neither the video fragment nor the sliding menu is added, so
        // menu stays null.
        if (channelManager.getFirstAvailableChannel() != null) {
            addFragment(createVideoFragment(), VIDEOVIEW_FRAGMENT_TAG, R.id.videoContainer);
            addMenu();
            isFallbackMode = false;
        } else {
            if (getApplicationContext() != null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getText(R.string.cannot_play_at_this_moment),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private VideoViewFragment createVideoFragment() {
        return new VideoViewFragment(channelManager);
    }

    /**
     * Schedules a single run. The next run is scheduled by refreshChannelsHandler once
     * loadCurrentAndNextTvShows reports back.
     */
    private static void launchRefreshChannelsTask(int delay) {
        // Cancelling any pending task keeps at most one refresh waiting on the timer.
        if (refreshTask != null)
            refreshTask.cancel();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; EPGManager answers through refreshChannelsHandler,
                // which schedules the next run.
                epgManager.loadCurrentAndNextTvShows(refreshChannelsHandler);
                // Blocking state is rebuilt on every refresh, on the timer thread.
                ChannelBlockingManager.getInstance().init();
            }
        };
        // This is a one-shot schedule; the loop continues only when the handler calls this method
        // again.
        tvShowsRefreshTimer.schedule(refreshTask, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null is what makes the handler drop later reports.
        refreshTask.cancel();
        refreshTask = null;
    }

    @Override
    public void onCloseMenu() {
        if (isFallbackMode) {
            closeFallbackMenu();
        } else {
            menu.showContent(true);
        }
    }

    private void closeFallbackMenu() {
        fallbackMenuContainer.setVisibility(View.GONE);
    }

    @Override
    public void onInformationButtonClick() {
        LeftMainMenuBarFragment mainMenuFragment = (LeftMainMenuBarFragment) getSupportFragmentManager()
                .findFragmentByTag(LEFT_MENU_FRAGMENT_TAG);
        // The menu buttons are shrunk before the information fragment is shown.
        prepareUIChanges(mainMenuFragment);
        LeftMainMenuBarFragment.isCalledFromMain = true;

        mainMenuFragment.showInformationFragment();
        onMenuBarClick(INFORMATION_FRAGMENT_TAG);
    }

    @Override
    public void onMenuBarClick(String fragmentTag) {
        // offsetRes is a dimension resource id. setBehindWidthRes takes the id directly, and the
        // fallback path resolves it to pixels.
        int offsetRes = getMenuWidthByTag(fragmentTag);

        if (isFallbackMode) {
            setFallbackModeMenuWith(offsetRes);
        }

        // menu is null when initInterface found no available channel, so this step is skipped
        // then.
        if (menu != null) {
            menu.setBehindWidthRes(offsetRes);
            menu.showMenu(true);
        }
    }

    private int getDpToPx(int dimen) {
        // getDimension returns pixels already scaled by screen density, and the cast drops the
        // fraction. For example, 150dp at density 1.5 gives 225.
        return (int) getResources().getDimension(dimen);
    }

    private void setFallbackModeMenuWith(int offset) {
        fallbackMenuContainer.setLayoutParams(new LinearLayout.LayoutParams(
                getDpToPx(offset), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Unknown tags, and SMART_TV_FRAGMENT_TAG (whose branch is empty), fall through to the logout
     * width. For example, "LineUp" maps to slidingmenu_offset_lineup, and "SmartTVFragment" maps
     * to slidingmenu_offset_logout.
     */
    private int getMenuWidthByTag(String tag) {
        if (tag.equals(CHANNELS_FRAGMENT_TAG)) {
            return R.dimen.slidingmenu_offset_channel_list;
        } else if (tag.equals(LINEUPVIEW_TAG)) {
            return R.dimen.slidingmenu_offset_lineup;
        } else if (tag.equals(TVGUIDE_FRAGMENT_TAG)) {
            return R.dimen.slidingmenu_offset_tv_guide;
        } else if (tag.equals(SETTINGS_FRAGMENT_TAG)) {
            return R.dimen.slidingmenu_offset_profile;
        } else if (tag.equals(INFORMATION_FRAGMENT_TAG)) {
            return R.dimen.slidingmenu_offset_media_controler;
        } else if (tag.equals(LOGOUT_FRAGMENT_TAG)) {
            return R.dimen.slidingmenu_offset_logout;
        } else if (tag.equals(SMART_TV_CONTROLLER_FRAGMENT_TAG)) {
            return R.dimen.slidingmenu_offset_full;
        } else if (tag.equals(SMART_TV_BINDING_FAILED_FRAGMENT_TAG)) {
            return R.dimen.slidingmenu_offset_logout;
        } else if (tag.equals(SMART_TV_FRAGMENT_TAG)) {
        }
        return R.dimen.slidingmenu_offset_logout;
    }

    @Override
    public void onChannelSelected(int channelId, int position, List<Channel> channels) {
        channelManager.setCurrentChannel(channelId);
    }

    @Override
    public void onMaxDaysGet(int maxDays) {
        LeftMainMenuBarFragment menuFragment =
                (LeftMainMenuBarFragment) getSupportFragmentManager()
                        .findFragmentByTag(LEFT_MENU_FRAGMENT_TAG);
        if (menuFragment != null) {
            menuFragment.setMaxDaysToTvGuide(maxDays);
        }
    }

    @Override
    public void onDownloadComplete() {
        LeftMainMenuBarFragment menuFragment =
                (LeftMainMenuBarFragment) getSupportFragmentManager()
                        .findFragmentByTag(LEFT_MENU_FRAGMENT_TAG);
        if (menuFragment != null) {
            menuFragment.onDownloadComplete();
        }
    }

    private void prepareUIChanges(LeftMainMenuBarFragment mainMenuFragment) {
        if (mainMenuFragment != null) {
            mainMenuFragment.makeButtonsLayoutSmaller();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not close the activity directly; only the dialog's OK button finishes it, and
        // returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Dialog exitAlert = new Dialog(this);
            exitAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitAlert.setContentView(R.layout.back_button_dialog);
            exitAlert.show();
            ((Button) exitAlert.findViewById(R.id.back_button_dialog_cancel_button))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            exitAlert.dismiss();
                        }
                    });
            ((Button) exitAlert.findViewById(R.id.back_button_dialog_ok_button))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            exitAlert.dismiss();
                            TVActivity.this.finish();
                        }
                    });

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void addMenu() {
        menu = new SlidingMenu(this);

        // LEFT_RIGHT gives the menu two sides: the primary menu frame is set below, and the
        // secondary frame holds the channel list.
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidth(0);
        menu.setBackgroundColor(getResources().getColor(iconProvider.getSlidingMenuColor()));
        menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        // The drag margin uses the same dimension as the default behind width, converted to
        // pixels.
        menu.setTouchmodeMarginThreshold(getDpToPx(R.dimen.slidingmenu_offset));
        menu.setFadeDegree(0.0f);
        menu.setBehindScrollScale(0.0f);
        // This replaces the full-screen touch mode set above, so a drag opens the menu only within
        // the margin threshold.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.left_menu_frame);
        // The transformer animates the content while the menu opens. onOpened removes it and
        // onClosed installs it again.
        menu.setBehindCanvasTransformer(getAnimation());

        menu.setSecondaryMenu(R.layout.right_menu_frame);

        addFragment(createMainMenuFragment(), LEFT_MENU_FRAGMENT_TAG, R.id.left_menu_frame_content);
        // The channel list is placed in the secondary (right) menu frame that was set just above.
        addFragment(createChannelListFragment(), CHANNELS_FRAGMENT_TAG, R.id.right_menu_frame);

        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                Log.v("menu", "menu setOnOpenListener onOpen");
                // Once the menu is open, the behind width switches to
                // slidingmenu_offset_right_left.
                menu.setBehindWidthRes(R.dimen.slidingmenu_offset_right_left);
            }

            @Override
            public void onOpenStart(boolean isFromContent) {
                // When isFromContent is true, any open left submenu is closed and the right-side
                // width is applied before the menu opens.
                if (isFromContent) {
                    LeftMainMenuBarFragment leftMenu = (LeftMainMenuBarFragment) getSupportFragmentManager()
                            .findFragmentByTag(LEFT_MENU_FRAGMENT_TAG);
                    if (leftMenu != null) {
                        leftMenu.closeSubView();
                    }
                    menu.setBehindWidthRes(R.dimen.slidingmenu_offset_right);
                }
            }
        });

        menu.setOnOpenedListener(this);
        menu.setOnClosedListener(this);
    }

    private Fragment createChannelListFragment() {
        return ChannelExpandableListFragment.getInstance(
                current_channelId, channelManager);
    }

    private Fragment createMainMenuFragment() {
        return LeftMainMenuBarFragment.getInstance(channelManager,
                iconProvider);
    }

    private SlidingMenu.CanvasTransformer getAnimation() {
        return new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The scale grows linearly from 0.75 when closed to 1.0 when fully open, centred
                // on the canvas. For example, at percentOpen 0.5 it is 0.75 + 0.125 = 0.875.
                float scale = (float) (0.75 + 0.25 * percentOpen);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        };
    }

    protected void addFragment(Fragment fragment, String tag, int containerId) {
        // A fragment that the system restored under this tag stays, and no second one is added.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(containerId, fragment, tag);
        // commitAllowingStateLoss lets the add go ahead even after state has been saved, at the
        // cost of not recording it in that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onOpened() {
        menu.setBehindCanvasTransformer(null);
    }

    @Override
    public void onClosed(int reason) {
        // The left submenu is closed only when reason is 0; the reset below runs for every close.
        if (reason == 0) {
            LeftMainMenuBarFragment leftMenu = (LeftMainMenuBarFragment) getSupportFragmentManager()
                    .findFragmentByTag(LEFT_MENU_FRAGMENT_TAG);
            if (leftMenu != null) {
                leftMenu.closeSubView();
            }
        }
        // Restoring the default width and the transformer removed in onOpened means the next open
        // starts from the same state and animates again.
        menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        menu.setBehindCanvasTransformer(getAnimation());
    }
}
