package com.nx.kv.cc.qmui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports when the soft keyboard opens or closes over an activity.
 */
public class QMUIKeyboardHelper {

    /**
     * A covered height above this many dp counts as an open keyboard.
     */
    private static final int KEYBOARD_MIN_DP = 100;

    public interface KeyboardVisibilityEventListener {
        /**
         * @return true to stop listening
         */
        boolean onVisibilityChanged(boolean isOpen, int heightDiff);
    }

    /**
     * Watches the activity's content for layout changes and calls the listener each time the keyboard's
     * state changes.
     */
    public static void setVisibilityEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View root = activity.findViewById(android.R.id.content);
        final int threshold = Math.round(KEYBOARD_MIN_DP * activity.getResources().getDisplayMetrics().density);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasOpen = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int heightDiff = root.getRootView().getHeight() - visible.height();
                boolean isOpen = heightDiff > threshold;
                if (isOpen == wasOpen) {
                    return;
                }
                wasOpen = isOpen;
                if (listener.onVisibilityChanged(isOpen, heightDiff)) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
}
