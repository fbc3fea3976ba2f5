/*
 * A TextView that, when built from XML attributes, loads the font named by the first attribute of
 * the TextViewPlus styleable through TypeFaces; the constructor that takes only a Context keeps
 * the default typeface.
 */
package com.talbetix.mobile.android.ui.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.TypeFaces;

/**
 * Custom view for text views
 * 
 */
public class CustomViewTextView extends TextView {

	public CustomViewTextView(Context context) {
		super(context);
	}

	public CustomViewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomViewTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx
				.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String customFont = ta.getString(0);
		setCustomFont(ctx, customFont);
		// The TypedArray is recycled only after its string has been read, handing it back to the
		// framework for reuse.
		ta.recycle();
	}

	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = TypeFaces.get(ctx, asset);
		} catch (Exception e) {
			// Any exception from TypeFaces is logged and reported as false, and setTypeface is
			// skipped so the current typeface stays.
			Log.e(CustomViewTextView.class.getSimpleName(),
					"Cannot load font " + asset, e);
			return false;
		}
		setTypeface(tf);
		return true;
	}

}
