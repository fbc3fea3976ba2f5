/*
 * Runs the app's start in Robolectric against served data and checks three outcomes. A normal
 * start reaches the TV screen playing the first channel. With no active network, only a toast
 * appears and no channel manager exists. When every data request fails, an error toast shows and
 * the splash neither opens the TV screen nor finishes.
 */
package com.talbetix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talbetix.mobile.android.AppRunner;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.stubs.Start;
import com.talbetix.mobile.android.ui.activities.SplashScreenActivity;
import com.talbetix.mobile.android.ui.activities.TVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensTvScreenPlayingFirstChannel() throws Exception {
        AppRunner.serve(true, false);
        TVActivity tv = AppRunner.start();

        IPTVApplication app = (IPTVApplication) tv.getApplication();
        assertEquals("LRT Televizija", app.getChannelManager().getCurrentChannel().getName());
        assertEquals("LTV1 " + AppRunner.SLOTS[AppRunner.currentSlot()],
                app.getChannelManager().getCurrentChannel().getCurrentTvShow().getName());
        // Start.service holds the MediaPlayerService bound by the last Start.launch, and its
        // VideoView shadow reports the URI that view was given.
        assertEquals("http://stream.local/ltv1/playlist.m3u8", shadowOf(Start.service.getVideoView()).getVideoURIString());
    }

    @Test
    public void startWithoutNetworkOnlySaysSo() throws Exception {
        AppRunner.serve(true, false);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This must come before Start.launch, since the splash is built and set up inside that
        // call.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Start.launch();

        assertEquals(splash.getString(R.string.cant_watch_because_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(((IPTVApplication) splash.getApplication()).getChannelManager());
    }

    @Test
    public void failedChannelListShowsErrorAndSplashStays() throws Exception {
        AppRunner.serve(true, false);
        QueueDispatcher failing = new QueueDispatcher();
        // The queue is never filled, so every request gets this fail-fast 500 response.
        failing.setFailFast(new MockResponse().setResponseCode(500));
        AppRunner.server().setDispatcher(failing);
        SplashScreenActivity splash = Start.launch();

        // awaitTvScreen returns null when the splash starts no activity within its ten-second
        // polling.
        assertNull(Start.awaitTvScreen(splash));
        assertEquals(splash.getString(R.string.error_on_downloading_data), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }
}
