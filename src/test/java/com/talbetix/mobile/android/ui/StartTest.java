package com.talbetix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import com.talbetix.mobile.android.AppRunner;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.activities.SplashScreenActivity;
import com.talbetix.mobile.android.ui.activities.TVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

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
        VideoView video = (VideoView) tv.findViewById(R.id.video_view_relative_layout).findViewWithTag(null);
        System.out.println(video);
    }
}
