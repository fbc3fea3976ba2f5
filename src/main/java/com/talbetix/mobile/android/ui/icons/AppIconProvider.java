/*
 * Maps each menu icon to a drawable resource for this app's theme and supplies a fixed accent
 * color and the sliding menu color resource. The controller receives an IconProvider through
 * setIconsTheme.
 */
package com.talbetix.mobile.android.ui.icons;

import android.graphics.Color;

import com.talbetix.mobile.android.lrt.R;

public class AppIconProvider implements IconProvider {

    @Override
    public int getIcon(MenuIconEnum menuIcon) {
        switch (menuIcon) {
            case INFO_ICON:
                return R.drawable.information_button_background;
            case INFO_ICON_FOCUS:
                return R.drawable.icon_info_focus;
            case TVGRID_ICON:
                return R.drawable.tv_guide_button_background;
            case CHANNEL_INFO_ICON:
                return R.drawable.kanalai_button_background;
            case QUALITY_ICON:
                return R.drawable.quality_button;
            case ClOSE_ICON:
                return R.drawable.close_button_background;
            case LEFT_MENU_TRIANGLE_GRID_ICON:
                return R.drawable.triangle;
            // Both grey triangle icons share one drawable.
            case LEFT_MENU_TRIANGLE_GUIDE_ICON:
            case LEFT_MENU_TRIANGLE_INFORMATION_ICON:
                return R.drawable.triangle_grey;

        }

        // Every current constant returns inside the switch; this return covers any constant not
        // listed there.
        return R.drawable.information_button_background;
    }

    @Override
    public int getColor() {
        // Returns a packed color value with full alpha, not a resource id.
        return Color.rgb(145, 162, 37);
    }

    @Override
    public int getSlidingMenuColor() {
        // Returns a color resource id, which callers must resolve to a color value.
        return R.color.manu_background_color;
    }
}
