/*
 * Shows one channel's guide as horizontally paged days inside a pull-to-refresh wrapper, starting
 * with one day. Pulling from the end adds the next day until the maximum is reached, and then
 * pulling is disabled. setMaxDays raises the maximum and can re-enable pulling, and endPagerAnim
 * ends the refresh animation once a day's download finishes.
 */
package com.talbetix.mobile.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.adapters.CustomPagerAdapter;
import com.talbetix.mobile.android.ui.custom_view.CustomViewPager;
import com.talbetix.mobile.android.ui.custom_view.PullToRefreshViewPager;

public class OneChannelEPGFragment extends Fragment {
	private PullToRefreshViewPager pager;
	private ViewPager mViewPager;
	private int channelId;
	private CustomPagerAdapter adapter;
	/**
	 * Largest number of day pages allowed; it stays at 1 until setMaxDays reports more.
	 */
	private int maxDays = 1;
	/**
	 * Number of day pages currently shown.
	 */
	private int currentDays = 1;
	
	public static Fragment getInstance(int channelId) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", channelId);
		Fragment frg = new OneChannelEPGFragment();
		frg.setArguments(bundle);
		return frg;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are kept when the system re-creates the fragment.
		this.channelId = getArguments().getInt("channelId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tv_guide_main_layout, null);

		pager = (PullToRefreshViewPager) view.findViewById(R.id.tv_guide_pager);
		// Pulling works from the end only, and scrolling stays possible while a refresh runs.
		pager.setOnRefreshListener(pagerListener);
		pager.setScrollingWhileRefreshingEnabled(true);
		pager.setMode(Mode.PULL_FROM_END);

		mViewPager = pager.getRefreshableView();
		// The adapter starts with the maxDays value known at view creation (1 unless setMaxDays
		// ran earlier) and gets the channel id from the arguments.
		adapter = new CustomPagerAdapter(getActivity()
				.getSupportFragmentManager(), getActivity(), channelId,maxDays);
		mViewPager.setAdapter(adapter);
		mViewPager.setId(1231313);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		return view;
	}
	
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {

		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private OnRefreshListener<CustomViewPager> pagerListener = new OnRefreshListener<CustomViewPager>() {

		@Override
		public void onRefresh(PullToRefreshBase<CustomViewPager> refreshView) {
			// Shows one more day while days remain, otherwise stops refreshing
			if (maxDays>currentDays) {
				// For example, with maxDays 3 and currentDays 1, a pull shows 2 pages and moves to
				// item 2; a third pull with 3 pages shown disables pulling. In this branch the
				// refresh animation stays on until endPagerAnim is called.
				currentDays++;
				adapter.setSize(currentDays);
				mViewPager.setCurrentItem(currentDays);
			} else {
				pager.onRefreshComplete();
				// Disabled until setMaxDays raises the limit.
				pager.setMode(Mode.DISABLED);
			}
			
			
		}
	};


	/**
	 * It takes effect on the next pull; pulling is enabled again while days remain.
	 */
	public void setMaxDays(int maxDays) {
		this.maxDays = maxDays;
		// Needs the view to exist, because pager is set in onCreateView.
		if (maxDays > currentDays)
			pager.setMode(Mode.PULL_FROM_END);
		
	}


	public void endPagerAnim() {
		pager.onRefreshComplete();
		
	}
}
