/*
 * Binds one XML programme element through Simple XML: the channel, start and stop attributes are
 * required, while the title, the description and the two streaming flags may be absent. Getters
 * turn the raw strings into derived values: the channel code becomes an LrtChannel id, the start
 * and stop strings are parsed into dates, and those dates become times or a localized date line
 * built from Messages keys. The three shared date formats are used only inside the synchronized
 * static helpers, because SimpleDateFormat keeps mutable state and is not thread-safe.
 */
package com.talbetix.mobile.android.engine.entities;

import android.util.Log;

import com.talbetix.mobile.android.engine.Messages;
import com.talbetix.mobile.android.persistence.dto.epg.BooleanWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "programme", strict = false)
public class TvShow {

    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    @Attribute(name = "channel")
    private String channelName;

    @Attribute(name = "start")
    private String startDateTimeString;

    @Attribute(name = "stop")
    private String endDateTimeString;

    @Element(name = "title", required = false)
    private String name;

    @Element(name = "desc", required = false)
    private String description;

    @Element(name = "webenabled", required = false)
    private BooleanWrapper streamingAllowed;

    @Element(name = "geoblocking", required = false)
    private BooleanWrapper streamingAllowedInLithuaniaOnly;

    public String getImageUrl() {
        return null;
    }

    /**
     * Maps the XML channel code to an LrtChannel id, e.g. "LTV2" gives 2 from KULTURA; a null or
     * unrecognised code gives -1.
     */
    public int getChannelId() {
        if (channelName == null) {
            return -1;
        }

        switch (channelName) {
            case "LTV1": {
                return LrtChannel.TELEVIZIJA.getId();
            }
            case "LTV2": {
                return LrtChannel.KULTURA.getId();
            }
            case "Klasika": {
                return LrtChannel.KLASIKA.getId();
            }
            case "WORLD": {
                return LrtChannel.LITUANICA.getId();
            }
            case "LR": {
                return LrtChannel.RADIJAS.getId();
            }
            case "Opus": {
                return LrtChannel.OPUS.getId();
            }
            default: {
                return -1;
            }
        }
    }

    public Date getStartDateTime() {
        return parseDateTime(startDateTimeString);
    }

    public Date getEndDateTime() {
        return parseDateTime(endDateTimeString);
    }

    public String getStartTimeFormatted() {
        return formatTime(parseDateTime(startDateTimeString));
    }

    public String getStartDateFormatted() {
        Date date = parseDateTime(startDateTimeString);
        if (date == null) {
            return null;
        }
        // Month and weekday names are taken in US English so that their lowercase forms make fixed
        // message keys whatever the device locale, e.g. March gives "TVShow.march".
        SimpleDateFormat monthNameDateFormat = new SimpleDateFormat("MMMM", Locale.US);
        String month = monthNameDateFormat.format(date).toLowerCase();
        String monthNameMessage = Messages.getString("TVShow." + month);

        SimpleDateFormat dayDateFormat = new SimpleDateFormat("d");
        String day = dayDateFormat.format(date);

        SimpleDateFormat weekdayDateFormat = new SimpleDateFormat("E", Locale.US);
        String weekday = weekdayDateFormat.format(date).toLowerCase();

        String weekdaySubstring;
        // Monday and Sunday keep three letters and other days keep two, so the keys come out as
        // e.g. "TVShow.mon", "TVShow.sun", "TVShow.tu", "TVShow.th".
        if (weekday.startsWith("mo") || weekday.startsWith("su")) {
            weekdaySubstring = weekday.substring(0, 3);
        } else {
            weekdaySubstring = weekday.substring(0, 2);
        }
        String weekdayMessage = Messages.getString("TVShow." + weekdaySubstring);

        // E.g. a show on the 5th of March, a Wednesday, yields the march message, then "5 d.",
        // then the "TVShow.we" message in parentheses.
        return String.format("%s %s d. (%s)", monthNameMessage, day, weekdayMessage);
    }

    public String getEndTimeFormatted() {
        return formatTime(parseDateTime(endDateTimeString));
    }

    private static synchronized String formatTime(Date date) {
        if (date == null) {
            return null;
        }
        return TIME_FORMAT.format(date);
    }

    /**
     * An 8-character string is read as yyyyMMdd, which gives midnight of that day, and any other
     * length as yyyyMMddHHmmss. A parse failure is logged and null is returned, and the formatting
     * getters then return null too.
     */
    private static synchronized Date parseDateTime(String dateTimeString) {
        try {
            return (dateTimeString.length() == 8 ? DATE_FORMAT : DATE_TIME_FORMAT).parse(dateTimeString);
        } catch (ParseException e) {
            Log.w(TvShow.class.getSimpleName(), "Unable to parse date", e);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A missing webenabled element counts as blocked, so streaming is allowed only when the flag
     * is present and true.
     */
    public boolean isStreamingBlocked() {
        return (streamingAllowed == null || !streamingAllowed.getBooleanValue());
    }

    public boolean isStreamingAllowedInLithuaniaOnly() {
        // The opposite default applies here: a missing geoblocking element means no restriction.
        return streamingAllowedInLithuaniaOnly != null && streamingAllowedInLithuaniaOnly.getBooleanValue();
    }

}
