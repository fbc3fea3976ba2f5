/*
 * Shows the programme grid for every channel together with the current time and date. onCreate
 * takes the EPG manager and, when none was passed in, the application's channel manager.
 * onCreateView then fills the time and date from the application's date provider, overlays a
 * centred spinner on the lineup view and asks the EPG manager to load the grid for all channel
 * ids. The load reports back through loadedTvGridHandler, which fills the lineup view or shows an
 * error toast, then hides the spinner.
 */
package com.talbetix.mobile.android.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.EPGManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.helper.DateAndTime;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.persistence.providers.CurrentDateProvider;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.custom_view.LineUpView;

import java.util.List;

public class EPGGridFragment extends Fragment {
	private LineUpView lineUpView;
	private TextView time;
	private TextView date;
	private EPGManager epgManager;
	private FrameLayout progressBar;
	private ChannelManager channelManager;

	public EPGGridFragment() {
	}

	/**
	 * Stores the manager only in this instance; after a system re-creation the no-argument
	 * constructor runs and onCreate supplies the application's manager instead.
	 */
	public EPGGridFragment(ChannelManager manager) {
		this.channelManager = manager;
	}
	
	public static Fragment getInstance(ChannelManager manager) {
		return new EPGGridFragment(manager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, which relies on both managers set here.
		epgManager = ((IPTVApplication) getActivity().getApplication()).getEpgManager();
		// A fragment that the system re-creates takes the application's channel manager.
		if (channelManager == null)
			channelManager = ((IPTVApplication) getActivity().getApplication()).getChannelManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timeline_layout, null);
		lineUpView = (LineUpView) view.findViewById(R.id.lineup);
		CurrentDateProvider provider = ((IPTVApplication) getActivity().getApplication()).getCurrentDateProvider();
		time = (TextView) view.findViewById(R.id.textView_curr_time);
		time.setText(DateAndTime.getTimerString(provider.getCurrentDate().getTime()));
		date = (TextView) view.findViewById(R.id.textView_curr_date);
		date.setText(DateAndTime.getDateString(provider.getCurrentDate()));
		// The spinner is inflated without a parent and then added to the lineup view with a
		// centring rule.
		progressBar = (FrameLayout) inflater.inflate(R.layout.spinner, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        lineUpView.addView(progressBar, params);
        // A load is requested each time the view is created, passing the handler that will receive
        // the result.
        epgManager.loadTvGrid(loadedTvGridHandler, getChannelIds());
		return view;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the fragment, and messages are handled on that thread.
	 */
	private Handler loadedTvGridHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A result that comes after the fragment has left its activity is dropped.
			if (getActivity() == null)
				return;
			// ERROR_MESSAGE signals a failed load. A null payload is also reported as an error.
			if (msg.what != EPGManager.ERROR_MESSAGE) {
				if (msg.obj != null) {
					lineUpView.refreshData((List) msg.obj);
				} else {
					Toast.makeText(getActivity(), R.string.error_on_getting_data_from_server, Toast.LENGTH_LONG).show();
				}
				
			} else {
				Toast.makeText(getActivity(), R.string.error_on_getting_data_from_server, Toast.LENGTH_LONG).show();
			}
			// The spinner is hidden on success and on both error paths.
			progressBar.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Returns the ids in the channel manager's list order; an empty list gives an empty array.
	 */
	private int[] getChannelIds() {
		List<Channel> channels = channelManager.getChannelList();
		int[] channel_ids = new int[channels.size()];
		for (int i = 0; i < channels.size(); i++) {
			channel_ids[i] = channels.get(i).getId();
		}
		return channel_ids;
	}
	
}
