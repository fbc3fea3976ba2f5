// Stand-in for the OneSignal push library: init() registers nothing with any push service, it logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public void init() {
            Log.i("OneSignal", "push stand-in: nothing registered");
        }
    }
}
