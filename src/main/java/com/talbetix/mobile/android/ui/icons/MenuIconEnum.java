/*
 * Names the menu icons that an IconProvider maps to drawable resources.
 */
package com.talbetix.mobile.android.ui.icons;

public enum MenuIconEnum {

    INFO_ICON,
    INFO_ICON_FOCUS,

    TVGRID_ICON,
    CHANNEL_INFO_ICON,
    QUALITY_ICON,
    ClOSE_ICON,
    LEFT_MENU_TRIANGLE_GRID_ICON,
    LEFT_MENU_TRIANGLE_GUIDE_ICON,
    LEFT_MENU_TRIANGLE_INFORMATION_ICON


}
