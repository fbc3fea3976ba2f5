/*
 * Tests the channel provider against the served sample data. The expected result is one group
 * holding every LrtChannel value in enum order, with the first three TV and the rest radio. Each
 * channel must have its first stream's address and the current and next generated shows. The
 * second test wraps the file dispatcher to break one source at a time and expects
 * DataNotAvailableException each time.
 */
package com.talbetix.mobile.android.persistence.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talbetix.mobile.android.AppRunner;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.ChannelGroup;
import com.talbetix.mobile.android.engine.entities.LrtChannel;
import com.talbetix.mobile.android.engine.persistence.DataNotAvailableException;
import com.talbetix.mobile.android.stubs.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LrtChannelProviderTest {

    @Test
    public void buildsOneGroupOfChannelsWithCurrentAndNextShows() throws Exception {
        // Serves fresh guides for the current programme day; the flags don't affect anything this
        // test checks.
        AppRunner.serve(true, false);
        List<ChannelGroup> groups = new LrtChannelProvider(new LrtEpgProvider()).getChannelGroups();

        assertEquals(1, groups.size());
        List<Channel> channels = groups.get(0).getChannels();
        // Guide channel names in enum order, matching AppRunner's TV and radio lists.
        String[] epgNames = {"LTV1", "LTV2", "WORLD", "LR", "Klasika", "Opus"};
        LrtChannel[] lrtChannels = LrtChannel.values();
        assertEquals(lrtChannels.length, channels.size());
        // The slot on air now, as AppRunner generated the guides; it is at most 3, so slot + 1 is
        // a valid index into SLOTS.
        int slot = AppRunner.currentSlot();
        for (int i = 0; i < lrtChannels.length; i++) {
            Channel channel = channels.get(i);
            assertEquals(lrtChannels[i].getId(), channel.getId());
            assertEquals(lrtChannels[i].getDisplayName(), channel.getName());
            assertEquals(lrtChannels[i].getLogoResourceId(), channel.getLogoResourceId());
            assertEquals(i >= 3, channel.isRadio());
            // The stream URI is the first stream's clip id placed between the served host prefix
            // and "/playlist.m3u8".
            assertEquals("http://stream.local/" + channel.getStreams().get(0).getClipId() + "/playlist.m3u8",
                    channel.getStreams().get(0).getUri());
            assertEquals(epgNames[i] + " " + AppRunner.SLOTS[slot], channel.getCurrentTvShow().getName());
            assertEquals(epgNames[i] + " " + AppRunner.SLOTS[slot + 1], channel.getNextTvShow().getName());
        }
    }

    @Test
    public void reportsMissingGuideOrUnknownChannelListAsUnavailable() throws Exception {
        // files serves the freshly written folder; each wrapping dispatcher below changes one kind
        // of request and passes every other one through.
        final Dispatcher files = DataServer.files(AppRunner.serve(true, false));
        AppRunner.server().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // A server error for the radio guide alone is enough to fail the whole load.
                return request.getPath().endsWith("radio.xml") ? new MockResponse().setResponseCode(500) : files.dispatch(request);
            }
        });
        assertUnavailable();

        AppRunner.server().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Requests ending in "live" get a JSON reply with an empty response object, which
                // the provider also reports as unavailable.
                return request.getPath().endsWith("live") ? new MockResponse().setBody("{\"response\":{}}") : files.dispatch(request);
            }
        });
        assertUnavailable();
    }

    private static void assertUnavailable() {
        // Passes only if getChannelGroups throws DataNotAvailableException; returning normally
        // reaches fail().
        try {
            new LrtChannelProvider(new LrtEpgProvider()).getChannelGroups();
            fail();
        } catch (DataNotAvailableException expected) {
            // the channels can't be had
        }
    }
}
