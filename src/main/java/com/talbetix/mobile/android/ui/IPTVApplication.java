/*
 * Holds app-wide state: it starts OneSignal push setup at launch, reports whether a network
 * connection is up, and keeps the shared channel manager, EPG manager and current-date provider
 * that other code sets and reads. The three managers start as null and stay null until their
 * setters run, so any reader must run after the code that assigns them.
 */
package com.talbetix.mobile.android.ui;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.EPGManager;
import com.talbetix.mobile.android.persistence.providers.CurrentDateProvider;
import com.talbetix.mobile.android.ui.icons.AppIconProvider;
import com.talbetix.mobile.android.ui.icons.IconProvider;
import com.onesignal.OneSignal;

public class IPTVApplication extends Application {
    private ChannelManager channelManager;
    private EPGManager epgManager;
    private CurrentDateProvider currentDateProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from OneSignal setup is caught and dropped, so application start-up goes
        // on without push support.
        try {
            OneSignal.startInit(this).init();
        }
        catch (Exception e)
        {}
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline before isConnected is asked.
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    public EPGManager getEpgManager() {
        return epgManager;
    }

    public void setEpgManager(EPGManager epgManager) {
        this.epgManager = epgManager;
    }

    public IconProvider getIconProvider() {
        // Each call builds a new AppIconProvider instead of keeping one.
        return new AppIconProvider();
    }

    public CurrentDateProvider getCurrentDateProvider() {
        return currentDateProvider;
    }

    public void setCurrentDateProvider(CurrentDateProvider currentDateProvider) {
        this.currentDateProvider = currentDateProvider;
    }
}
