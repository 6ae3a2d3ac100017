/*
 * Static helpers that build pre-styled UI pieces from a Context. They produce black, centred
 * TextViews for titles and content, and one-button notice dialogs built through
 * CommonAlertDialog.Builder with the cancel button hidden and the confirm text taken from
 * R.string.me_know. Callers get the built view or dialog back and add or show it themselves.
 */
package com.nx.isuzu.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.nx.isuzu.R;
import com.nx.isuzu.widget.CommonAlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ViewFactory {

    /****
     * makeACenterTitleLabel()
     * TextSize(19)
     *
     ***/
    public static TextView makeACenterTitleLabel(Context mContext, String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        // Padding is in raw pixels (8 at the sides, 10 top and bottom), while setTextSize(19) is
        // in scaled pixels, so the text follows the user's font scale but the padding does not.
        textView.setPadding(8, 10, 8, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
        textView.setTextSize(19);
        return textView;
    }

    /****
     * makeCenterContentLabel()
     * TextSize(18)
     *
     ***/
    public static TextView makeCenterContentLabel(Context mContext, String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        // Vertical padding here is 2 px, against 10 on the title label.
        textView.setPadding(10, 2, 10, 2);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
        textView.setTextSize(18);
        return textView;
    }

    public static Dialog makeCenterContentDialog(Context mContext, String text){
        Dialog dialog =new CommonAlertDialog.Builder(mContext)
                .setMessage(text)
                .setShowCancelButton(false)
                .setConfirmText(mContext.getString(R.string.me_know))
                .build();

        return dialog;
    }

    public static Dialog makeCenterContentDialog(Context mContext, String text, DialogInterface.OnClickListener listener){
        // holder so the confirm callback can reference the built dialog
        CommonAlertDialog[] dialog ={null};
        // dialog[0] is still null while the builder chain runs, but invoke only executes on a
        // confirm click, after the assignment below.
        dialog[0] =new CommonAlertDialog.Builder(mContext)
                .setMessage(text)
                .setShowCancelButton(false)
                .setConfirmText(mContext.getString(R.string.me_know))
                .setOnConfirmClickListener(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // A null listener is allowed, and the click then only returns Unit.
                        if(listener!= null){
                            // Passes the built dialog as the DialogInterface and reports
                            // BUTTON_POSITIVE, as a standard AlertDialog positive-button listener
                            // would receive.
                            listener.onClick(dialog[0], DialogInterface.BUTTON_POSITIVE);
                        }
                        // A Kotlin Function0 must return a value, and Unit.INSTANCE is what Java
                        // returns for a Kotlin function with no result.
                        return Unit.INSTANCE;
                    }
                })
                .build();

        return dialog[0];
    }


    public static void letPositiveButtonCentered(Dialog dialog) {
    }
}
