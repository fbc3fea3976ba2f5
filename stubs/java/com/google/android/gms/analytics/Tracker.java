// Stand-in for the Google Analytics library's Tracker: send() only logs the hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit);
    }
}
