package com.talbetix.mobile.android.ui.custom_view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Scroll view that scrolls its single child both horizontally and vertically.
 * The child is measured at its own size, so it may be wider and taller than this view.
 * Every scroll change is reported to the LineUpView delegate.
 * 
 */
public class TwoDScrollView extends FrameLayout {

	private LineUpView delegate;
	private Scroller scroller;
	private int touchSlop;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public TwoDScrollView(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDelegate(LineUpView delegate) {
		this.delegate = delegate;
	}

	/*
	 * A fixed size is kept, anything else is left unspecified, in both directions.
	 */
	private int getChildSpec(int size) {
		if (size >= 0)
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		child.measure(getChildSpec(child.getLayoutParams().width),
				getChildSpec(child.getLayoutParams().height));
	}

	@Override
	protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken from the children once it moves past the touch slop
			if (Math.abs(ev.getX() - lastX) > touchSlop
					|| Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (lastX - ev.getX());
			int dy = (int) (lastY - ev.getY());
			lastX -= dx;
			lastY -= dy;
			scrollBy(dx, dy);
			break;
		}
		return true;
	}

	public void smoothScrollBy(int dx, int dy) {
		scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/*
	 * Keeps the scroll within the child's bounds.
	 */
	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
		y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		super.scrollTo(x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		delegate.scrolledTo(l, t);
	}

}
