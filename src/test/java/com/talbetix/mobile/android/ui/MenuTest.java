/*
 * Launches the TV screen against served sample data and drives the left menu, the back key and the
 * show refresh. Each test serves fresh guides before starting. Clicks go through performItemClick
 * followed by idling the main looper, so fragment changes and posted work finish before
 * assertions. The refresh test swaps the activity's static timer to capture scheduled tasks and
 * delays, and puts the original back in finally. The last test serves a TV guide whose only show
 * belongs to another channel and is long over.
 */
package com.talbetix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.mobile.android.AppRunner;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.stubs.DataServer;
import com.talbetix.mobile.android.stubs.Start;
import com.talbetix.mobile.android.ui.activities.TVActivity;
import com.talbetix.mobile.android.ui.fragments.InformationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The left menu offline and its close button, the back key, the minute refresh with rotation and destroy, and the screens with no guide. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void offlineEntriesToastAndCloseButtonRestoresMenu() throws Exception {
        AppRunner.serve(true, false);
        TVActivity tv = AppRunner.start();
        // Menu entries 0, 1 and 2 open the grid, the information screen and the day guide, as the
        // last test shows.
        Fragment menu = tv.getSupportFragmentManager().findFragmentByTag(TVActivity.LEFT_MENU_FRAGMENT_TAG);
        ListView list = (ListView) menu.getView().findViewById(R.id.left_menu_bar_listView);
        ConnectivityManager connectivity = (ConnectivityManager) tv.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored later in this test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, each entry only shows a toast and opens nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowToast.reset();
        for (int i = 0; i < 3; i++) {
            click(list, i);
            // Each of the three clicks shows the same offline toast, three toasts in all.
            assertEquals("Nėra interneto ryšio.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        ViewGroup screen = (ViewGroup) menu.getView().findViewById(R.id.data_fragment_container);
        // Offline clicks leave the content container empty and the menu hidden.
        assertEquals(0, screen.getChildCount());
        assertFalse(menu.getView().isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Back online, clicking entry 1 and then entry 0 leaves exactly one screen in the
        // container, not two.
        click(list, 1);
        click(list, 0);
        View frame = tv.findViewById(R.id.left_menu_frame_content);
        assertTrue(menu.getView().isShown());
        // The menu frame width switches between the line-up offset while a screen is open and the
        // plain offset after closing.
        assertEquals(px(tv, R.dimen.slidingmenu_offset_lineup), frame.getLayoutParams().width);
        assertEquals(1, screen.getChildCount());
        // Closing needs an idle looper to finish; afterwards the list is back to wrap_content
        // width and the container is empty.
        menu.getView().findViewById(R.id.left_menu_bar_close_button).performClick();
        AppRunner.idle();
        assertFalse(menu.getView().isShown());
        assertEquals(px(tv, R.dimen.slidingmenu_offset), frame.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, list.getLayoutParams().width);
        assertEquals(0, screen.getChildCount());
    }

    @Test
    public void backKeyAsksCancelStaysOkFinishes() throws Exception {
        AppRunner.serve(true, false);
        TVActivity tv = AppRunner.start();
        // The first back press only shows a confirm dialog; Cancel dismisses it and the activity
        // keeps running.
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.back_button_dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(tv.isFinishing());

        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // OK in a second dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_button_dialog_ok_button).performClick();
        assertTrue(tv.isFinishing());
    }

    @Test
    public void refreshReloadsCurrentAndNextShowsAndSchedulesTheNext() throws Exception {
        // Every schedule call on the replacement timer records its task and the delay it asked
        // for.
        final List<TimerTask> tasks = new ArrayList<>();
        final List<Long> delays = new ArrayList<>();
        Timer timer = TVActivity.tvShowsRefreshTimer;
        // Tasks are held an hour longer, so that one still pending can be told from one cancelled.
        TVActivity.tvShowsRefreshTimer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                tasks.add(task);
                delays.add(delay);
                super.schedule(task, delay + 3600000);
            }
        };
        try {
            AppRunner.serve(true, false);
            TVActivity tv = AppRunner.start();
            Channel channel = ((IPTVApplication) tv.getApplication()).getChannelManager().getCurrentChannel();
            // Clearing both shows means any names found after the refresh must come from the
            // reloaded guide.
            channel.setCurrentTvShow(null);
            channel.setNextTvShow(null);
            // The start schedules the first refresh a second later; a result left by an earlier test may add more.
            TimerTask first = tasks.get(delays.indexOf(1000L));
            // Cleared so that the next recorded schedule is the one made by running the first
            // task.
            tasks.clear();
            delays.clear();
            // The task is run directly instead of waiting; the reload finishes on its own, so the
            // test waits until the next refresh is scheduled.
            first.run();
            Start.await(() -> !tasks.isEmpty());
            // After the first refresh, each later refresh is scheduled 60000 ms, one minute,
            // ahead.
            assertEquals(60000L, (long) delays.get(0));
            int slot = AppRunner.currentSlot();
            // The current channel is the first one, whose guide name is LTV1, and its titles
            // follow AppRunner's pattern.
            assertEquals("LTV1 " + AppRunner.SLOTS[slot], channel.getCurrentTvShow().getName());
            assertEquals("LTV1 " + AppRunner.SLOTS[slot + 1], channel.getNextTvShow().getName());

            // A rotation keeps one refresh pending; once the screen is destroyed, none is left.
            TimerTask next = tasks.get(0);
            Start.tvScreen.recreate();
            // TimerTask.cancel returns false for a task already cancelled. Since every task is
            // held an extra hour and can't have run, false shows the rotation cancelled the old
            // refresh.
            assertFalse(next.cancel());
            // The recreated activity scheduled its own refresh, which is the last task recorded.
            TimerTask afterRotation = tasks.get(tasks.size() - 1);
            tasks.clear();
            Start.tvScreen.pause().stop().destroy();
            assertFalse(afterRotation.cancel());
            // A refresh message that arrives after destroy schedules no new task, as the empty
            // list then shows.
            TVActivity.refreshChannelsHandler.sendEmptyMessage(1);
            AppRunner.idle();
            assertTrue(tasks.isEmpty());
        } finally {
            // Cancelling the replacement timer drops its hour-delayed tasks before the original
            // timer is put back.
            TVActivity.tvShowsRefreshTimer.cancel();
            TVActivity.tvShowsRefreshTimer = timer;
        }
    }

    @Test
    public void withNoGuideForTheChannelGridRowInformationAndDayGuideShowNone() throws Exception {
        final Dispatcher files = DataServer.files(AppRunner.serve(true, false));
        // The TV guide holds one old show of another channel only.
        AppRunner.server().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only the TV guide request gets the single old WORLD show; every other path is
                // served from the folder.
                return !request.getPath().endsWith("LTV2.XML") ? files.dispatch(request) : new MockResponse().setBody(
                        "<tv><programme channel=\"WORLD\" start=\"20000101060000\" stop=\"20000101070000\"><title>Senai</title>"
                                + "<desc>Senai</desc><webenabled option=\"1\"/><geoblocking option=\"0\"/></programme></tv>");
            }
        });
        TVActivity tv = AppRunner.start();
        Fragment menu = tv.getSupportFragmentManager().findFragmentByTag(TVActivity.LEFT_MENU_FRAGMENT_TAG);
        ListView list = (ListView) menu.getView().findViewById(R.id.left_menu_bar_listView);
        // Entry 1 opens the information screen for the current channel.
        click(list, 1);
        View info = menu.getChildFragmentManager().findFragmentByTag("InformationFragment").getView();
        assertEquals("LRT Televizija", text(info, R.id.channel_title_textView));
        // With no current show, the about and next-show fields show the no-information text, and
        // the show title and progress bar are hidden.
        assertEquals("Informacijos nėra", text(info, R.id.about_info_textView));
        assertEquals("Informacijos nėra", text(info, R.id.next_show_title_textView));
        assertEquals(View.GONE, info.findViewById(R.id.tv_show_title_textView).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.progressBar).getVisibility());

        // The channel list's row and the information show again what a show with a name gives.
        ChannelManager channels = ((IPTVApplication) tv.getApplication()).getChannelManager();
        ListView rows = (ListView) tv.findViewById(R.id.channel_list);
        View row = rows.getChildAt(0);
        // Row 0's current-show text is hidden while its channel has no show.
        assertEquals(View.GONE, row.findViewById(R.id.right_menu_bar_current_show_text_view).getVisibility());
        // Channel 3 is a radio channel whose guide is still served normally, so lending its
        // current show gives channel 0 a show with a name.
        TvShow radioShow = channels.getChannelList().get(3).getCurrentTvShow();
        channels.getChannelList().get(0).setCurrentTvShow(radioShow);
        // Binding the same row view again through the adapter applies the lent show.
        rows.getAdapter().getView(0, row, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.right_menu_bar_current_show_text_view).getVisibility());
        ((InformationFragment) menu.getChildFragmentManager().findFragmentByTag("InformationFragment")).changeChannel();
        // After changeChannel, the information view shows the lent show's title and makes the
        // progress bar visible again.
        assertEquals(radioShow.getName(), text(info, R.id.tv_show_title_textView));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_show_title_textView).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.progressBar).getVisibility());

        // The grid gives the channels with no shows empty rows.
        click(list, 0);
        View grid = menu.getChildFragmentManager().findFragmentByTag("LineUp").getView();
        // The grid fills in after the screen opens, so the test waits until the view with id 105
        // exists.
        Start.await(() -> grid.findViewById(105) != null);
        assertEquals(6, ((ViewGroup) grid.findViewById(101)).getChildCount());
        assertEquals(3 * 4, ((ViewGroup) grid.findViewById(105)).getChildCount());

        click(list, 2);
        View guide = menu.getChildFragmentManager().findFragmentByTag("TVGUIDE_FRAGMENT_TAG").getView();
        // The day guide loads after the screen opens; the wait ends once its progress bar exists
        // and has been hidden.
        Start.await(() -> guide.findViewById(R.id.progressBarList) != null
                && guide.findViewById(R.id.progressBarList).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.not_available_text_view).getVisibility());
        // With no shows left for the channel, the not-available text is visible and holds its
        // message.
        assertEquals("Šiandien laidų nebėra.", text(guide, R.id.not_available_text_view));
    }

    private static void click(ListView list, int position) {
        // Passes the row view, its position and the position again as id, then idles so the
        // click's work completes.
        list.performItemClick(list.getChildAt(position), position, position);
        AppRunner.idle();
    }

    private static int px(TVActivity tv, int dimen) {
        // Resolves the dimension to whole pixels so it can be compared with a layout width.
        return tv.getResources().getDimensionPixelSize(dimen);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
