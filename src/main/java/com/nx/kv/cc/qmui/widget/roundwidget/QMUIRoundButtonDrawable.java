package com.nx.kv.cc.qmui.widget.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.nx.kv.cc.R;

/**
 * The rounded background of the round widgets: a fill colour, a border, and a radius that is either fixed or
 * half the shorter side (a pill) when it adjusts to the bounds.
 */
public class QMUIRoundButtonDrawable extends GradientDrawable {

    private boolean radiusAdjustBounds = true;

    public void setBgData(ColorStateList colors) {
        setColor(colors);
    }

    public void setStrokeData(int width, ColorStateList colors) {
        setStroke(width, colors);
    }

    public void setIsRadiusAdjustBounds(boolean adjust) {
        radiusAdjustBounds = adjust;
    }

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        if (radiusAdjustBounds) {
            setCornerRadius(Math.min(r.width(), r.height()) / 2f);
        }
    }

    /**
     * Builds the background from the qmui_* attributes of a round widget's layout tag.
     */
    public static QMUIRoundButtonDrawable fromAttributeSet(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QMUIRoundButton, defStyleAttr, 0);
        ColorStateList bg = a.getColorStateList(R.styleable.QMUIRoundButton_qmui_backgroundColor);
        ColorStateList border = a.getColorStateList(R.styleable.QMUIRoundButton_qmui_borderColor);
        int borderWidth = a.getDimensionPixelSize(R.styleable.QMUIRoundButton_qmui_borderWidth, 0);
        boolean adjust = a.getBoolean(R.styleable.QMUIRoundButton_qmui_isRadiusAdjustBounds, true);
        int radius = a.getDimensionPixelSize(R.styleable.QMUIRoundButton_qmui_radius, 0);
        a.recycle();

        QMUIRoundButtonDrawable drawable = new QMUIRoundButtonDrawable();
        drawable.setBgData(bg != null ? bg : ColorStateList.valueOf(Color.TRANSPARENT));
        drawable.setStrokeData(borderWidth, border != null ? border : ColorStateList.valueOf(Color.TRANSPARENT));
        if (radius > 0) {
            drawable.setCornerRadius(radius);
            adjust = false;
        }
        drawable.setIsRadiusAdjustBounds(adjust);
        return drawable;
    }
}
