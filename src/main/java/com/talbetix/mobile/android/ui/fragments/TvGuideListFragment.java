/*
 * Loads one day of a channel's guide through EPGManager and shows it in a swipeable list. onAttach
 * takes the host as a TvGuideActionsListener, onCreate starts the load unless shows were restored,
 * and onViewCreated binds the views and shows any restored list. The result arrives at a Handler
 * that fills the list and reports the day limit and completion to the host. The shows survive
 * re-creation as Gson JSON in the saved state.
 */
package com.talbetix.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.EPGManager;
import com.talbetix.mobile.android.engine.TvGuideMessage;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.adapters.TvGuideListAdaper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This list fragment shows the tv shows of one day
 */
public class TvGuideListFragment extends ListFragment implements
		ViewStub.OnInflateListener {

	private TvGuideListAdaper tvGuideListAdaper;
	private List<TvShow> tvShows;
	private int dayIndex;
	private Context mContext;
	private EPGManager epgManager;
	private FrameLayout progressBar;
	private TextView dayTitle;

	private TextView notAvailableTextView;
	private ChannelManager channelManager;
	/**
	 * Host activity; it gets the day limit from each non-empty result and a completion call after
	 * every result that reaches the view.
	 */
	private TvGuideActionsListener maxDaysListener;

	public static Fragment getInstance(int dayIndex, int channelId) {
		TvGuideListFragment frg = new TvGuideListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("dayIndex", dayIndex);
		bundle.putInt("channelId", channelId);
		frg.setArguments(bundle);
		return frg;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<TvShow>>() {
		}.getType();
		// Stored as JSON text; a null list is written as "null" and read back as null, which makes
		// initVars ask for a new load.
		outState.putString("list", gson.toJson(tvShows, listType));
		outState.putInt("dayIndex", dayIndex);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			maxDaysListener = (TvGuideActionsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ activity
							.getString(R.string._must_implement_channelselectlistener));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		epgManager = ((IPTVApplication) getActivity().getApplication())
				.getEpgManager();
		channelManager = ((IPTVApplication) getActivity().getApplication())
				.getChannelManager();
		// A load is started on first creation, and on re-creation when no shows were restored. The
		// request uses ChannelManager's current channel.
		if (initVars(savedInstanceState)) {
			Channel curChannel = channelManager.getCurrentChannel();
			epgManager.loadTvGuideList(tvGuideListLoadedHandler,
					curChannel.getId(), dayIndex);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		progressBar = (FrameLayout) view.findViewById(R.id.progressBarList);
		dayTitle = (TextView) view.findViewById(R.id.day_title);
		notAvailableTextView = (TextView) view
				.findViewById(R.id.not_available_text_view);

		// Hidden at first; only a successful result with no shows makes it visible.
		if (notAvailableTextView != null) {
			notAvailableTextView.setVisibility(View.GONE);
		}
		// The offset is computed once the title row has been laid out and measured.
		setListItemLeftOffset((FrameLayout) view
				.findViewById(R.id.title_layout));
		((ViewStub) view.findViewById(android.R.id.empty))
				.setOnInflateListener(this);
		// Shows restored shows at once; otherwise the progress bar stays until the Handler gets a
		// result.
		checkAndSetAdapter();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tv_guide_pager_element_layout,
				null);
	}

	/**
	 * Returns whether a load is needed. On first creation dayIndex comes from the arguments and
	 * the result is true; on re-creation dayIndex comes from the saved state and the result is
	 * true only if the restored list is null or empty.
	 */
	private boolean initVars(Bundle savedInstanceState) {
		mContext = getActivity();
		if (savedInstanceState != null) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<TvShow>>() {
			}.getType();
			tvShows = gson.fromJson(savedInstanceState.getString("list"),
					listType);
			dayIndex = savedInstanceState.getInt("dayIndex");
			return tvShows == null || tvShows.isEmpty();
		} else
			this.dayIndex = getArguments().getInt("dayIndex");
		return true;
	}

	private void checkAndSetAdapter() {
		if (tvShows != null && tvShows.size() > 0) {
			if (tvShows.size() > 0
					&& tvShows.get(0).getStartDateFormatted() != null)
				dayTitle.setText(tvShows.get(0).getStartDateFormatted());
			tvGuideListAdaper = new TvGuideListAdaper(getActivity(), tvShows);
			setListAdapter(tvGuideListAdaper);
			hideProgressbar();
		}
	}

	/**
	 * Created with the fragment, so it handles messages on the Looper of the thread that
	 * constructs the fragment.
	 */
	private Handler tvGuideListLoadedHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A result that comes after the fragment's view is gone is dropped.
			if (getView() == null)
				return;
			// ERROR_MESSAGE marks a failed load, which only shows a toast. The progress bar is
			// hidden and the download reported complete in both cases.
			if (msg.what != EPGManager.ERROR_MESSAGE) {
				TvGuideMessage tvGuideMessage = (TvGuideMessage) msg.obj;
				tvShows = tvGuideMessage.getTvGuideList();
				// A successful result with no shows shows the not-available text and reports no
				// day limit.
				if (tvShows != null && tvShows.size() > 0) {
					if (tvShows.get(0).getStartDateFormatted() != null)
						dayTitle.setText(tvShows.get(0)
								.getStartDateFormatted());
					tvGuideListAdaper = new TvGuideListAdaper(getActivity(),
							tvShows);
					getListView().setAdapter(tvGuideListAdaper);
					maxDaysListener.onMaxDaysGet(tvGuideMessage.getMaxDays());
				} else {
					notAvailableTextView.setVisibility(View.VISIBLE);
				}

			} else {
				Toast.makeText(getActivity(),
						R.string.error_on_getting_data_from_server,
						Toast.LENGTH_LONG).show();
			}
			maxDaysListener.onDownloadComplete();
			hideProgressbar();
			super.handleMessage(msg);
		};
	};

	private void hideProgressbar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Runs once, because the listener removes itself on the first layout. The offset is the title
	 * row's measured width minus the remind button width and twice its margin, for example 720 −
	 * 96 − 2×8 = 608 px, and it is passed to the SwipeListView as its left offset.
	 */
	private void setListItemLeftOffset(final FrameLayout listView) {
		listView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						listView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						float offsetOfLeft = listView
								.getMeasuredWidth()
								- mContext.getResources().getDimension(
										R.dimen.remind_button_width) - 2 * mContext.getResources()
										.getDimension(
												R.dimen.remind_button_margin);
						getListView().setOffsetLeft(offsetOfLeft);
					}
				});
	}

	@Override
	public void onInflate(ViewStub stub, View inflated) {
		((TextView) inflated.findViewById(R.id.empty_list_text))
				.setText(getString(R.string.tv_guide_empty_list));
	}

	@Override
	public SwipeListView getListView() {
		return (SwipeListView) super.getListView();
	}

}
