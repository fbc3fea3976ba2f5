/*
 * Callbacks from a day's guide list to its host activity.
 */
package com.talbetix.mobile.android.ui.fragments;

public interface TvGuideActionsListener {

	void onMaxDaysGet(int maxDays);
	void onDownloadComplete();

}
