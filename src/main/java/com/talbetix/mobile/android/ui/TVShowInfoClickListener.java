/*
 * Callbacks a host implements; MediaController calls onInformationButtonClick from its information
 * button.
 */
package com.talbetix.mobile.android.ui;

public interface TVShowInfoClickListener {
	 void onInformationButtonClick();
	 void onMenuBarClick(String action);
	 void onCloseMenu();
}
