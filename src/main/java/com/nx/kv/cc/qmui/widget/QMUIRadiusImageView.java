/*
 * Draws the ImageView's content through a clip path when a corner radius or circle mode comes from
 * the layout attributes. Both values are read once in the constructor. onDraw rebuilds the path at
 * each draw from the current size, so a resized view is clipped correctly. With no radius and no
 * circle mode, it draws exactly as ImageView does.
 */
package com.nx.kv.cc.qmui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nx.kv.cc.R;

/**
 * An ImageView clipped to rounded corners (qmui_corner_radius) or to a circle (qmui_is_circle).
 */
public class QMUIRadiusImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private int cornerRadius;
    private boolean circle;

    public QMUIRadiusImageView(Context context) {
        this(context, null);
    }

    public QMUIRadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUIRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QMUIRadiusImageView, defStyleAttr, 0);
        cornerRadius = a.getDimensionPixelSize(R.styleable.QMUIRadiusImageView_qmui_corner_radius, 0);
        circle = a.getBoolean(R.styleable.QMUIRadiusImageView_qmui_is_circle, false);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No clip is needed, so this skips building a path.
        if (!circle && cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        // Circle mode uses half the shorter side: a 200x120 view gives 60, so only square views
        // come out as true circles, and others as pills.
        float radius = circle ? Math.min(getWidth(), getHeight()) / 2f : cornerRadius;
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving first and restoring to that count keeps the clip from affecting anything drawn
        // after the image.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
