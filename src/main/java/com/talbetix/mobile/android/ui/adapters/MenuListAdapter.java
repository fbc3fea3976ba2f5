/*
 * Binds menu items to the rows of the left menu, each with an icon, an optional title and a
 * triangle marker. The selected position, set through either setSelectedPosition overload, decides
 * which row shows its triangle, and each change calls notifyDataSetChanged so the list redraws.
 * Which triangle icon a row gets comes from the IconProvider by row position, not by the item in
 * it.
 */
package com.talbetix.mobile.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.helper.MenuItem;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.icons.IconProvider;
import com.talbetix.mobile.android.ui.icons.MenuIconEnum;

import java.util.ArrayList;

/**
 * This is an adapter implementation for useage in left menu list view.
 * This class customize basic adapter activities, using custom view items for list and icon provider.  
 * 
 */
public class MenuListAdapter extends BaseAdapter {
	private ArrayList<MenuItem> data;
	private Context activity;
	/**
	 * The inflater of this adapter's activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * When true, getView leaves titles unwritten; the constructor sets it through
	 * setShowOnlyImages.
	 */
	private boolean showOnlyImages = true;
	/**
	 * Starts false and becomes true on the first setSelectedPosition call; nothing here resets it,
	 * so from then on every title is overwritten with a single space.
	 */
	private boolean arrow = false;
	/**
	 * -1 means no row is selected, which leaves every triangle hidden.
	 */
	private int selectedPos = -1;
	private IconProvider iconProvider;

	public MenuListAdapter(Activity activity, ArrayList<MenuItem> data,
			boolean showOnlyImages, IconProvider iconProv) {
		iconProvider = iconProv;
		setShowOnlyImages(showOnlyImages);
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	public void setSelectedPosition(int position) {
		// size is one less than the list length, so the loop checks every item except the last.
		int size = data.size()-1;
		boolean isAlreadySelected = false;
		for(int i = 0; i < size; i++){
			// Position 1 is stored here when an item tagged InformationFragment is among those
			// checked; in every other case the block below stores the position, so in both paths
			// selectedPos ends up equal to position.
			if(data.get(i).getTag().equals("InformationFragment") && position == 1){
				selectedPos = position;
				isAlreadySelected = true;
			}
		}
		
		if(!isAlreadySelected){
			selectedPos = position;
		}
		arrow = true;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(MenuItem item) {
		// indexOf matches by equals; an item not in the list gives -1 and so clears the selection.
		int position = data.indexOf(item);
		setSelectedPosition(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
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
		// Reused rows carry their ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.left_menu_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) vi
					.findViewById(R.id.left_menu_list_item_category_title_text_view);
			holder.logo = (CheckedTextView) vi
					.findViewById(R.id.left_menu_button_image);
			holder.arrow = (ImageView) vi.findViewById(R.id.left_menu_list_item_button_triangle_arrow_image_view);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();
		// The triangle icon follows the row's position. Position 0 gets the grid triangle, 2 and 4
		// the guide triangle, and all others the information triangle.
		if(position == 0) holder.arrow.setBackgroundResource(iconProvider.getIcon(MenuIconEnum.LEFT_MENU_TRIANGLE_GRID_ICON));
		else if(position == 4 || position == 2) holder.arrow.setBackgroundResource(iconProvider.getIcon(MenuIconEnum.LEFT_MENU_TRIANGLE_GUIDE_ICON));
		else holder.arrow.setBackgroundResource(iconProvider.getIcon(MenuIconEnum.LEFT_MENU_TRIANGLE_INFORMATION_ICON));
		// Titles are written only when showOnlyImages is false.
		if (!showOnlyImages) {
			holder.name.setText(data.get(position).getTitle());
		}
		holder.logo.setBackgroundResource(data.get(position).getIco_res());
		if (arrow)
			holder.name.setText(" ");
		// Both branches give a transparent background, so the selected row differs only by its
		// triangle; INVISIBLE rather than GONE keeps the triangle's space so all rows line up.
		if (selectedPos == position) {
			vi.setBackgroundColor(Color.TRANSPARENT);
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			vi.setBackgroundColor(Color.TRANSPARENT);
			holder.arrow.setVisibility(View.INVISIBLE);
		}
		return vi;
	}

	public void setShowOnlyImages(boolean showOnlyImages) {
		this.showOnlyImages = showOnlyImages;
	}

	public static class ViewHolder {
		public ImageView arrow;
		public TextView name;
		public CheckedTextView logo;
	}

}
