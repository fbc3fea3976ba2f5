/*
 * Builds a scrollable TV guide grid with one row per channel and one block per show, placed on a
 * time axis of 400 units per hour. refreshData does the whole build in one pass: it finds the hour
 * range of all shows, creates the channel labels, the hour header and the show blocks, adds them
 * to the content of a TwoDScrollView, then places a line at the current time and scrolls toward
 * it. Times are read from HH:mm strings, and hours before DAY_LINE are counted as the next day, so
 * one grid can run past midnight. scrolledTo keeps the header and the labels in step with the
 * scroll offsets.
 */
package com.talbetix.mobile.android.ui.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.engine.helper.Utils;
import com.talbetix.mobile.android.lrt.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Custom view implamentation that represents Time lineup. 
 * Contains and Draws all the time lineups.
 * 
 */
public class LineUpView extends RelativeLayout {

	/**
	 * Scroll container built in init; its only child is childView, which refreshData empties and
	 * refills.
	 */
	private TwoDScrollView main;
	private RelativeLayout childView;
	private LinearLayout staticTop; // Time line on the top
	private LinearLayout staticLabels; // Channel titles and channel names
	private RelativeLayout eventsView; // TvShow lineups
	/**
	 * The context of this view; the click Toasts use it.
	 */
	private Context context;
	/**
	 * Hours below this get 24 added in both getHour and refreshData, so 02:00 is placed after
	 * 23:00 as hour 26.
	 */
	private final int DAY_LINE = 6;

