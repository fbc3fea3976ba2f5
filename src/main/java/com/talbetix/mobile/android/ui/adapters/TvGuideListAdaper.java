/*
 * Backs a list view of the day's guide with one row per show, using the position as item id. A row
 * is inflated only when no recycled view is passed in. Its ViewHolder, stored as the row's tag,
 * keeps both text views, so findViewById runs once per inflated row rather than on every bind.
 */
package com.talbetix.mobile.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.lrt.R;

import java.util.List;

/**
 * This is an adapter implementation for useage in the tv guide list view.
 * Each row shows the start and end time and the name of one tv show.
 * 
 */
public class TvGuideListAdaper extends BaseAdapter {

	private Activity context;
	private List<TvShow> data;
	private static LayoutInflater inflater = null;

	public TvGuideListAdaper(Activity ctx, List<TvShow> data) {
		this.context = ctx;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TvShow getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.tv_guide_list_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) vi.findViewById(R.id.tv_guide_list_item_time_text_view);
			holder.name = (TextView) vi.findViewById(R.id.tv_guide_list_item_show_name_text_view);
			vi.setTag(holder);
		} else {
			// A recycled row always carries the holder attached when it was first inflated.
			holder = (ViewHolder) vi.getTag();
		}

		TvShow current = getItem(position);
		// The start and end are joined by " - ", so a show from 18:30 to 19:00 reads "18:30 -
		// 19:00".
		holder.time.setText(current.getStartTimeFormatted() + " - " + current.getEndTimeFormatted());
		holder.name.setText(current.getName());
		return vi;
	}

	public static class ViewHolder {
		public TextView time;
		public TextView name;
	}

}
