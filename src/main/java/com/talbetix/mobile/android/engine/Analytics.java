/*
 * Sends event hits to one analytics tracker held in a static instance. initialize must run first,
 * with a context, so that the tracker is built from the global_tracker XML configuration. Each
 * reportEvent overload then builds an event from a category and an action, adds an optional label,
 * value or both, and sends it through that tracker.
 */
package com.talbetix.mobile.android.engine;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talbetix.mobile.android.lrt.R;

public class Analytics
{
    /**
     * Stays null until initialize runs, and is replaced by a new tracker on every later initialize
     * call.
     */
    private static Analytics instance;

    private final Tracker tracker;

    private Analytics(Context context)
    {
        this.tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
    }

    public static void initialize(Context context)
    {
        instance = new Analytics(context);
    }


    private static Analytics getInstance()
    {
        // Any reportEvent called before initialize ends here with an IllegalStateException.
        if (null == instance)
        {
            throw new IllegalStateException("Not initialized");
        }
        return instance;
    }

    public static void reportEvent(String category, String action)
    {
        getInstance().tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public static void reportEvent(String category, String action, String label)
    {
        getInstance().tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void reportEvent(String category, String action, int value)
    {
            getInstance().tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
    }

    public static void reportEvent(String category, String action, String label, long value)
    {
        getInstance().tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }
}
