/*
 * Converts between density-independent pixels and pixels, and builds plain text labels sized in
 * scaled pixels. getPx multiplies by the display density and getSizeInDP divides by it, both
 * truncating: at density 2.5, 3 dp gives 7 px and 7 px gives 2 dp.
 */
package com.talbetix.mobile.android.engine.helper;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class Utils {

    public static int getPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getSizeInDP(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static TextView getLabel(Context context, String text, int color, int textSize) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(color);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return label;
    }

}
