// Stand-in for the SlidingMenu library's SlidingMenu: a small working left/right sliding menu
// without animation. An open menu sits beside the content, which is shifted aside by its width.
// Edge swipes start within 48dp of the left or right edge; the value given to
// setTouchmodeMarginThreshold, like mode, touch mode, shadow, fade and scroll scale, is ignored.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();

        void onOpenStart(boolean isFromContent);
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed(int reason);
    }

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout content;
    private final int edge;
    private final int touchSlop;
    private View menu;
    private View secondaryMenu;
    /** The open menu, or null while the content shows. */
    private View shown;
    private int behindWidth;
    private CanvasTransformer transformer;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    private float downX;
    /** The menu the current gesture may open or close, or null. */
    private View from;
    private boolean taken;
    private boolean closeOnUp;

    public SlidingMenu(Activity activity) {
        super(activity);
        content = new FrameLayout(activity);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        edge = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * slideStyle is ignored: the children of android.R.id.content are always moved into the
     * content, while the library with SLIDING_WINDOW wraps the whole decor view, title bar
     * included.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menu = addMenu(layoutResId, Gravity.LEFT);
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryMenu = addMenu(layoutResId, Gravity.RIGHT);
    }

    /** Menus go below the content and stay attached, invisible while closed. */
    private View addMenu(int layoutResId, int gravity) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        view.setVisibility(INVISIBLE);
        addView(view, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidth(int width) {
    }

    public void setTouchmodeMarginThreshold(int threshold) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setBehindWidthRes(int dimenResId) {
        behindWidth = getResources().getDimensionPixelSize(dimenResId);
        place();
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        this.transformer = transformer;
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void showMenu(boolean animate) {
        if (shown != menu) {
            showContent(animate);
            open(menu, false);
        }
    }

    public void showContent(boolean animate) {
        if (shown == null) {
            return;
        }
        View closed = shown;
        shown = null;
        closed.setVisibility(INVISIBLE);
        place();
        if (closedListener != null) {
            closedListener.onClosed(closed == menu ? 0 : 1);
        }
    }

    private void open(View which, boolean fromContent) {
        if (openListener != null) {
            openListener.onOpenStart(fromContent);
        }
        shown = which;
        which.setVisibility(VISIBLE);
        place();
        if (openListener != null) {
            openListener.onOpen();
        }
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    private void place() {
        for (View view : new View[] {menu, secondaryMenu}) {
            if (view != null) {
                view.getLayoutParams().width = behindWidth;
            }
        }
        content.setTranslationX(shown == null ? 0 : shown == menu ? behindWidth : -behindWidth);
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Returns true once the gesture belongs to the menu rather than to the views below. */
    private boolean track(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                if (shown == null) {
                    from = x < edge ? menu : x > getWidth() - edge ? secondaryMenu : null;
                    closeOnUp = false;
                } else {
                    from = shown;
                    closeOnUp = shown == menu ? x > behindWidth : x < getWidth() - behindWidth;
                }
                taken = closeOnUp;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                if (!taken && from != null && Math.abs(dx) > touchSlop) {
                    // Rightwards opens the left menu, leftwards the right one.
                    boolean opening = (dx > 0) == (from == menu);
                    if (shown == null && opening) {
                        // Passing the touch slop opens the whole menu at once, whereas the library
                        // moves it with the finger and settles it by distance and fling speed.
                        open(from, true);
                        taken = true;
                    } else if (shown != null && !opening) {
                        showContent(false);
                        taken = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (closeOnUp) {
                    showContent(false);
                }
                closeOnUp = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                closeOnUp = false;
                break;
        }
        return taken;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (transformer == null || child == content) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int count = canvas.save();
        // percentOpen is always 1 here, since a menu is only drawn while fully open, whereas the
        // library passes the current open fraction while the menu slides.
        transformer.transformCanvas(canvas, 1);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return more;
    }
}
