// Stand-in for the SwipeListView library's SwipeListView: a ListView whose rows slide open to the
// left on a left swipe, keeping offsetLeft pixels of the row in view, and close on a right swipe.
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {

    private final int touchSlop;
    private float offsetLeft;
    private float downX;
    private float downY;
    private View row;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && row != null) {
            float dx = ev.getX() - downX;
            View swiped = row;
            row = null;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiped.setTranslationX(dx < 0 ? offsetLeft - swiped.getWidth() : 0);
                // A swipe is not a click: the list and the row get a cancel instead of the up.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                boolean handled = super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return handled;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
