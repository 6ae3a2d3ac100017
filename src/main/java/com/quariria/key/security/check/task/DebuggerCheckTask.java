/*
 * Starts the environment check chain; it is the only public task here, so callers begin with it.
 * In the background it runs a context check and, when SDKConfigManager enables debugging checks, a
 * second check that takes only an int. Each check is given a random value and passes only if that
 * value is returned. The first failure is published with its risk code and ends the work. A clean
 * pass publishes 0, and onProgressUpdate then starts DebugKeyCheckTask, so each stage begins only
 * after the one before it has passed.
 */
package com.quariria.key.security.check.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.guard.runtime.core.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.check.CheckListener;
import com.quariria.key.security.check.SecurityMessages;

import java.lang.ref.WeakReference;

/**
 * 初始检测task
 */
public final class DebuggerCheckTask extends AsyncTask<Void, Integer, Boolean> {

    private CheckListener listener;
    private WeakReference<Context> contextRef;

    public DebuggerCheckTask(Context context, CheckListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //调试检测Task
    @Override
    protected Boolean doInBackground(Void... params) {
        // Uses the constructor's context while the weak reference holds it, otherwise InitBusiness
        // and then ContextCache.
        Context context;
        if (contextRef.get() == null) {
            context = InitBusiness.getContext();
            if (context == null) {
                ContextCache.getInstance();
                context = ContextCache.getContext();
            }
        } else {
            context = contextRef.get();
        }
        // Random value from 0 to 998 that each check must echo back to pass.
        int checkValue = (int) (Math.random() * 999);
        int mResultChecked = invokeCheck((char) (1849 - TextUtils.lastIndexOf("", '0', 0)),
                26 - Drawable.resolveOpacity(0, 0),
                KeyEvent.keyCodeFromString("") + 301,
                "O00000o", new Class<?>[]{Context.class, int.class}, context, checkValue);
        if (mResultChecked != checkValue) {
            // Result code 1 maps to the message that the app's debug switch is not turned off.
            publishProgress(1, 1);
            return true;
        }

        // When debugging checks are disabled in config, the second check is skipped entirely and
        // the task goes straight to a pass.
        if (SDKConfigManager.isDebuggingCheck()) {
            // This check is given only the int value and no context, so its parameter types list
            // just int.class.
            mResultChecked = invokeCheck((char) (1850 - TextUtils.getCapsMode("", 0, 0)),
                    View.resolveSize(0, 0) + 26,
                    301 - View.resolveSizeAndState(0, 0, 0),
                    "O00000o0", new Class<?>[]{int.class}, checkValue);
            if (mResultChecked != checkValue) {
                // Result code 2 maps to the message that the app is being debugged.
                publishProgress(3, 2);
                return true;
            }
        }

        // Published as (0, 0) so onProgressUpdate treats it as a pass; the Boolean result of
        // doInBackground is always true and carries no outcome.
        publishProgress(0, 0);
        return true;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int index = values[0];
        int result = values[1];
        LogUtils.d("DebuggerCheck", "check index = " + index + ",result = " + result);
        if (result == 0) {
            // A pass hands off to the next stage with the same listener; a cleared context
            // reference is passed on as null and resolved again there.
            new DebugKeyCheckTask(contextRef.get(), listener).execute();
            return;
        }
        if (listener != null) {
            SecurityMessages.getRiskMessage(result);
            listener.onCheckFailed(result);
        } else {
            // With no listener, a failure surfaces as an unchecked exception thrown from the UI
            // thread.
            throw new RuntimeException(SecurityMessages.getRiskMessage(result));
        }
    }

    // Calls a static check method of a runtime-resolved class; an exception thrown inside the call is rethrown unwrapped.
    private static int invokeCheck(char key, int start, int length, String methodName,
                                   Class<?>[] parameterTypes, Object... args) {
        try {
            // Looks up a public static method by name and parameter types, invokes it with a null
            // receiver and unboxes the Integer it returns.
            return (Integer) ((Class<?>) ClassResolver.resolveClass(key, start, length))
                    .getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (Throwable e) {
            // Rethrows the cause when there is one, so the check's own exception escapes
            // doInBackground instead of the reflective wrapper, and no progress is published.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast at runtime, so checked throwables pass through undeclared.
        throw (T) thrown;
    }
}
