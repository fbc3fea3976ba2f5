/*
 * Shows details for the channel manager's current channel: its name and logo, the current show's
 * title, image, start and end times, description and a progress bar, plus the next show's title
 * and time range. onCreateView looks up every view and then calls changeChannel. changeChannel
 * sets visibility and sizes for whether a current show exists and passes the channel to updateData
 * to fill the texts and images. Both methods are public but rely on the views found in
 * onCreateView, so they can only run after it. The progress value is derived from the shows'
 * "HH:MM" strings and the device clock.
 */
package com.talbetix.mobile.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.entities.Channel;
import com.talbetix.mobile.android.engine.entities.TvShow;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Calendar;

public class InformationFragment extends Fragment {

	private View informationFragmentView;
	private TextView channel_name;
	private RelativeLayout imageRelativeLayout;

	private TextView curr_show_name;
	private TextView next_show_name;
	private TextView curr_show_time_from;
	private TextView curr_show_time_to;
	private TextView next_show_time;
	private TextView description;
	private ImageView logo;
	private ImageView show_image;
	private ProgressBar progressBar;
	private ChannelManager channelManager;

	public InformationFragment() {
	}

	/**
	 * Keeps the manager only in this instance; onCreateView takes the application's manager when
	 * it is missing.
	 */
	public InformationFragment(ChannelManager manager) {
		this.channelManager = manager;
	}
	
	/**
	 * Stores the id under "channelId" in the arguments and hands the manager to the constructor.
	 */
	public static Fragment getInstance(int channel_id, ChannelManager manager) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", channel_id);
		Fragment fragment = new InformationFragment(manager);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment that the system re-creates takes the application's channel manager.
		if (channelManager == null)
			channelManager = ((IPTVApplication) getActivity().getApplication()).getChannelManager();
		informationFragmentView = inflater.inflate(R.layout.information_fragment_layout, null);
		imageRelativeLayout = (RelativeLayout) informationFragmentView.findViewById(R.id.image_layout);
		channel_name = (TextView) informationFragmentView.findViewById(R.id.channel_title_textView);
		logo = (ImageView) informationFragmentView.findViewById(R.id.channel_icon_imageView);
		show_image = (ImageView) informationFragmentView.findViewById(R.id.tvshow_imageView);
		curr_show_name = (TextView) informationFragmentView.findViewById(R.id.tv_show_title_textView);
		description = (TextView) informationFragmentView.findViewById(R.id.about_info_textView);
		curr_show_time_from = (TextView) informationFragmentView.findViewById(R.id.time_from_textView);
		curr_show_time_to = (TextView) informationFragmentView.findViewById(R.id.time_to_textView);
		next_show_name = (TextView) informationFragmentView.findViewById(R.id.next_show_title_textView);
		next_show_time = (TextView) informationFragmentView.findViewById(R.id.next_show_time);
		progressBar = (ProgressBar) informationFragmentView.findViewById(R.id.progressBar);

