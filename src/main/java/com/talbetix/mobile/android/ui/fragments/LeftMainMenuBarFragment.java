/*
 * Shows a side menu with three entries (the all-channel guide, channel information and the
 * one-channel guide) and, beside it, a container where the chosen entry's fragment is placed as a
 * child fragment. A click runs the entry's Runnable, which checks the network and then calls
 * addNeededFragment. That method swaps the child fragment, tells the host activity through
 * TVShowInfoClickListener and narrows the list, and closeSubView widens it again. The host
 * activity must implement TVShowInfoClickListener, and onAttach must run before onCreate because
 * building the menu uses the icon provider that onAttach may fill in. The host also passes guide
 * limits and download completion to the one-channel guide through this fragment.
 */
package com.talbetix.mobile.android.ui.fragments;

import android.app.Activity;
import android.app.Service;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.talbetix.mobile.android.engine.Analytics;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.helper.MenuItem;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.TVShowInfoClickListener;
import com.talbetix.mobile.android.ui.adapters.MenuListAdapter;
import com.talbetix.mobile.android.ui.icons.IconProvider;
import com.talbetix.mobile.android.ui.icons.MenuIconEnum;

import java.util.ArrayList;

public class LeftMainMenuBarFragment extends Fragment implements
		OnItemClickListener, View.OnClickListener {

	private ListView list;
	private Activity mActivity;
	private ArrayList<MenuItem> menuItems;
	private MenuListAdapter adapter;
	private TVShowInfoClickListener buttonHandlerListener;
	private FrameLayout fragmentConainer;
	/**
	 * True while the list is narrowed to its button column beside an open sub-view.
	 */
	private boolean smallerLayout = false;
	private Button close_menu_button;
	private ChannelManager channelManager;
	private IconProvider iconProvider;
	/**
	 * Channel passed to the information and one-channel guide fragments, taken from the
	 * "current_channelId" argument.
	 */
	private int current_channel_id;
	/**
	 * One-shot flag set outside this class; when true, the next addNeededFragment keeps the list
	 * width, and that call clears it.
	 */
	public static boolean isCalledFromMain = false;
	
	public LeftMainMenuBarFragment() {
	}

	public LeftMainMenuBarFragment(ChannelManager channelManager,IconProvider iconProvider) {
		this.channelManager = channelManager;
		this.iconProvider = iconProvider;
	}
	
	public static Fragment getInstance(ChannelManager channelManager,IconProvider iconProvider) {
		return new LeftMainMenuBarFragment(channelManager,iconProvider);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The channel id is read from the arguments only when there is no saved state.
		if (savedInstanceState == null) {
			if (getArguments() != null)
				this.current_channel_id = getArguments().getInt("current_channelId");
		}
		
		// Needs iconProvider, which onAttach has already set by this point for a re-created
		// fragment.
		initMenuItems();
	}

	/**
	 * True only when an active network exists and reports connected; no active network gives
	 * false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(
				Service.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The order is fixed: index 0 is the all-channel guide, 1 the channel information and 2 the
	 * one-channel guide. addNeededFragment and closeSubView reach the information entry by index
	 * 1, and onItemClick maps list positions onto this list.
	 */
	private void initMenuItems() {
		menuItems = new ArrayList<MenuItem>();
		menuItems.add(new MenuItem(iconProvider.getIcon(MenuIconEnum.TVGRID_ICON),
				getString(R.string.tv_guide), "TVGUIDE_FRAGMENT_TAG",
				new Runnable() {

					@Override
					public void run() {
						if (isNetworkConnected()) {
							showTVguideGridFragment();
						}else {
							Toast.makeText(mActivity, mActivity.getString(R.string.problems_with_internet), Toast.LENGTH_SHORT).show();
						} 
					}
				}));
		menuItems.add(new MenuItem(iconProvider.getIcon(MenuIconEnum.INFO_ICON),
				getString(R.string.channel_info), "InformationFragment",
				new Runnable() {

					@Override
					public void run() {
						if (!isNetworkConnected()) {
							Toast.makeText(mActivity, mActivity.getString(R.string.problems_with_internet), Toast.LENGTH_SHORT).show();
							return;
						}
						showInformationFragment();
					}
				}));
		// Opens the one-channel guide, whose child fragment is added under the tag that
		// setMaxDaysToTvGuide and onDownloadComplete look up.
		menuItems.add(new MenuItem(iconProvider.getIcon(MenuIconEnum.CHANNEL_INFO_ICON),
				getString(R.string.remind), "TVGUIDE_FRAGMENT_TAG",
				new Runnable() {

					@Override
					public void run() {
						if (isNetworkConnected()) {
							showReminderFragment();	
						}else {
							Toast.makeText(mActivity, mActivity.getString(R.string.problems_with_internet), Toast.LENGTH_SHORT).show();
						} 
					}
				}));
	}

	private void showTVguideGridFragment() {
		// Added under the tag "LineUp", so the tag lookups in setMaxDaysToTvGuide and
		// onDownloadComplete do not find this grid.
		addNeededFragment("LineUp", EPGGridFragment.getInstance(channelManager));
		Analytics.reportEvent("Programa", "Atverta visų kanalų programa");
	}


	public void showInformationFragment() {
		addNeededFragment("InformationFragment", InformationFragment.getInstance(current_channel_id,channelManager));
		// Needs a current channel in ChannelManager, because its name is reported with the event.
		Analytics.reportEvent("Programa", "Atverta kanalo informacija", channelManager.getCurrentChannel().getName());
	}

	private void showReminderFragment() {
		addNeededFragment("TVGUIDE_FRAGMENT_TAG", OneChannelEPGFragment.getInstance(current_channel_id));
		Analytics.reportEvent("Programa", "Atverta kanalo programa", channelManager.getCurrentChannel().getName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			buttonHandlerListener = (TVShowInfoClickListener) activity;
			mActivity = activity;
			// A fragment that the system re-creates takes the application's managers.
			if (channelManager == null) {
				channelManager = ((IPTVApplication) activity.getApplication()).getChannelManager();
				iconProvider = ((IPTVApplication) activity.getApplication()).getIconProvider();
			}
		} catch (ClassCastException e) {
			// Rethrown with the activity's description plus a resource message, so a host that
			// lacks the interface fails at attach time.
			throw new ClassCastException(activity.toString()
					+ activity.getString(R.string._must_implement_channelselectlistener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the list starts at wrap-content width, the wide form that
		// makeButtonsLayoutBigger restores.
		View view = inflater.inflate(R.layout.left_main_menu_bar, null);
		list = (ListView) view.findViewById(R.id.left_menu_bar_listView);
		fragmentConainer = (FrameLayout) view
				.findViewById(R.id.data_fragment_container);
		adapter = new MenuListAdapter(getActivity(), menuItems, false, iconProvider);
		list.setAdapter(adapter);
		list.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		list.setOnItemClickListener(this);
		
		close_menu_button = (Button)view.findViewById(R.id.left_menu_bar_close_button);
		close_menu_button.setBackgroundResource(iconProvider.getIcon(MenuIconEnum.ClOSE_ICON));
		close_menu_button.setOnClickListener(this);
		return view;
	}

	/**
	 * Narrows the list to left padding + right padding + button size + arrow width, with each
	 * value truncated to int separately; for example 8.5, 8.5, 48 and 10 px give 8+8+48+10 = 74
	 * px. The list's parent must be a RelativeLayout, because its params are cast to
	 * RelativeLayout.LayoutParams.
	 */
	public void makeButtonsLayoutSmaller() {
		smallerLayout = true;
		int width = (int) getActivity().getResources().getDimension(
				R.dimen.menu_bar_left_padding)
				+ (int) getActivity().getResources().getDimension(
						R.dimen.menu_bar_right_padding)
				+ (int) getActivity().getResources().getDimension(
						R.dimen.menu_button_size)
				+ (int) getActivity().getResources().getDimension(
						R.dimen.arrow_width);

		LayoutParams params = (LayoutParams) list.getLayoutParams();
		params.width = width;
		list.setLayoutParams(params);
	}

	private void makeButtonsLayoutBigger() {
		smallerLayout = false;
		LayoutParams params = (LayoutParams) list.getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		list.setLayoutParams(params);
		// Clears the container's views, and the new adapter drops the selected position held by
		// the previous one.
		fragmentConainer.removeAllViews();
		adapter = new MenuListAdapter(getActivity(), menuItems, false, iconProvider);
		list.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The entry's action runs first, so any selection set inside addNeededFragment is then
		// replaced by this item's.
		MenuItem item = menuItems.get(position);
		item.onItemClick();
		adapter.setSelectedPosition(item);
	}

	public void addNeededFragment(String tag, Fragment fragmentToAdd) {
		// Highlights the information icon only while the information view is shown; every other
		// tag resets it.
		if (tag.equals("InformationFragment"))
			menuItems.get(1).setIco_res(iconProvider.getIcon(MenuIconEnum.INFO_ICON_FOCUS));
		else
			menuItems.get(1).setIco_res(iconProvider.getIcon(MenuIconEnum.INFO_ICON));
		
		// The host activity learns the tag before the transaction is committed.
		buttonHandlerListener.onMenuBarClick(tag);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
		// Replace keeps one child fragment in the container at a time, under the given tag.
		ft.replace(R.id.data_fragment_container, fragmentToAdd, tag);
		ft.commit();
		// The list narrows only when it is wide and the call does not come from the main screen;
		// otherwise, for the information view, position 1 is selected directly.
		if (!smallerLayout && !isCalledFromMain)
			makeButtonsLayoutSmaller();
		else {
			if (tag.equals("InformationFragment")) {
				adapter.setSelectedPosition(1);
			}
		}
		// Cleared on every call, so isCalledFromMain affects one call only.
		isCalledFromMain = false;
	}

	public void closeSubView() {
		
		menuItems.get(1).setIco_res(iconProvider.getIcon(MenuIconEnum.INFO_ICON));
		if (smallerLayout)
			makeButtonsLayoutBigger();
	}

	@Override
	public void onClick(View v) {
		// Only the close button reacts, and the host decides how to close the menu.
		if (v == close_menu_button)
			buttonHandlerListener.onCloseMenu();
	}

	public void setMaxDaysToTvGuide(int maxDays) {
		// Finds the one-channel guide by its tag; when there is no such child, the value is
		// dropped.
		OneChannelEPGFragment frg = (OneChannelEPGFragment) getChildFragmentManager().findFragmentByTag("TVGUIDE_FRAGMENT_TAG");
		if (frg != null)
			frg.setMaxDays(maxDays);
	}

	public void onDownloadComplete() {
		OneChannelEPGFragment frg = (OneChannelEPGFragment) getChildFragmentManager().findFragmentByTag("TVGUIDE_FRAGMENT_TAG");
		if (frg != null)
			frg.endPagerAnim();
	}

}
