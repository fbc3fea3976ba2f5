/*
 * Supplies menu icon drawables and theme colors to the user interface.
 */
package com.talbetix.mobile.android.ui.icons;

public interface IconProvider  {

    int getIcon(MenuIconEnum menuIcon);

    int getColor();

    int getSlidingMenuColor();

}