		changeChannel();
		return informationFragmentView;
	}

	public void changeChannel() {
		Channel channel = channelManager.getCurrentChannel();
		// With no current show the description, times, title and progress bar are hidden and the
		// channel name is enlarged; with one they are shown at the layout's size. updateData still
		// runs afterwards to fill the name, logo and placeholder texts.
		if (channel.getCurrentTvShow() == null) {
			setEmptyTVshow();
		} else {
			next_show_time.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			curr_show_time_from.setVisibility(View.VISIBLE);
			curr_show_time_to.setVisibility(View.VISIBLE);
			curr_show_name.setVisibility(View.VISIBLE);
			// This resets the enlarged 32 dip name size set by setEmptyTVshow to 22 sp, so moving
			// from a channel without a show to one with a show restores the normal layout.
			channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		}
		updateData(channel);

	}

	/**
	 * Uses the placeholder image and the no-information text, then hides the time, title and
	 * progress views.
	 */
	private void setEmptyTVshow() {
		setEmptyTVshowImage();
		description.setText(R.string.no_show_information);
		next_show_time.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		curr_show_time_from.setVisibility(View.GONE);
		curr_show_time_to.setVisibility(View.GONE);
		curr_show_name.setVisibility(View.GONE);
		channel_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
	}

	private void setTVShowImage(TvShow currTvShow) {
		// Does nothing when the layout has no image container; a null show or a null image URL
		// falls back to the placeholder.
		if (imageRelativeLayout != null) {
			if (currTvShow != null) {
				String imageUrl = currTvShow.getImageUrl();
				if (imageUrl != null) {
					loadTVShowImage(imageUrl);
				} else {
					setEmptyTVshowImage();
				}
			} else {
				setEmptyTVshowImage();
			}
		}
	}

	private void setEmptyTVshowImage() {
		if (show_image != null) {
			// FIT_XY stretches the placeholder to fill the view.
			show_image.setImageResource(R.drawable.dummy);
			show_image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	private void loadTVShowImage(String imageUrl) {
		// The placeholder drawable is shown until the library has loaded the image at the URL.
		UrlImageViewHelper.setUrlDrawable(show_image, imageUrl, R.drawable.dummy);
	}

	/**
	 * The current show fills the title, both time fields, the description and the progress; the
	 * next show fills only its title and a combined time range.
	 */
	public void updateData(Channel channel) {
		setTVShowImage(channel.getCurrentTvShow());
		channel_name.setText(channel.getName());
		logo.setImageResource(channel.getLogoResourceId());
		TvShow curr = channel.getCurrentTvShow();
		updateShowField(curr_show_name, curr_show_time_from, curr_show_time_to, curr, progressBar, true);
		TvShow next = channel.getNextTvShow();
		updateShowField(next_show_name, next_show_time, next);
	}

	/**
	 * A null toTimeField selects the combined "start - end" format, and false leaves the
	 * description and progress untouched.
	 */
	private void updateShowField(TextView showName, TextView timeField, TvShow currNextTvShow) {
		updateShowField(showName, timeField, null, currNextTvShow, null, false);
	}

	private void updateShowField(TextView showName, TextView timeField, TextView toTimeField, TvShow currNextTvShow,
			ProgressBar progressBar, boolean isCurrentShow) {
		// Needs an attached activity; every missing name or time below gets this text. Example: a
		// next show with start "20:00" and a null end shows this text instead of a range.
		String tvCurrShowName = getActivity().getResources().getString(R.string.no_show_information);
		if (currNextTvShow != null) {
			if (currNextTvShow.getName() != null) {
				showName.setText(currNextTvShow.getName());
			} else {
				showName.setText(tvCurrShowName);
			}
			if (toTimeField == null) {
				if (currNextTvShow.getStartTimeFormatted() != null && currNextTvShow.getEndTimeFormatted() != null) {
					timeField.setText(currNextTvShow.getStartTimeFormatted() + " - " + currNextTvShow.getEndTimeFormatted());
				} else {
					timeField.setText(tvCurrShowName);
				}
			} else {
				// With a separate end field, each time is checked and filled on its own.
				if (currNextTvShow.getEndTimeFormatted() != null) {
					toTimeField.setText(currNextTvShow.getEndTimeFormatted());
				} else {
					toTimeField.setText(tvCurrShowName);
				}
				if (currNextTvShow.getStartTimeFormatted() != null) {
					timeField.setText(currNextTvShow.getStartTimeFormatted());
				} else {
					timeField.setText(tvCurrShowName);
				}
			}
			// The description and progress are only changed for the current show; a show without a
			// description gets the no-information text. If that show is null, both keep their
			// previous values.
			if (isCurrentShow && currNextTvShow.getDescription() != null) {
				this.description.setText(currNextTvShow.getDescription());
			} else if (isCurrentShow) {
				this.description.setText(tvCurrShowName);
			}
			if (isCurrentShow) {
				setProgressToProgressBar(currNextTvShow, progressBar);
			}
		} else {
			showName.setText(tvCurrShowName);
			if (toTimeField == null) {
				timeField.setText(tvCurrShowName);
			} else {
				timeField.setText(tvCurrShowName);
				toTimeField.setText(tvCurrShowName);
			}
		}
	}

	// returns the span between two times as "HH:MM"
	private String timeDiff(int from_hours, int to_hours, int from_minutes, int to_minutes) {
		int hours = 0;
		int minutes = 0;
		String result = "0";
		// When the end hour is later, a smaller end minute borrows one hour. Example: 10:30 to
		// 11:15 gives 0 hours and, below, 45 minutes, so "00:45".
		if (to_hours > from_hours) {
			hours = to_hours - from_hours;
			if(from_minutes != to_minutes) {
				if(from_minutes > to_minutes)  --hours;
			}
		}
		if (to_hours < from_hours) {
			// An earlier end hour is taken as the next day, since these terms add 24. Example:
			// 23:40 to 01:10 gives 13 - 11 = 2, minus 1 for the minute borrow, and minutes 40 - 10
			// = 30, so "01:30".
			hours = (to_hours + 12) - (from_hours - 12);
			if (from_minutes > to_minutes) --hours;
		}
		if (to_minutes > from_minutes) {
			minutes = to_minutes - from_minutes;
		}
		if (to_minutes < from_minutes) {
			// Adds the 60 minutes borrowed in the hour step.
			minutes = (to_minutes + 30) - (from_minutes - 30);
		}

		// Each part is zero-padded to two digits, so the caller can read fixed positions 0, 1, 3
		// and 4.
		if (hours < 10 && minutes < 10) result = "0" + hours + ":0" + minutes;
		else if (hours < 10) result = "0" + hours + ":" + minutes;
		else if (minutes < 10) result = hours + ":0" + minutes;
		else result = "" + hours + ":" + minutes;
		return result;
	}
	
	/**
	 * Leaves the bar unchanged when either time string is missing.
	 */
	private void setProgressToProgressBar(TvShow show, ProgressBar progressBar) {
		String start_hour;
		String start_minutes;
		String end_hour;
		String end_minutes;
		String curr_hour;
		String curr_minutes;
		if (show.getEndTimeFormatted() != null && show.getStartTimeFormatted() != null) {
			// Reads the hour from characters 0 and 1 and the minutes from characters 3 and 4, so
			// the formatted times must be zero-padded "HH:MM".
			start_hour = String.valueOf(show.getStartTimeFormatted().charAt(0)) + String.valueOf(show.getStartTimeFormatted().charAt(1));
			start_minutes = String.valueOf(show.getStartTimeFormatted().charAt(3)) + String.valueOf(show.getStartTimeFormatted().charAt(4));
			end_hour = String.valueOf(show.getEndTimeFormatted().charAt(0)) + String.valueOf(show.getEndTimeFormatted().charAt(1));
			end_minutes = String.valueOf(show.getEndTimeFormatted().charAt(3)) + String.valueOf(show.getEndTimeFormatted().charAt(4));	
			Calendar c = Calendar.getInstance();
			// HOUR_OF_DAY gives 0 to 23, matching the 24-hour show strings; these values are not
			// padded, but they are only parsed as numbers.
			curr_hour = "" + c.get(Calendar.HOUR_OF_DAY);
			curr_minutes = "" + c.get(Calendar.MINUTE);
			
			// Within the start hour, at or before the start minute, the bar stays at zero.
			if (Integer.parseInt(curr_hour) == Integer.parseInt(start_hour) && Integer.parseInt(curr_minutes) <= Integer.parseInt(start_minutes)) {
				progressBar.setProgress(0);
			} else {
				//i.e. shows start -: "10:30"
				String temp = timeDiff(Integer.parseInt(start_hour), Integer.parseInt(end_hour), 
						Integer.parseInt(start_minutes), Integer.parseInt(end_minutes));
				// Turns the "HH:MM" span into minutes: the four digits weigh 600, 60, 10 and 1.
				double stime = Integer.parseInt(String.valueOf(temp.charAt(0))) * 600 + Integer.parseInt(String.valueOf(temp.charAt(1))) * 60
						+ Integer.parseInt(String.valueOf(temp.charAt(3))) * 10 + Integer.parseInt(String.valueOf(temp.charAt(4)));
				temp = timeDiff(Integer.parseInt(curr_hour), Integer.parseInt(end_hour), 
						Integer.parseInt(curr_minutes), Integer.parseInt(end_minutes));
				double curr = Integer.parseInt(String.valueOf(temp.charAt(0))) * 600 + Integer.parseInt(String.valueOf(temp.charAt(1))) * 60
						+ Integer.parseInt(String.valueOf(temp.charAt(3))) * 10 + Integer.parseInt(String.valueOf(temp.charAt(4)));
				// Progress is the elapsed share of the show. Example: for 10:30 to 11:15 at 10:50,
				// the span is 45 minutes with 25 left, so progress is 100 - round(55.6) = 44.
				progressBar.setProgress(100 - Math.round((float)((curr/stime) * 100)));
			}
		}	
	}
}
