/*
 * A FrameLayout holding one centred grey TextView built in code. Its text comes from the
 * qmui_title_text attribute or setTitleText. show and hide change the visibility of the whole
 * view, while setTitleText only changes the title's visibility.
 */
package com.nx.kv.cc.qmui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nx.kv.cc.R;

/**
 * The empty or no-network state of a page: a centred line of text, shown or hidden as a whole.
 */
public class QMUIEmptyView extends FrameLayout {

    private final TextView titleView;

    public QMUIEmptyView(Context context) {
        this(context, null);
    }

    public QMUIEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUIEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF999999);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The styled attributes are read after the title view exists, because setTitleText writes
        // to it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QMUIEmptyView, defStyleAttr, 0);
        // With the attribute absent getString gives null, so the title starts hidden.
        setTitleText(a.getString(R.styleable.QMUIEmptyView_qmui_title_text));
        a.recycle();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        // Null or empty text hides only the title, as GONE so it takes no space; the frame keeps
        // its own visibility.
        titleView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
