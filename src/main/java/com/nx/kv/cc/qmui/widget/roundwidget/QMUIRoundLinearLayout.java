/*
 * A LinearLayout that sets its background from the qmui_* layout attributes, through
 * QMUIRoundButtonDrawable.fromAttributeSet, when it is built.
 */
package com.nx.kv.cc.qmui.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout on a rounded background, set up from the qmui_* attributes.
 */
public class QMUIRoundLinearLayout extends LinearLayout {

    public QMUIRoundLinearLayout(Context context) {
        this(context, null);
    }

    public QMUIRoundLinearLayout(Context context, AttributeSet attrs) {
        // With a default style attribute of 0, only the layout tag's attributes and the theme are
        // read.
        this(context, attrs, 0);
    }

    public QMUIRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(QMUIRoundButtonDrawable.fromAttributeSet(context, attrs, defStyleAttr));
    }
}
