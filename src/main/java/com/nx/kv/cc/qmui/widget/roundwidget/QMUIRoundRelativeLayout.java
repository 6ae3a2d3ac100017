/*
 * A RelativeLayout that builds its rounded background from the qmui_* attributes in its
 * constructor, as the round linear layout does.
 */
package com.nx.kv.cc.qmui.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout on a rounded background, set up from the qmui_* attributes.
 */
public class QMUIRoundRelativeLayout extends RelativeLayout {

    public QMUIRoundRelativeLayout(Context context) {
        this(context, null);
    }

    public QMUIRoundRelativeLayout(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so the background comes only from the tag's
        // attributes and the theme.
        this(context, attrs, 0);
    }

    public QMUIRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(QMUIRoundButtonDrawable.fromAttributeSet(context, attrs, defStyleAttr));
    }
}
