/*
 * Tests ChannelBlockingManager under Robolectric, with a shadow geocoder that reports whatever
 * country code the test last set. The first test walks TV and radio channels through the
 * web-enabled and geo-blocked flags, with and without a known location. The second checks that a
 * timer set for the next show's start fires a stream change, after which the channel counts as
 * blocked. Shows are parsed from small programme XML snippets with the Simple XML Persister.
 */
package com.talbetix.mobile.android.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.ChannelGroup;
import com.talbetix.mobile.android.engine.entities.Stream;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.stubs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.simpleframework.xml.core.Persister;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelBlockingManagerTest.CountryGeocoder.class)
public class ChannelBlockingManagerTest {

    private final ChannelBlockingManager blocking = ChannelBlockingManager.getInstance();

    @Test
    public void blocksShowsNotWebEnabledOrGeoBlockedAbroad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted, so at first the only missing piece is the location fix itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Replaced in each test so the location lookup runs against this application's system
        // services.
        RLocationManager.instance = new RLocationManager(app);

        // A web-enabled show that isn't geo-blocked counts as not blocked.
        Channel tv = channel("tv", show(true, false));
        assertEquals(false, blocking.isChannelBlocked(tv));
        tv.setCurrentTvShow(show(true, true));
        // No location: the country can't be told, so the show plays.
        assertEquals(false, blocking.isChannelBlocked(tv));

        // Any stored fix would do, since the shadow geocoder ignores the coordinates; only the
        // country chosen through setCountry matters.
        Location vilnius = new Location(LocationManager.GPS_PROVIDER);
        vilnius.setLatitude(54.69);
        vilnius.setLongitude(25.28);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, vilnius);
        setCountry("LT");
        assertEquals(false, blocking.isChannelBlocked(tv));
        // The same geo-blocked show is allowed while the country is LT and blocked once it is LV.
        setCountry("LV");
        assertEquals(true, blocking.isChannelBlocked(tv));

        setCountry("LT");
        // Back in LT, a show that isn't web-enabled is still blocked on a TV channel.
        tv.setCurrentTvShow(show(false, false));
        assertEquals(true, blocking.isChannelBlocked(tv));
        // A radio channel whose show is neither web-enabled nor open abroad is not blocked.
        assertEquals(false, blocking.isChannelBlocked(channel("radio", show(false, true))));
    }

    @Test
    public void checksTheBlockingAgainWhenTheNextShowStarts() throws Exception {
        // No permission is granted and no fix is stored here, so the country stays unknown; the
        // current show is web-enabled and open, so that doesn't matter.
        RLocationManager.instance = new RLocationManager(RuntimeEnvironment.getApplication());
        Channel tv = channel("tv", show(true, false));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The next show starts two seconds from now, runs one hour and isn't web-enabled, so the
        // channel should count as blocked once it begins.
        long start = System.currentTimeMillis() + 2000;
        tv.setNextTvShow(show(format.format(new Date(start)), format.format(new Date(start + 3600000)), false, false));
        // A one-channel manager whose stream-change listener records each change; the first
        // recorded change marks the moment the timer fired.
        ChannelManager channels = new ChannelManager(null);
        channels.setChannelGroups(Collections.singletonList(new ChannelGroup("LRT", Collections.singletonList(tv))));
        channels.setCurrentChannel(tv);
        List<Stream> checks = new ArrayList<>();
        channels.addStreamChangedListener(checks::add);
        blocking.setChannelManager(channels);
        // Server time comes from the device clock, the same clock used to set the next show's
        // times.
        blocking.setCurrentServerDateProvider(Date::new);

        // Schedules the re-check for the next show's start; until then the current web-enabled
        // show keeps the channel unblocked.
        blocking.updateBlockingTimers(tv);
        assertEquals(false, blocking.isChannelBlocked(tv));
        // Waits for the timer's stream change, then expects exactly one change and the channel now
        // blocked.
        Start.await(() -> !checks.isEmpty());
        assertEquals(1, checks.size());
        assertEquals(true, blocking.isChannelBlocked(tv));
    }

    private static void setCountry(String code) {
        CountryGeocoder.country = code;
    }

    /** The device's geocoder: it places every location in one country. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static so setCountry can change it without reaching a shadow instance; every lookup
         * returns this code.
         */
        static String country;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setCountryCode(country);
            return Collections.singletonList(address);
        }
    }

    private static Channel channel(String type, TvShow show) {
        // The stream address and ids are fixed; only the channel type differs between the radio
        // and TV cases.
        Channel channel = new Channel("LRT", "http://stream.local/ltv1/playlist.m3u8", type, "ltv1");
        channel.setCurrentTvShow(show);
        return channel;
    }

    private static TvShow show(boolean webEnabled, boolean geoBlocked) throws Exception {
        // A fixed three-hour show from 06:00 to 09:00; only the two flags differ between calls.
        return show("20261217060000", "20261217090000", webEnabled, geoBlocked);
    }

    private static TvShow show(String start, String stop, boolean webEnabled, boolean geoBlocked) throws Exception {
        // The flags are written as option 1 or 0, the same form the generated guides use.
        return new Persister().read(TvShow.class, String.format("<programme channel=\"LTV1\" start=\"%s\" "
                + "stop=\"%s\"><webenabled option=\"%d\"/><geoblocking option=\"%d\"/></programme>",
                start, stop, webEnabled ? 1 : 0, geoBlocked ? 1 : 0));
    }
}
