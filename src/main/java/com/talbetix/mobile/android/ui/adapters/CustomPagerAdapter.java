package com.talbetix.mobile.android.ui.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talbetix.mobile.android.ui.fragments.TvGuideListFragment;

/**
 * This is custom pager adapter implementation serves for TV guide page procesing.
 * It provides one TV guide list page per day for the given channel.  
 * 
 */
public class CustomPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The number of pages, one per day.
	 */
	private int currentDays;
	private int channelId;
	public CustomPagerAdapter(FragmentManager fm,
			Activity context, int chId, int days) {
		super(fm);
		this.mContext = context;
		currentDays = days;
		channelId = chId;
	}

	private Activity mContext;

	@Override
	public int getCount() {
		return currentDays;
	}

	@Override
	public Fragment getItem(int index) {
		// The page index is handed to the fragment as its day offset, together with the channel
		// id.
		return TvGuideListFragment.getInstance(index, channelId);
	}
	
	/**
	 * notifyDataSetChanged makes the pager read getCount again, so pages are added or dropped to
	 * match the new size.
	 */
	public void setSize(int size) {
		currentDays = size;
		notifyDataSetChanged();
	}

}
