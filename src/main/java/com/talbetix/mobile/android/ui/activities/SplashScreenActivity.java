/*
 * Shows the splash layout and checks the network before doing any loading: with no network it
 * shows a toast and stays on this screen, otherwise it builds the channel and EPG managers and
 * starts loading channels. The managers are stored on IPTVApplication so TVActivity can read them
 * back through the application getters. The channel load reports back through a Handler, which
 * either shows an error toast or opens TVActivity and finishes the splash.
 */
package com.talbetix.mobile.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talbetix.mobile.android.engine.Analytics;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.EPGManager;
import com.talbetix.mobile.android.engine.RLocationManager;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.persistence.providers.CurrentDateProvider;
import com.talbetix.mobile.android.persistence.providers.LrtChannelProvider;
import com.talbetix.mobile.android.persistence.providers.LrtEpgProvider;
import com.talbetix.mobile.android.ui.IPTVApplication;

public class SplashScreenActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.initialize(getApplicationContext());
        setContentView(R.layout.activity_splash);

        IPTVApplication app = (IPTVApplication) getApplication();
        // Nothing is loaded without a network, so the splash stays open with only the toast.
        if (!app.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.cant_watch_because_no_internet), Toast.LENGTH_LONG)
                    .show();
        } else {
            initializeManagers();
        }
    }

    private void initializeManagers() {
        IPTVApplication app = (IPTVApplication) getApplication();
        CurrentDateProvider currentDateProvider = new CurrentDateProvider();
        // One LrtEpgProvider instance is shared by the channel provider and the EPGManager.
        LrtEpgProvider lrtEpgProvider = new LrtEpgProvider();
        ChannelManager channelManager = new ChannelManager(new LrtChannelProvider(lrtEpgProvider));
        EPGManager epgManager = new EPGManager(lrtEpgProvider, channelManager);

        // These must be set before TVActivity starts, because its initManagers reads them from the
        // application.
        app.setCurrentDateProvider(currentDateProvider);
        app.setChannelManager(channelManager);
        app.setEpgManager(epgManager);

        // The result comes back asynchronously as a Message to the handler below, not as a return
        // value.
        channelManager.loadChannels(getChannelLoadHandler());
        RLocationManager.instance = new RLocationManager(this);
    }

    private Handler getChannelLoadHandler() {
        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread, so the toast and the activity start run on the UI thread.
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // ERROR_MESSAGE means the channel load failed: the error toast is shown and the
                    // splash stays open. Any other value opens TVActivity.
                    case ChannelManager.ERROR_MESSAGE:
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.error_on_downloading_data),
                                Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    default:
                        startTvActivity();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void startTvActivity() {
        startActivity(new Intent(this, TVActivity.class));
        // Finishing the splash removes it from the back stack, so Back in TVActivity does not
        // return here.
        finish();
    }
}
