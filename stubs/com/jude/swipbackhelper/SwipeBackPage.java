// Stand-in for SwipeBackHelper (com.jude:swipebackhelper, package com.jude.swipbackhelper, not served):
// the members the app calls. A drag that starts near the left edge moves the page's content to the
// right; released past a third of the width (or flung), the activity finishes.
package com.jude.swipbackhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackPage {

    /**
     * The close threshold is fixed in this stub, while the library lets callers set it.
     */
    private static final float CLOSE_PERCENT = 0.3f;

    final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean enable = true;
    private float edgePercent = 0.1f;
    private float sensitivity = 0.5f;
    private boolean relateEnable;
    private int relateOffset = 500;
    private SwipeLayout layout;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        this.edgePercent = percent;
        return this;
    }

    /** 0 needs a long drag before the page follows, 1 follows at once. */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        this.relateEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        this.relateOffset = offset;
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Puts the drag layer between the window's decor view and its content. */
    void attach() {
        if (layout != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        layout = new SwipeLayout(activity);
        if (content != null) {
            decor.removeView(content);
            layout.addView(content);
        }
        decor.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void moveTo(int px) {
        int width = Math.max(layout.getWidth(), 1);
        float percent = Math.min(1f, px / (float) width);
        if (layout.getChildCount() > 0) layout.getChildAt(0).setTranslationX(px);
        SwipeBackPage below = SwipeBackHelper.pageBelow(this);
        if (relateEnable && below != null && below.layout != null && below.layout.getChildCount() > 0) {
            below.layout.getChildAt(0).setTranslationX(px == 0 ? 0 : -relateOffset * (1 - percent));
        }
        for (SwipeListener listener : listeners) listener.onScroll(percent, px);
    }

    /**
     * This layer draws no edge shadow or scrim behind the dragged page, unlike the library, which
     * draws them.
     */
    private final class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private final int flingVelocity;
        private float downX;
        private float downY;
        private boolean edgeTouched;
        private boolean dragging;
        private VelocityTracker velocityTracker;

        SwipeLayout(Activity context) {
            super(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            flingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enable) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    edgeTouched = downX <= getWidth() * edgePercent;
                    if (edgeTouched) {
                        for (SwipeListener listener : listeners) listener.onEdgeTouch();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float slop = touchSlop * (2f - sensitivity * 2f) + touchSlop;
                    if (edgeTouched && dx > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enable || !edgeTouched) return super.onTouchEvent(event);
            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            int px = (int) Math.max(0, event.getX() - downX);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    moveTo(px);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    boolean fling = velocityTracker.getXVelocity() > flingVelocity;
                    velocityTracker.recycle();
                    velocityTracker = null;
                    boolean close = event.getActionMasked() == MotionEvent.ACTION_UP
                            && dragging && (px > getWidth() * CLOSE_PERCENT || fling);
                    dragging = false;
                    edgeTouched = false;
                    // The page jumps straight to its end place, off screen or back to 0, with no
                    // slide animation, where the library animates it there.
                    if (close) {
                        moveTo(getWidth());
                        for (SwipeListener listener : listeners) listener.onScrollToClose();
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    } else {
                        moveTo(0);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
