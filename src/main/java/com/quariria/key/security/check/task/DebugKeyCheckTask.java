/*
 * Runs the second stage of the environment check chain. On a background thread it calls a check
 * method named O00000Oo on a class resolved at runtime, passing a context and a random value, and
 * the stage passes only if that value comes back. The outcome reaches the UI thread through
 * publishProgress as an index and a result code. Result 0 starts EmulatorCheckTask; any other code
 * goes to the listener or, without one, is thrown with its message.
 */
package com.quariria.key.security.check.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.guard.runtime.core.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.check.CheckListener;
import com.quariria.key.security.check.SecurityMessages;

import java.lang.ref.WeakReference;

final class DebugKeyCheckTask extends AsyncTask<Void, Integer, Boolean> {

    private CheckListener listener;
    private WeakReference<Context> contextRef;

    DebugKeyCheckTask(Context context, CheckListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //签名检测Task
    @Override
    protected Boolean doInBackground(Void... params) {
        // Prefers the context given at construction; if the weak reference was cleared it falls
        // back to InitBusiness and then ContextCache, and whatever ContextCache returns is used as
        // is.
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
        // A fresh value from 0 to 998 on each run; because the check must hand back this exact
        // value, a constant return value matches only by chance.
        int checkValue = (int) (Math.random() * 999);
        int mResultSignChecked = invokeCheck((char) (KeyEvent.normalizeMetaState(0) + 1850),
                26 - View.combineMeasuredStates(0, 0),
                Long.signum(SystemClock.elapsedRealtime()) + 300,
                "O00000Oo", new Class<?>[]{Context.class, int.class}, context, checkValue);
        if (mResultSignChecked != checkValue) {
            // Result code 3 selects the debug-certificate signature message; index 4 is only
            // logged.
            publishProgress(4, 3);
            return true;
        }
        publishProgress(0, 0);
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is a step index used only in the log; values[1] is the risk code, where 0
        // means passed.
        int index = values[0];
        int result = values[1];
        LogUtils.d("DebugKeyCheck", "check index = " + index + ",result = " + result);
        if (result == 0) {
            // contextRef.get() may be null here, in which case the next task falls back through
            // its own context lookup.
            new EmulatorCheckTask(contextRef.get(), listener).execute();
            return;
        }
        if (listener != null) {
            SecurityMessages.getRiskMessage(result);
            listener.onCheckFailed(result);
        } else {
            // Without a listener the failure is raised on the UI thread, where onProgressUpdate
            // runs.
            throw new RuntimeException(SecurityMessages.getRiskMessage(result));
        }
    }

    // Calls a static check method of a runtime-resolved class; an exception thrown inside the call is rethrown unwrapped.
    private static int invokeCheck(char key, int start, int length, String methodName,
                                   Class<?>[] parameterTypes, Object... args) {
        try {
            // The resolver's result is cast to Class, and the public method is found by name and
            // exact parameter types, then invoked statically with a null receiver; the boxed
            // Integer is unboxed, so a null return fails here.
            return (Integer) ((Class<?>) ClassResolver.resolveClass(key, start, length))
                    .getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (Throwable e) {
            // Any caught throwable that has a cause is replaced by that cause, which unwraps
            // InvocationTargetException; the exception leaves doInBackground, so no progress is
            // published and the chain stops.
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
        // The cast to T is erased and unchecked, so the original throwable propagates unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
