/*
 * Runs the third stage of the check chain. In the background it calls a method named O00000o0,
 * with a context and a random value, on a class resolved at runtime, and it passes only if the
 * value is echoed. The outcome goes to the UI thread as an index and a result code through
 * publishProgress. After a pass, the config decides what comes next: SecurityCheckTask when hook
 * checks are enabled, FollowUpCheckTask otherwise. A failure goes to the listener or is thrown.
 */
package com.quariria.key.security.check.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.guard.runtime.core.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.check.CheckListener;
import com.quariria.key.security.check.SecurityMessages;

import java.lang.ref.WeakReference;

final class EmulatorCheckTask extends AsyncTask<Void, Integer, Boolean> {

    private CheckListener listener;
    private WeakReference<Context> contextRef;

    EmulatorCheckTask(Context context, CheckListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //虚拟机Task
    @Override
    protected Boolean doInBackground(Void... params) {
        // Context comes from the weak reference, or failing that from InitBusiness and then
        // ContextCache.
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
        // A new value from 0 to 998 per run, compared with what the check returns.
        int checkValue = (int) (Math.random() * 999);
        int mResultEmulatorCheckTask = invokeCheck((char) ExpandableListView.getPackedPositionGroup(0L),
                27 - Long.signum(SystemClock.elapsedRealtime()),
                326 - TextUtils.indexOf("", '0', 0),
                "O00000o0", new Class<?>[]{Context.class, int.class}, context, checkValue);
        if (mResultEmulatorCheckTask != checkValue) {
            // Result code 4 selects the message that the app is running in an emulator; index 5 is
            // only logged.
            publishProgress(5, 4);
            return true;
        }
        publishProgress(0, 0);
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int index = values[0];
        int result = values[1];
        LogUtils.d("EmulatorCheck", "check index = " + index + ",result = " + result);
        if (result == 0) {

            // SDKConfigManager.isHookCheck decides the next stage, so with hook checks off
            // SecurityCheckTask never runs and the chain continues directly with
            // FollowUpCheckTask.
            if (SDKConfigManager.isHookCheck()) {
                new SecurityCheckTask(contextRef.get(), listener).execute();
            } else {
                new FollowUpCheckTask(contextRef.get(), listener).execute();
            }
            return;
        }
        // The message lookup's return value is discarded; only the code reaches the listener.
        if (listener != null) {
            SecurityMessages.getRiskMessage(result);
            listener.onCheckFailed(result);
        } else {
            // Without a listener the failure is thrown as a RuntimeException on the UI thread.
            throw new RuntimeException(SecurityMessages.getRiskMessage(result));
        }
    }

    // Calls a static check method of a runtime-resolved class; an exception thrown inside the call is rethrown unwrapped.
    private static int invokeCheck(char key, int start, int length, String methodName,
                                   Class<?>[] parameterTypes, Object... args) {
        try {
            // Resolves the class, finds the public method with the given parameter types and
            // invokes it statically, unboxing the Integer result.
            return (Integer) ((Class<?>) ClassResolver.resolveClass(key, start, length))
                    .getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (Throwable e) {
            // A throwable with a cause is replaced by that cause before rethrowing, so it escapes
            // doInBackground and neither the listener nor the next stage is reached.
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
        // The unchecked cast is erased, so any throwable propagates without being declared.
        throw (T) thrown;
    }
}
