/*
 * Checks the date and time strings derived from a show's start: month name, day number followed by
 * "d.", a short weekday key in parentheses, and 24-hour HH:mm time. Each show is parsed from a
 * minimal programme element whose stop equals its start.
 */
package com.talbetix.mobile.android.engine.helper;

import static org.junit.Assert.assertEquals;

import com.talbetix.mobile.android.engine.entities.TvShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class DateAndTimeTest {

    @Test
    public void guideDayTitleAndDateUseLithuanianMonthAndWeekday() throws Exception {
        TvShow thursday = show("20261217183000");
        assertEquals("gruodžio 17 d. (Kt)", thursday.getStartDateFormatted());
        assertEquals("gruodžio 17 d.", DateAndTime.getDateString(thursday.getStartDateTime()));
        assertEquals("18:30", DateAndTime.getTimerString(thursday.getStartDateTime().getTime()));
        // Monday and Sunday take three-letter keys, the other days two.
        assertEquals("birželio 1 d. (Pr)", show("20260601").getStartDateFormatted());
        // Sunday, like Monday, takes a three-letter key; here the start time 09:05 also gives the
        // formatted start time.
        assertEquals("gegužės 31 d. (Sk)", show("20260531090500").getStartDateFormatted());
        assertEquals("09:05", show("20260531090500").getStartTimeFormatted());
    }

    private static TvShow show(String start) throws Exception {
        // Only channel, start and stop are given, so the show has no title or flags.
        return new Persister().read(TvShow.class,
                "<programme channel=\"LTV1\" start=\"" + start + "\" stop=\"" + start + "\"/>");
    }
}
