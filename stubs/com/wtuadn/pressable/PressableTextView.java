// Stand-in for PressableTextView (com.wtuadn.pressable, not served): the members the app calls.
// A TextView that dims while it is pressed.
package com.wtuadn.pressable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PressableTextView extends TextView {

    private static final float PRESSED_ALPHA = 0.5f;

    public PressableTextView(Context context) {
        this(context, null);
    }

    public PressableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
