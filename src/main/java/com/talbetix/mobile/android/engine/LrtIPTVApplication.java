/*
 * Application subclass that supplies a new LrtIconProvider to the shared UI on each request.
 */
package com.talbetix.mobile.android.engine;

import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.icons.IconProvider;

public class LrtIPTVApplication extends IPTVApplication
{
    @Override
    public IconProvider getIconProvider() {
        return new LrtIconProvider();
    }
}
