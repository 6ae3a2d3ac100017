/*
 * LinearLayout subclass that adds no behaviour: each of its three constructors passes its
 * arguments straight to the matching LinearLayout constructor, for use from code and from XML.
 */
package com.nx.kv.cc.qmui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout of the layout helpers (a plain LinearLayout here).
 */
public class QMUILinearLayout extends LinearLayout {

    public QMUILinearLayout(Context context) {
        super(context);
    }

    public QMUILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
