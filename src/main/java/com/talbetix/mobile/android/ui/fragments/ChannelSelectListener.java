/*
 * Callback a host activity implements to learn which channel the user picked, along with the list
 * it came from.
 */
package com.talbetix.mobile.android.ui.fragments;

import com.talbetix.mobile.android.engine.entities.Channel;

import java.util.List;

public interface ChannelSelectListener {
	public  void onChannelSelected(int current_id, int next_id, List<Channel> list);
}
