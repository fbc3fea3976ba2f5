/*
 * Builds display strings from dates: a localized month name from Messages, a "month day d." date
 * line, and a zero-padded 24-hour time. Calendars are created with the device's default time zone,
 * so every result follows the device clock settings rather than a fixed zone.
 */
package com.talbetix.mobile.android.engine.helper;

import com.talbetix.mobile.android.engine.Messages;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateAndTime {
    public static String getMonthString(Calendar calendar) {
        String monthName = "";
        // Calendar.MONTH is zero-based, with January as 0, so adding 1 lets the cases run from 1
        // to 12; any other value leaves the empty default string.
        switch (calendar.get(Calendar.MONTH) + 1) {
            case 1: {
                monthName = Messages.getString("TVShow.january");
                break;
            }
            case 2: {
                monthName = Messages.getString("TVShow.february");
                break;
            }
            case 3: {
                monthName = Messages.getString("TVShow.march");
                break;
            }
            case 4: {
                monthName = Messages.getString("TVShow.april");
                break;
            }
            case 5: {
                monthName = Messages.getString("TVShow.may");
                break;
            }
            case 6: {
                monthName = Messages.getString("TVShow.june");
                break;
            }
            case 7: {
                monthName = Messages.getString("TVShow.july");
                break;
            }
            case 8: {
                monthName = Messages.getString("TVShow.august");
                break;
            }
            case 9: {
                monthName = Messages.getString("TVShow.september");
                break;
            }
            case 10: {
                monthName = Messages.getString("TVShow.october");
                break;
            }
            case 11: {
                monthName = Messages.getString("TVShow.november");
                break;
            }
            case 12: {
                monthName = Messages.getString("TVShow.december");
                break;
            }
        }
        return monthName;
    }

    /**
     * Joins the month name and the day of month, e.g. the 5th of March gives the march message
     * followed by " 5 d.".
     */
    public static String getDateString(Date date) {
        GregorianCalendar currentTime = new GregorianCalendar();
        currentTime.setTime(date);

        return getMonthString(currentTime) + " " +
                currentTime.get(Calendar.DAY_OF_MONTH) + " d.";

    }

    /**
     * Pads hours and minutes to two digits by hand, e.g. 9 hours and 5 minutes give "09:05" and
     * 14:30 stays "14:30"; HOUR_OF_DAY makes this a 24-hour clock.
     */
    private static String formatTimerString(Calendar currentTime) {
        String timerString = "";
        int hours = currentTime.get(Calendar.HOUR_OF_DAY);
        int minutes = currentTime.get(Calendar.MINUTE);

        if (hours < 10) {
            timerString += "0" + hours + ":";
        } else timerString += hours + ":";
        if (minutes < 10) {
            timerString += "0" + minutes;
        } else timerString += minutes;
        return timerString;
    }

    /**
     * Takes epoch milliseconds, places them in a calendar in the default time zone and keeps only
     * the hour and minute.
     */
    public static String getTimerString(long currentTimeMillis) {
        Date cdate = new Date(currentTimeMillis);
        GregorianCalendar currentTime = new GregorianCalendar();
        currentTime.setTime(cdate);
        return formatTimerString(currentTime);

    }
}
