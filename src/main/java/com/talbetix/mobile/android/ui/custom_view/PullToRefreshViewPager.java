/*
 * Wraps a CustomViewPager in the pull-to-refresh base so it can be pulled sideways, and tells the
 * base when a pull may begin: at the start only on the first page, at the end only on the last.
 * With no adapter set, neither end is ready.
 */
package com.talbetix.mobile.android.ui.custom_view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Implementation of ViewPager that can be Pulled-to-Refresh.
 */

public class PullToRefreshViewPager extends
		PullToRefreshBase<CustomViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected CustomViewPager createRefreshableView(Context context,
			AttributeSet attrs) {
		return new CustomViewPager(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		CustomViewPager pager = getRefreshableView();
		if (pager.getAdapter() != null) {
			if (pager.getCurrentItem() == 0) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		CustomViewPager pager = getRefreshableView();
		PagerAdapter adapter = pager.getAdapter();
		if (adapter != null) {
			// Example: with five pages, a pull at the end is allowed only while item 4 is showing.
			if (pager.getCurrentItem() == adapter.getCount() - 1) {
				return true;
			}
		}
		return false;
	}
}
