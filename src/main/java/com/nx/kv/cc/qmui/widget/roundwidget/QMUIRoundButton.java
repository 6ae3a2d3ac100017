package com.nx.kv.cc.qmui.widget.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button on a rounded background ({@link QMUIRoundButtonDrawable}), set up from the qmui_* attributes.
 */
public class QMUIRoundButton extends Button {

    public QMUIRoundButton(Context context) {
        this(context, null);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(QMUIRoundButtonDrawable.fromAttributeSet(context, attrs, defStyleAttr));
    }

    /**
     * Fills the rounded background of the view with a colour resource.
     */
    public void setQmBgColor(Context context, View view, @ColorRes int colorRes) {
        QMUIRoundButtonDrawable bg = roundBackground(view);
        bg.setBgData(ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
        view.invalidate();
    }

    /**
     * Draws the border of the view's rounded background in a colour resource, widthPx wide.
     */
    public void setQmBorderColor(Context context, View view, @ColorRes int colorRes, int widthPx) {
        QMUIRoundButtonDrawable bg = roundBackground(view);
        bg.setStrokeData(widthPx, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
        view.invalidate();
    }

    private static QMUIRoundButtonDrawable roundBackground(View view) {
        if (view.getBackground() instanceof QMUIRoundButtonDrawable) {
            return (QMUIRoundButtonDrawable) view.getBackground();
        }
        QMUIRoundButtonDrawable bg = new QMUIRoundButtonDrawable();
        view.setBackground(bg);
        return bg;
    }
}
