/*
 * Maps each menu icon kind to this app's drawable resource id, falling back to the information
 * button background for any kind without a case. Both color methods return the same color resource
 * id, not a resolved color value, so callers must resolve it through the app's resources before
 * use.
 */
package com.talbetix.mobile.android.engine;

import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.icons.IconProvider;
import com.talbetix.mobile.android.ui.icons.MenuIconEnum;

public class LrtIconProvider implements IconProvider {

    @Override
    public int getIcon(MenuIconEnum menuIcon) {
        int icon;

        switch (menuIcon) {
            case INFO_ICON:icon = R.drawable.menu_info; break;
            case INFO_ICON_FOCUS:icon = R.drawable.menu_info_hover; break;
            case TVGRID_ICON:icon = R.drawable.lrt_tv_grid_button_background; break;
            case CHANNEL_INFO_ICON:icon = R.drawable.lrt_tv_program_button_background; break;
            case QUALITY_ICON:icon = R.drawable.quality_button_lrt; break;
            case ClOSE_ICON:icon = R.drawable.lrt_close_button_background; break;
            case LEFT_MENU_TRIANGLE_GRID_ICON:icon = R.drawable.trianglegrid_lrt; break;
            case LEFT_MENU_TRIANGLE_GUIDE_ICON:icon = R.drawable.triangle_tv_guide_lrt; break;
            case LEFT_MENU_TRIANGLE_INFORMATION_ICON:icon = R.drawable.triangle_grey; break;
            // Covers every MenuIconEnum value that has no case of its own above.
            default: icon = R.drawable.lrt_information_button_background;
        }

        return icon;
    }

    @Override
    public int getColor() {
        return R.color.lrt_light_blue;
    }

    @Override
    public int getSlidingMenuColor() {
        return R.color.lrt_light_blue;
    }
}
