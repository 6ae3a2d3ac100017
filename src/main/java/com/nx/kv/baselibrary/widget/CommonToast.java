/*
 * Shows a short toast through the given context's application context and returns the shown Toast
 * to the caller.
 */
package com.nx.kv.baselibrary.widget;

import android.content.Context;
import android.widget.Toast;

/** A short toast with the given text. */
public final class CommonToast {
    private CommonToast() {
    }

    public static Toast show(Context context, String text) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