	public LineUpView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(ctx);
	}

	public LineUpView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

	public LineUpView(Context context) {
		super(context);
		init(context);
	}

	/*
	 * Initialize the view here.
	 */
	private void init(Context ctx) {
		context = ctx;
		main = new TwoDScrollView(context);
		main.setDelegate(this);
		main.setBackgroundColor(Color.TRANSPARENT);
		childView = new RelativeLayout(context);
		main.addView(childView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(main, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/*
	 * Refresh the data of the items.
	 */
	public void refreshData(List<Channel> channels) {
		// Earlier content is dropped and the scroll reset to the origin, so each call builds the
		// grid from scratch.
		childView.removeAllViews();
		main.scrollTo(0, 0);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int titleHeight = (int)context.getResources().getDimension(R.dimen.time_line_channel_title_height);
		int showHeight = (int)context.getResources().getDimension(R.dimen.time_line_channel_show_height);
		int hourHeight = (int)context.getResources().getDimension(R.dimen.time_line_hour_height);
		int hourWidth = (int)context.getResources().getDimension(R.dimen.time_line_left_margin);
		// Find the hour range covered by all shows of all channels
		int minHour = 1000, maxHour = -1000;
		for (Channel channel : channels) {
			// A channel with no shows in the day has none to place.
			if (channel.getTvShows() == null)
				continue;
			for (TvShow show : channel.getTvShows()) {

				// The hour is taken from the first two characters, so times must be zero-padded
				// HH:mm; a show from 23:00 to 01:00 yields start 23 and end 25.
				int startHour = Integer.valueOf(show.getStartTimeFormatted()
						.substring(0, 2)); 
				int endHour = Integer.valueOf(show.getEndTimeFormatted()
						.substring(0, 2));
				if (startHour < DAY_LINE)
					startHour = startHour + 24;
				if (endHour < DAY_LINE)
					endHour = endHour + 24;
				if (startHour < minHour)
					minHour = startHour;
				if (endHour > maxHour)
					maxHour = endHour;
				// A start can be later than every end seen so far, so it may also raise the
				// maximum.
				if (startHour > maxHour)
					maxHour = startHour;
			}
		}

		// Sides of the lineup.
		staticLabels = new LinearLayout(context);
		staticLabels.setId(101);
		// Labels params
		int lineSize = titleHeight + showHeight + hourWidth;
		// lineSize, the height of one channel row, is title plus show strip plus hourWidth as a
		// gap; the label column is lineSize times the channel count tall.
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				0,
				lineSize * channels.size());
		// Static Labels
		staticLabels.setOrientation(LinearLayout.VERTICAL);
		
		for (int i = 0; i < channels.size(); i++) {
			View container = inflater.inflate(
					R.layout.time_line_channel_name_label, null);
			TextView textView = (TextView) container
					.findViewById(R.id.epg_gird_time_line_freezed_channel_text_view);
			textView.setText(channels.get(i).getName());
			// Channel names equal width...
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					this.getWidth(), titleHeight );
			// Each label after the first gets a top margin of showHeight + hourWidth, so label i
			// starts at i * lineSize, right above its own show strip.
			if (i > 0)
				rowParams.setMargins(0, showHeight+ hourWidth, 0, 0);
			// Add the row to the labels
			staticLabels.addView(container, rowParams);
		}

		// Top line param
		// Top Labels params
		staticTop = new LinearLayout(context);
		staticTop.setId(10202);
		// The header width covers every hour from minHour to maxHour inclusive at 400 per hour;
		// for 18 to 25 that is 8 * 400 = 3200 before Utils.getPx.
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				Utils.getPx(context, (maxHour - minHour + 1) * 400),
				Utils.getPx(context, hourHeight) + labelParams.height);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topParams.setMargins(0, 0, hourWidth, 0);
		// Add top line depending on min and max hours
		staticTop.setBackgroundColor(Color.TRANSPARENT);
		for (int i = minHour; i <= maxHour; i++) {
			TextView hours = new TextView(context);
			LinearLayout.LayoutParams hoursParams = new LinearLayout.LayoutParams(
					Utils.getPx(context, 400), Utils.getPx(context, hourHeight));
			// Hours past 24 wrap for display and hour 0 reads as 24: i = 24 shows 24:00, i = 25
			// shows 01:00, and i = 9 is padded to 09:00.
			int hour = i % 24;
			if (hour == 0)
				hour = 24;
			if (hour < 10)
				hours.setText("0" + hour + ":00");
			else
				hours.setText(hour + ":00");
			hours.setTextColor(Color.rgb(102, 102, 102));
			hours.setTextSize(13);
			hours.setBackgroundColor(Color.rgb(189, 193, 193));
			hours.bringToFront();
			// Each hour cell's id is its hour times 100, for example 2500 for hour 25.
			hours.setId(i * 100);
			staticTop.addView(hours, hoursParams);
		}
		
		// Channel labels params
		RelativeLayout.LayoutParams eventParams = new RelativeLayout.LayoutParams(
				topParams.width,
				Utils.getPx(context, lineSize * channels.size()));
		eventParams.setMargins(0, Utils.getPx(context,hourHeight), hourWidth, 0);
		
		eventsView = new RelativeLayout(context);
		eventsView.setId(105);
		// Event Labels params
		RelativeLayout.LayoutParams staticEventParams = new RelativeLayout.LayoutParams(
				topParams.width,
				eventParams.height);
		staticEventParams.setMargins(0, Utils.getPx(context,hourHeight), hourWidth, 0);

		// go through channels...
		int channelIndex = 0;
		for (Channel channel : channels) {
			int showIndex = 0;
			// Iterate in shows; a channel with no shows in the day gets an empty row.
			for (TvShow show : channel.getTvShows() != null ? channel.getTvShows()
					: Collections.<TvShow>emptyList()) {
				float start = getHour(show.getStartTimeFormatted());
				float end = getHour(show.getEndTimeFormatted());
				float elapsed = end - start;
				// Block width is 400 per hour of length, minus one unit so neighbouring blocks
				// show a gap; 20:00 to 21:30 gives 1.5 hours and width 599. A zero-length show
				// gives -1 and is not added below.
				float width = (400 * elapsed) - 1;// -1 for gap...
				RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
						Utils.getPx(context, (int) width), Utils
								.getPx(context, showHeight));
				// The left offset uses the same scale from minHour; with minHour 18, a 20:00 start
				// sits at 800.
				childParams.leftMargin = Utils.getPx(context, (int) ((start - minHour) * 400));
				// get vertical position of the channel row
				int fromTop = 0;
				// The row index comes from a case-insensitive name match, so channels sharing a
				// name all land on the first such channel's row; titleHeight is added so the block
				// sits under that row's label.
				for (Channel c : channels) {
					if (channel.getName().equalsIgnoreCase(c.getName())) {
						childParams.topMargin = fromTop * lineSize
								+ titleHeight;
						break;
					}
					fromTop++;
				}
				RelativeLayout eventLayout = new RelativeLayout(context);
				RelativeLayout eventContainer = new RelativeLayout(context);
				// The container's id is the channel index; showName and time get fixed ids 98 and
				// 99 so the BELOW rule can place the time under the name inside the same
				// eventLayout.
				eventContainer.setId(channelIndex);
				eventContainer.setTag(show);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				textParams.leftMargin = Utils.getPx(context, 5);
				textParams.rightMargin = Utils.getPx(context, 5);
				TextView showName = Utils.getLabel(context, show.getName(),
						Color.BLACK, 16);
				showName.setId(98);
				showName.setSingleLine(true);
				showName.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				timeParams.addRule(RelativeLayout.BELOW, showName.getId());
				timeParams.leftMargin = Utils.getPx(context, 5);
				timeParams.topMargin = Utils.getSizeInDP(context, 30);
				timeParams.rightMargin = Utils.getPx(context, 5);
				TextView time = Utils.getLabel(context, show
						.getStartTimeFormatted() + "-" + show.getEndTimeFormatted(),
						Color.BLACK, 12);
				time.setId(99);
				time.setSingleLine(true);
				time.setEllipsize(TextUtils.TruncateAt.END);
				// Blocks alternate white and light grey by their order within one channel,
				// starting again at white for each channel.
				if (showIndex % 2 == 0)
					eventContainer.setBackgroundColor(Color.rgb(255, 255, 255));
				else
					eventContainer.setBackgroundColor(Color.rgb(242, 242, 242));
				eventContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the show set on the container above; the Toast shows its
						// name and time span.
						if (v.getTag() instanceof TvShow) {
							TvShow s = (TvShow) v.getTag();
							StringBuffer message = new StringBuffer();
							message.append(s.getName()).append("\n").append(
									s.getStartTimeFormatted() + "-"
											+ s.getEndTimeFormatted());
							Toast.makeText(context, message.toString(),
									Toast.LENGTH_LONG).show();
						}
					}
				});

				RelativeLayout.LayoutParams fP = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				fP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				eventLayout.addView(eventContainer, fP);
				eventLayout.addView(showName, textParams);
				eventLayout.addView(time, timeParams);
				if (width > 0)
					eventsView.addView(eventLayout, childParams);
				// else do not put event at all...
				showIndex++;
			}
			channelIndex++;
		}

		// Added in this order, the hour header is drawn over the labels and both over the show
		// blocks.
		childView.addView(eventsView, staticEventParams);
		childView.addView(staticLabels, eventParams);
		childView.addView(staticTop, topParams);

		// Line marking the current time
		View lcontainer = inflater.inflate(R.layout.line_now,null);
		LinearLayout view = (LinearLayout) lcontainer.findViewById(R.id.line_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, eventParams.height);
		float hours = getHour(getTimerString());
		// The current time goes through getHour like show times, then 25 units are taken off; at
		// 20:30 with minHour 18 that is 400 * 2.5 - 25 = 975.
		float fromLeft = 400 * (hours - minHour) - 25.0f;
		params.setMargins(Utils.getPx(context,(int)fromLeft), Utils.getPx(context,hourHeight+5), 0, 0);
		childView.addView(view, params);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setContentSize(topParams.width, eventParams.height+ topParams.height);
		// This scrolls by the offset of the now line. Beyond 660 px, a smooth scroll of
		// offset − 330 is made instead.
		if(  Utils.getPx(context,(int)fromLeft) > 660 ) {
			main.smoothScrollBy(Utils.getPx(context,(int)fromLeft) - 330, 0);
		} else
			main.scrollBy(Utils.getPx(context,(int)fromLeft), 0);
	}

	/**
	 * Current local time as zero-padded HH:mm, e.g. 9:05 becomes 09:05, the form getHour parses.
	 */
	private String getTimerString() {
	    Calendar currentTime = Calendar.getInstance();
		int hours = currentTime.get(Calendar.HOUR_OF_DAY);
		int minutes = currentTime.get(Calendar.MINUTE);
		String currentTimeString;
		if(hours < 10) currentTimeString = "0" + hours + ":";
		else currentTimeString = hours + ":";
		
		if(minutes < 10) currentTimeString += "0" + minutes;
		else currentTimeString += minutes;
		
		return currentTimeString;
	}

	/**
	 * Parses HH:mm into fractional hours with the same after-midnight shift, taking minutes from
	 * everything after the colon; 01:45 gives 25 + 45/60 = 25.75.
	 */
	private float getHour(String value) {
		float hour = Integer.valueOf(value.substring(0, 2));
		if (hour < DAY_LINE)
			hour += 24;
		float min = Integer.valueOf(value.substring(3, value.length()));
		return (hour + min / 60);
	}

	// Set content size exactly same as top labels!
	public void setContentSize(int width, int height) {
		// Only the width is applied to childView; its height stays WRAP_CONTENT.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width, FrameLayout.LayoutParams.WRAP_CONTENT);
		childView.setLayoutParams(params);
	}

	public void scrolledTo(int left, int top) {
		// Scrolling each part by the negative of the offset moves its content back by the same
		// amount, so the hour header stays at the top while the grid scrolls down and the labels
		// stay at the left while it scrolls sideways.
		staticTop.scrollTo(0, -top);
		staticLabels.scrollTo(-left, 0);
	}
	
}
