/*
 * Feeds a list of Channel objects to a list view, one inflated row per channel showing its name,
 * logo, current show and that show's time span. Rows are recycled through a ViewHolder kept in the
 * view tag, so every field a row can show is rewritten on each getView call. The ChannelManager
 * held by the application decides which row gets the highlight background for the channel now
 * playing.
 */
package com.talbetix.mobile.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.IPTVApplication;

import java.util.List;

/**
 * This is an adapter implementation for useage in the channel list view.
 * This class customize basic adapter activities, using custom view items for list.  
 * 
 */
public class ChannelListAdapter extends BaseAdapter {

	/**
	 * Kept as an Activity rather than a plain Context because getView needs getApplication to
	 * reach the channel manager.
	 */
	private Activity context;
	private List<Channel> data;
	/**
	 * The inflater of this adapter's activity.
	 */
	private LayoutInflater inflater = null;

	public ChannelListAdapter(Activity ctx, List<Channel> data) {
		this.context = ctx;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Channel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the slot in the list, not the
		// channel.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// A null convertView means no row can be reused, so one is inflated and its child views
		// are cached in a ViewHolder set as the tag; otherwise the holder from that earlier
		// inflate is read back from the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.channel_list_layout_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.right_menu_bar_channel_name_text_view);
			holder.current_show = (TextView) vi.findViewById(R.id.right_menu_bar_current_show_text_view);
			holder.time = (TextView) vi.findViewById(R.id.right_menu_bar_show_start_end_time_text_view);
			holder.logo = (ImageView) vi.findViewById(R.id.right_menu_bar_channel_logo_icon);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		Channel current = getItem(position);
		// The application is looked up for every row to get its ChannelManager; a null manager
		// leaves every row without the highlight.
		IPTVApplication app = (IPTVApplication) context.getApplication();
		ChannelManager channelManager = app.getChannelManager();
		// Highlight the channel that is currently playing
		if (current != null && channelManager != null
				&& current.getId() == channelManager.getCurrentChannel().getId())
			vi.setBackgroundResource(R.color.lrt_dark_blue_for_grid);
		else
			vi.setBackgroundResource(0);
		holder.channelId = current.getId();
		holder.name.setText(current.getName());
		TvShow currentShow = current.getCurrentTvShow();
		// Rows with no show name get this text but are hidden with GONE; rows with one are shown.
		String error = context.getString(R.string.VideoView_error_button);
		if (currentShow != null) {
			if( currentShow.getName() != null){
				holder.current_show.setText(currentShow.getName());
				holder.current_show.setVisibility(View.VISIBLE);
			}
			else{
				holder.current_show.setText(error);
				holder.current_show.setVisibility(View.GONE);
			}
			if( currentShow.getStartTimeFormatted() != null
					&& currentShow.getEndTimeFormatted() != null ){
				// Example: a start of 20:00 and an end of 21:00 give "20:00 - 21:00"; if either
				// part is null, a single space is set instead so a recycled row loses its old
				// times.
				holder.time.setText(currentShow.getStartTimeFormatted() + " - " + currentShow.getEndTimeFormatted());
			}else
				holder.time.setText( " ");
		} else {
			holder.time.setText(" ");
			holder.current_show.setText(error);
			holder.current_show.setVisibility(View.GONE);
		}
		// The logo is set from a resource id on every bind, so a recycled row never keeps the
		// previous channel's icon.
		holder.logo.setImageResource(current.getLogoResourceId());
		return vi;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView current_show;
		public TextView time;
		public ImageView logo;
		public int channelId;
	}

}
