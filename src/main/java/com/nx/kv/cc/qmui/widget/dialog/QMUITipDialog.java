/*
 * Shows a centred tip dialog with an optional spinner and a line of text. The Builder holds the
 * icon type and tip word, and create() builds the whole view tree in code: a rounded dark vertical
 * box, a spinner only for ICON_TYPE_LOADING, and a white centred TextView. create() also stores
 * that TextView in the dialog, so a later setTitle can rewrite the message. The constructor only
 * sets up the window; the content comes from create().
 */
package com.nx.kv.cc.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box in the middle of the screen with an icon (a spinner while loading) and a tip word.
 */
public class QMUITipDialog extends Dialog {

    /**
     * Icon types read by Builder.create; only ICON_TYPE_LOADING adds a view, and only
     * ICON_TYPE_NOTHING leaves out the gap above the text.
     */
    public static final int ICON_TYPE_NOTHING = 0;
    public static final int ICON_TYPE_LOADING = 1;

    /**
     * Set only by Builder.create, so it stays null for a dialog made with the constructor alone.
     */
    private TextView tipView;

    public QMUITipDialog(Context context) {
        super(context);
        // Must come before setContentView, which create() calls after this constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A clear window lets only the rounded box show, not the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * A new title replaces the tip word, so a shown dialog can be reused for another message.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Without a Builder there is no tip view, and the title is ignored.
        if (tipView != null) {
            tipView.setText(title);
        }
    }

    public static class Builder {
        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Sizes are dp scaled by density, e.g. density 2 gives 40 px padding and a 240 px
            // minimum width.
            int padding = Math.round(20 * density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(padding, padding, padding, padding);
            box.setMinimumWidth(Math.round(120 * density));
            GradientDrawable background = new GradientDrawable();
            // ARGB with alpha 0xE6 (230 of 255), so the box is nearly opaque black.
            background.setColor(0xE6000000);
            background.setCornerRadius(12 * density);
            box.setBackground(background);
            if (iconType == ICON_TYPE_LOADING) {
                ProgressBar spinner = new ProgressBar(context);
                int size = Math.round(32 * density);
                box.addView(spinner, new LinearLayout.LayoutParams(size, size));
            }
            TextView tip = new TextView(context);
            tip.setTextColor(Color.WHITE);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tip.setGravity(Gravity.CENTER);
            tip.setText(tipWord);
            LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (iconType != ICON_TYPE_NOTHING) {
                // At density 3 this gap is 36 px.
                tipParams.topMargin = Math.round(12 * density);
            }
            box.addView(tip, tipParams);
            // Lets setTitle change this text after the dialog is shown.
            dialog.tipView = tip;
            dialog.setContentView(box);
            return dialog;
        }
    }
}
