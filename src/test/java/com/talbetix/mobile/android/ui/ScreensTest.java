/*
 * Robolectric tests run against served guides with four shows a day per channel, spaced six hours
 * apart. Before each test, start() serves the data, launches the activity and stores in slot the
 * index of the show now on air. That index picks expected names from AppRunner.SLOTS and expected
 * times from STARTS and ENDS. clickMenu opens a left-menu screen by row: 0 is the grid, 1
 * information and 2 the day guide. menuScreen fetches that screen's view by tag. Flings, clicks
 * and main-looper idling drive everything else.
 */
package com.talbetix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.talbetix.mobile.android.AppRunner;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.helper.DateAndTime;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.stubs.Start;
import com.talbetix.mobile.android.ui.activities.TVActivity;
import com.talbetix.mobile.android.ui.custom_view.LineUpView;
import com.talbetix.mobile.android.ui.fragments.ChannelExpandableListFragment;
import com.talbetix.mobile.android.ui.fragments.LeftMainMenuBarFragment;
import com.talbetix.mobile.android.ui.fragments.TvGuideListFragment;
import com.talbetix.mobile.android.ui.fragments.VideoViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The TV screen's jobs with today's guides: media controller, channel list and the left menu's three screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Show times indexed by slot; index 4 is the next day's first show, so slot + 1 stays in range
     * when slot is 3. For slot 2 the current show runs 18:00 to 00:00 and the next runs 00:00 to
     * 05:59.
     */
    private static final String[] STARTS = {"06:00", "12:00", "18:00", "00:00", "06:00"};
    private static final String[] ENDS = {"12:00", "18:00", "00:00", "05:59", "12:00"};

    private TVActivity tv;
    /**
     * Read once in start(); the expected row counts of 4 - slot take it to be 0 to 3.
     */
    private int slot;

    @Before
    public void start() throws Exception {
        AppRunner.serve(true, false);
        tv = AppRunner.start();
        slot = AppRunner.currentSlot();
    }

    @Test
    public void flingShowsAndHidesControllerWhosePauseAndInfoButtonsWork() {
        VideoView video = Start.service.getVideoView();
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        View frame = tv.findViewById(R.id.video_view_frame_layout);
        View controller = tv.findViewById(R.id.mediacontroller);
        // before and after bracket the fling, and a minute boundary may fall between them, so the
        // clock and the countdown may each match either time.
        long before = System.currentTimeMillis();
        fling(frame, 50, 300);
        long after = System.currentTimeMillis();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals("LTV1 " + AppRunner.SLOTS[slot], text(tv, R.id.show_name));
        assertEquals("LTV1 " + AppRunner.SLOTS[slot + 1], text(tv, R.id.next_show_name));
        String clock = text(tv, R.id.current_time_on_video_text_view);
        assertTrue(clock, clock.equals(DateAndTime.getTimerString(before)) || clock.equals(DateAndTime.getTimerString(after)));
        assertEquals(DateAndTime.getDateString(new Date(after)), text(tv, R.id.current_date_on_video_text_view));
        String until = text(tv, R.id.next_show_time);
        assertTrue(until, until.equals(untilNextShow(before)) || until.equals(untilNextShow(after)));
        // The layout names the font for the show name, so CustomViewTextView sets it from TypeFaces.
        assertNotNull(TypeFaces.get(tv, "fonts/DejaVuSans.ttf"));
        assertSame(TypeFaces.get(tv, "fonts/DejaVuSans.ttf"), ((TextView) tv.findViewById(R.id.show_name)).getTypeface());

        // A fling upward, from 300 to 50, hides the controller that a downward one shows.
        fling(frame, 300, 50);
        assertEquals(View.GONE, controller.getVisibility());

        fling(frame, 50, 300);
        View pause = tv.findViewById(R.id.play_pause_button);
        pause.performClick();
        assertFalse(Start.service.isMediaPlaying());
        // Pausing leaves the progress bar hidden, unlike resuming.
        assertEquals(View.GONE, tv.findViewById(R.id.progressBar).getVisibility());
        pause.performClick();
        // Resuming hides the controller and plays the stream again: the progress bar shows until it is prepared.
        assertEquals(View.GONE, controller.getVisibility());
        assertEquals(View.VISIBLE, tv.findViewById(R.id.progressBar).getVisibility());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(Start.service.isMediaPlaying());

        fling(frame, 50, 300);
        tv.findViewById(R.id.information_on_video_image_button).performClick();
        // Idling lets the information screen's fragment transaction run before its view is
        // checked.
        AppRunner.idle();
        assertEquals(View.GONE, controller.getVisibility());
        assertTrue(menuScreen("InformationFragment").isShown());
    }

    @Test
    public void tapOnChannelSwitchesChannelStreamAndHighlight() {
        ListView list = (ListView) tv.findViewById(R.id.channel_list);
        // Row 1 is passed as both position and id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ChannelManager channels = ((IPTVApplication) tv.getApplication()).getChannelManager();
        assertEquals("LRT Plius", channels.getCurrentChannel().getName());
        assertEquals("http://stream.local/ltv2/playlist.m3u8", shadowOf(Start.service.getVideoView()).getVideoURIString());
        // The row left behind loses its background, and the chosen row gets the highlight color.
        assertNull(list.getChildAt(0).getBackground());
        assertEquals(tv.getColor(R.color.lrt_dark_blue_for_grid), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void gridHoldsEveryChannelsDayAndTapShowsTheShow() {
        clickMenu(0);
        LineUpView grid = (LineUpView) menuScreen("LineUp").findViewById(R.id.lineup);
        // The grid fills asynchronously; the test waits for the container with id 105, which holds
        // the shows.
        Start.await(() -> grid.findViewById(105) != null);
        ViewGroup rows = (ViewGroup) grid.findViewById(101);
        ViewGroup shows = (ViewGroup) grid.findViewById(105);
        // Container 101 holds one row per channel, six in all; container 105 holds one child per
        // show, four for each channel.
        assertEquals(6, rows.getChildCount());
        assertEquals("LRT Televizija", text(rows.getChildAt(0), R.id.epg_gird_time_line_freezed_channel_text_view));
        assertEquals(6 * 4, shows.getChildCount());
        ((ViewGroup) shows.getChildAt(2)).getChildAt(0).performClick();
        assertEquals("LTV1 Vakaras\n18:00-00:00", ShadowToast.getTextOfLatestToast());

        // Filled again, the grid holds one set of events, labels, hour row and now line, and it
        // scrolls to 330 px before the now line again, from where the first fill left it.
        View scroll = grid.getChildAt(0);
        // Idling one second lets the scroll posted by the first fill run, and computeScroll
        // applies the scroller's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll();
        grid.refreshData(((IPTVApplication) tv.getApplication()).getChannelManager().getChannelList());
        ViewGroup content = (ViewGroup) ((ViewGroup) scroll).getChildAt(0);
        assertEquals(4, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll();
        int line = ((ViewGroup.MarginLayoutParams) content.getChildAt(3).getLayoutParams()).leftMargin;
        // The expected scroll is 330 px before the now line once its margin passes 660, otherwise
        // the margin itself, and never below 0. For example, a margin of 1000 gives 670 and a
        // margin of 500 gives 500.
        assertEquals(Math.max(0, line > 660 ? line - 330 : line), scroll.getScrollX());
    }

    @Test
    public void rotationRestoresEachScreenOnceAndReloadsTheDayGuideThatWasLoading() {
        clickMenu(1);
        // Recreating stands in for rotation and returns the new activity, which the test reads
        // from then on.
        tv = Start.tvScreen.recreate().get();
        AppRunner.idle();
        assertEquals("LRT Televizija", text(menuScreen("InformationFragment"), R.id.channel_title_textView));
        // Each fixed screen is added once after recreation, not once per creation.
        for (Class<?> screen : new Class<?>[] {VideoViewFragment.class, LeftMainMenuBarFragment.class, ChannelExpandableListFragment.class}) {
            assertEquals(screen.getSimpleName(), 1, count(screen));
        }
        // The service's one VideoView is moved into the new activity's layout.
        assertSame(tv.findViewById(R.id.video_view_relative_layout), Start.service.getVideoView().getParent());
        assertEquals(6, ((ListView) tv.findViewById(R.id.channel_list)).getAdapter().getCount());

        clickMenu(0);
        tv = Start.tvScreen.recreate().get();
        LineUpView grid = (LineUpView) menuScreen("LineUp").findViewById(R.id.lineup);
        Start.await(() -> grid.findViewById(105) != null);
        assertEquals(6 * 4, ((ViewGroup) grid.findViewById(105)).getChildCount());

        // The day guide's load reports back only after the rotation: the old screen drops it and the new one loads again.
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued in loads instead of run, so the day guide's load is still pending
        // across the rotation.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        clickMenu(2);
        Start.await(() -> !loads.isEmpty());
        // The executor is reset before recreating, so the new screen's own load runs normally.
        ShadowPausedAsyncTask.reset();
        tv = Start.tvScreen.recreate().get();
        // The held loads run only now, reporting back to the screen that was replaced.
        loads.forEach(Runnable::run);
        AppRunner.idle();
        assertEquals(1, count(TvGuideListFragment.class));
        View guide = null;
        // Keeps the view of the last TvGuideListFragment; if there is none, guide stays null and
        // the lookup below throws.
        for (Fragment screen : tv.getSupportFragmentManager().getFragments()) {
            guide = screen instanceof TvGuideListFragment ? screen.getView() : guide;
        }
        View progress = guide.findViewById(R.id.progressBarList);
        Start.await(() -> progress.getVisibility() == View.GONE);
        // The rows run from the current show to the day's last show; for example, slot 1 gives 3
        // rows.
        assertEquals(4 - slot, ((ListView) guide.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void informationShowsCurrentShowWithProgressAndNextShow() {
        clickMenu(1);
        View info = menuScreen("InformationFragment");
        assertEquals("LRT Televizija", text(info, R.id.channel_title_textView));
        assertEquals("LTV1 " + AppRunner.SLOTS[slot], text(info, R.id.tv_show_title_textView));
        assertEquals("Apie " + AppRunner.SLOTS[slot], text(info, R.id.about_info_textView));
        assertEquals(STARTS[slot], text(info, R.id.time_from_textView));
        assertEquals(ENDS[slot], text(info, R.id.time_to_textView));
        Calendar start = AppRunner.dayStart();
        // Adding 6 hours per slot to the day start gives the current show's start.
        start.add(Calendar.HOUR_OF_DAY, 6 * slot);
        long elapsed = (System.currentTimeMillis() - start.getTimeInMillis()) / 60000;
        int progress = ((ProgressBar) info.findViewById(R.id.progressBar)).getProgress();
        // The expected percent is elapsed minutes over the show's length: 359 minutes for slot 3
        // (00:00 to 05:59) and 360 otherwise, with 1 allowed for rounding. For example, 90 minutes
        // into slot 0 gives round(9000 / 360) = 25.
        assertTrue(progress + "", Math.abs(progress - Math.round(elapsed * 100f / (slot == 3 ? 359 : 360))) <= 1);
        assertEquals("LTV1 " + AppRunner.SLOTS[slot + 1], text(info, R.id.next_show_title_textView));
        assertEquals(STARTS[slot + 1] + " - " + ENDS[slot + 1], text(info, R.id.next_show_time));
    }

    @Test
    public void dayGuideListsTheShowsStillToComeUnderTheDay() {
        clickMenu(2);
        View guide = menuScreen("TVGUIDE_FRAGMENT_TAG");
        // The guide loads asynchronously, so the wait covers both the list view and its first row.
        Start.await(() -> guide.findViewById(android.R.id.list) != null
                && ((ListView) guide.findViewById(android.R.id.list)).getChildCount() > 0);
        ListView rows = (ListView) guide.findViewById(android.R.id.list);
        assertEquals(4 - slot, rows.getAdapter().getCount());
        assertEquals(STARTS[slot] + " - " + ENDS[slot], text(rows.getChildAt(0), R.id.tv_guide_list_item_time_text_view));
        assertEquals("LTV1 " + AppRunner.SLOTS[slot], text(rows.getChildAt(0), R.id.tv_guide_list_item_show_name_text_view));
        Calendar day = AppRunner.dayStart();
        day.add(Calendar.HOUR_OF_DAY, 6 * slot);
        String title = text(guide, R.id.day_title);
        // The title must be a word, then the day of month of the current show's start, then " d.
        // ", then a word in parentheses.
        assertTrue(title, title.matches("\\p{L}+ " + day.get(Calendar.DAY_OF_MONTH) + " d\\. \\(\\p{L}+\\)"));
        assertEquals(View.GONE, guide.findViewById(R.id.progressBarList).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.not_available_text_view).getVisibility());
    }

    /** The controller's "Už 3 val. 8 min." until the next show starts, read at the given time. */
    private String untilNextShow(long now) {
        // The next show starts 6 hours × (slot + 1) after the day start.
        Calendar next = AppRunner.dayStart();
        next.add(Calendar.HOUR_OF_DAY, 6 * (slot + 1));
        // now is cut to whole minutes before subtracting, so seconds already past don't count. For
        // example, 125 minutes gives "Už 2 val. 5 min." and 45 gives "Už 45 min.".
        long minutes = (next.getTimeInMillis() - now / 60000 * 60000) / 60000;
        return minutes >= 60 ? "Už " + minutes / 60 + " val. " + minutes % 60 + " min." : "Už " + minutes + " min.";
    }

    private int count(Class<?> screen) {
        int count = 0;
        for (Fragment fragment : tv.getSupportFragmentManager().getFragments()) {
            // Only added fragments count, so an instance still listed by the manager but not added
            // is skipped.
            count += screen.isInstance(fragment) && fragment.isAdded() ? 1 : 0;
        }
        return count;
    }

    /**
     * The row's position also serves as its id; idling lets the menu's fragment transaction finish
     * before the screen is read.
     */
    private void clickMenu(int position) {
        ListView list = (ListView) tv.getSupportFragmentManager().findFragmentByTag(TVActivity.LEFT_MENU_FRAGMENT_TAG)
                .getView().findViewById(R.id.left_menu_bar_listView);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRunner.idle();
    }

    /**
     * Looked up in the left menu's child fragment manager; an unknown tag gives a null fragment
     * and so a NullPointerException.
     */
    private View menuScreen(String tag) {
        return tv.getSupportFragmentManager().findFragmentByTag(TVActivity.LEFT_MENU_FRAGMENT_TAG)
                .getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Reads the text of a TextView found under the given view, such as a list row or a menu
     * screen.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger drag from fromY to toY over 40 ms, as the gesture detector sees a fling. */
    private static void fling(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Touches at the view's horizontal center.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Three moves at quarter steps, 10 ms apart; for example, 50 to 300 passes 112.5, 175 and
        // 237.5 before the UP at 40 ms.
        for (int i = 1; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static String text(TVActivity tv, int id) {
        return ((TextView) tv.findViewById(id)).getText().toString();
    }
}
