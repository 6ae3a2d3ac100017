package com.nx.kv.cc.qmui.span;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text with its own text and background colours, normal and pressed.
 */
public abstract class QMUITouchableSpan extends ClickableSpan {

    private boolean pressed;
    private final int normalTextColor;
    private final int pressedTextColor;
    private final int underlineColor;
    private final int normalBackgroundColor;
    private final int pressedBackgroundColor;

    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        this(normalTextColor, pressedTextColor, 0, normalBackgroundColor, pressedBackgroundColor);
    }

    /**
     * As the four-colour form, with the text underlined when underlineColor is not 0.
     */
    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int underlineColor,
                             int normalBackgroundColor, int pressedBackgroundColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.underlineColor = underlineColor;
        this.normalBackgroundColor = normalBackgroundColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public final void onClick(@NonNull View widget) {
        onSpanClick(widget);
    }

    /**
     * Switches to the pressed colours (for a movement method that tracks touches).
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(pressed ? pressedTextColor : normalTextColor);
        ds.bgColor = pressed ? pressedBackgroundColor : normalBackgroundColor;
        ds.setUnderlineText(underlineColor != 0);
    }
}
