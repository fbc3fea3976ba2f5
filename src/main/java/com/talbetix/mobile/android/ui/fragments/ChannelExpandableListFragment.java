/*
 * Shows the channels of the first channel group as a list and reports taps to the hosting
 * activity. The activity must implement ChannelSelectListener, which onAttach checks; the channel
 * manager comes from the constructor or, failing that, from the application. prev_id starts from
 * the arguments built by getInstance and is kept through onSaveInstanceState. It holds the last
 * chosen channel, so a repeated tap is not reported again. After every tap the visible rows are
 * recoloured so that only the row of the manager's current channel is highlighted.
 */
package com.talbetix.mobile.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbetix.mobile.android.engine.Analytics;
import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.ChannelGroup;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.adapters.ChannelListAdapter;

import java.util.List;

public class ChannelExpandableListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ChannelSelectListener buttonHandlerListener;
	private ChannelManager mChannelManager;
	private List<ChannelGroup> list_of_groups;
	private ChannelListAdapter adapter;
	private ListView list;
	/**
	 * Id of the channel last reported as selected; onItemClick compares each tapped channel with
	 * it.
	 */
	private int prev_id;
	
	
	public ChannelExpandableListFragment() {
	}

	/**
	 * Keeps the manager only in this instance. When the system re-creates the fragment it uses the
	 * no-argument constructor, so onAttach then falls back to the application's manager.
	 */
	public ChannelExpandableListFragment(ChannelManager manager) {
		this.mChannelManager = manager;
	}
	
	/**
	 * The current channel id is passed as "prev_id", so tapping the channel already playing
	 * does not report a switch.
	 */
	public static Fragment getInstance(int currentChannelId, ChannelManager manager) {
		Bundle bundle = new Bundle();
		bundle.putInt("prev_id", currentChannelId);
		Fragment fragment = new ChannelExpandableListFragment(manager);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity receives every selection; if it lacks the interface, the cast
			// fails and is rethrown with a readable message.
			this.buttonHandlerListener = (ChannelSelectListener)activity;
			// A fragment that the system re-creates takes the application's channel manager.
			if (mChannelManager == null)
				mChannelManager = ((IPTVApplication) activity.getApplication()).getChannelManager();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + activity.getString(R.string._must_implement_channelselectlistener));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Saved state wins over the arguments, so a channel chosen by tapping after creation
	    // survives a re-creation instead of reverting to the id that getInstance stored.
	    Bundle args = savedInstanceState==null? getArguments(): savedInstanceState;
	    prev_id = args.getInt("prev_id");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_list_fragment_layout, null);
		// Only group 0 is ever shown; an empty group list makes the get(0) below throw.
		list_of_groups = mChannelManager.getChannelGroups();
		list = (ListView) view.findViewById(R.id.channel_list);
		list.setOnItemClickListener(this);
		adapter = new ChannelListAdapter(getActivity(), list_of_groups.get(0).getChannels());
		list.setAdapter(adapter);
		// In normal transcript mode the list scrolls to new items only when the last item is
		// already visible.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("prev_id", prev_id);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes straight into group 0's channels, matching the list the adapter was
		// built from.
		Channel channel = list_of_groups.get(0).getChannels().get(position);
		int temp_id = channel.getId();
		if (temp_id != prev_id) {
			prev_id = temp_id;
			// The listener gets the new id, 0 as next_id and the whole group-0 list. Example: with
			// prev_id 5, a tap on channel 7 reports 7 and sets prev_id to 7; a second tap on 7
			// reports nothing but still refreshes the highlight.
			buttonHandlerListener.onChannelSelected(temp_id, 0, list_of_groups.get(0).getChannels());
			Analytics.reportEvent("Kanalai", "Perjungtas kanalas", channel.getName());
		}
		IPTVApplication application = (IPTVApplication) getActivity().getApplication();
		ChannelManager manager = application.getChannelManager();
		// highlight the row of the currently playing channel
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.getTag() != null) {
				if (v.getTag() instanceof ChannelListAdapter.ViewHolder) {
					ChannelListAdapter.ViewHolder holder = (ChannelListAdapter.ViewHolder) v.getTag();
					// Only rows whose tag is a ChannelListAdapter.ViewHolder are recoloured, and a
					// ListView's children are just the rows currently on screen.
					if( manager != null && holder.channelId == manager.getCurrentChannel().getId()) {
						v.setBackgroundResource(R.color.lrt_dark_blue_for_grid);
					} else {
						v.setBackgroundResource(0);
					}
				}
			}		
		}
	}
}
