/*
 * Estimates the server's current time from the device clock and an offset that is stored once the
 * server date is known.
 */
package com.talbetix.mobile.android.persistence.providers;

import com.talbetix.mobile.android.engine.persistence.CurrentServerDateProvider;

import java.util.Date;

public class CurrentDateProvider implements CurrentServerDateProvider {
    /**
     * Device time minus server time, in milliseconds; it is zero until setServerDate is called, so
     * before that getCurrentDate returns plain device time.
     */
    private long serverDeviceTimeDifference = 0;

    @Override
    public Date getCurrentDate() {
        // Example: if setServerDate ran when the device read 10:00:05 and the server said
        // 10:00:00, the offset is 5000, so every later result is shifted back 5 s.
        return new Date(new Date().getTime() - serverDeviceTimeDifference);
    }

    public void setServerDate(Date serverDate) {
        long currentClientTime = new Date().getTime();
        // serverDate must not be null, because getTime is called on it.
        serverDeviceTimeDifference = currentClientTime - serverDate.getTime();
    }
}
