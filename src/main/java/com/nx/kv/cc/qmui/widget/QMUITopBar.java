/*
 * A RelativeLayout bar filled by calls from code. setTitle creates one centred title on first use
 * and then only changes its text. Left image buttons chain rightwards from the left edge and right
 * text buttons chain leftwards from the right edge. Each add records its button as the last item
 * on that side, and the next button on that side anchors to that view's id. Button sizes come from
 * the widths fixed in the constructor.
 */
package com.nx.kv.cc.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A top bar: a centred title, image or text buttons on the left and on the right.
 */
public class QMUITopBar extends RelativeLayout {

    private static final int TITLE_COLOR = 0xFF333333;
    private static final int BUTTON_TEXT_COLOR = 0xFF00BAFF;

    private TextView titleView;
    private View lastLeftItem;
    private View lastRightItem;
    private final int itemWidth;
    private final int itemPadding;

    public QMUITopBar(Context context) {
        this(context, null);
    }

    public QMUITopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUITopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Converted once from dp, so 48dp and 12dp at density 2 give 96px and 24px.
        itemWidth = Math.round(48 * density);
        itemPadding = Math.round(12 * density);
    }

    public TextView setTitle(String title) {
        // The title is created lazily, so later calls reuse one view instead of stacking new ones.
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(TITLE_COLOR);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The title is centred in the whole bar, not between the buttons, so adding buttons
            // does not move it.
            lp.addRule(CENTER_IN_PARENT);
            addView(titleView, lp);
        }
        titleView.setText(title);
        return titleView;
    }

    /**
     * Adds an image button after the left ones already there.
     */
    public ImageButton addLeftImageButton(int drawableResId, int viewId) {
        ImageButton button = new ImageButton(getContext());
        // The next left button anchors to this id, so each viewId needs to be distinct within the
        // bar.
        button.setId(viewId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableResId));
        button.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
        // Image buttons have the fixed item width and the bar's full height.
        LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        if (lastLeftItem == null) {
            // The first left button sits at the left edge; with A added then B, B is placed right
            // of A.
            lp.addRule(ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RIGHT_OF, lastLeftItem.getId());
        }
        addView(button, lp);
        lastLeftItem = button;
        return button;
    }

    /**
     * Adds a text button before the right ones already there.
     */
    public Button addRightTextButton(String text, int viewId) {
        Button button = new Button(getContext());
        button.setId(viewId);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(BUTTON_TEXT_COLOR);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Both the TextView and View minimums are set, so a short label still gets at least the
        // 48dp item width.
        button.setMinWidth(itemWidth);
        button.setMinimumWidth(itemWidth);
        button.setPadding(itemPadding, 0, itemPadding, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (lastRightItem == null) {
            // The first right button sits at the right edge; each later one goes to the left of
            // the previous one, so the order reads right to left.
            lp.addRule(ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(LEFT_OF, lastRightItem.getId());
        }
        addView(button, lp);
        lastRightItem = button;
        return button;
    }
}
