/*
 * Runs the stage reached from EmulatorCheckTask when hook checks are enabled. It calls eight
 * checks in a fixed order, each on a class resolved at runtime and each given the value 1. A check
 * passes only when it returns 1; the first mismatch publishes its step index and risk code and
 * stops the rest. When every check passes it publishes (0, 0), and onProgressUpdate then starts
 * FollowUpCheckTask.
 */
package com.quariria.key.security.check.task;

import android.content.Context;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.runtime.core.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.check.CheckListener;
import com.quariria.key.security.check.SecurityMessages;

import java.lang.ref.WeakReference;

final class SecurityCheckTask extends AsyncTask<Void, Integer, Boolean> {

    private CheckListener listener;
    private WeakReference<Context> contextRef;

    SecurityCheckTask(Context context, CheckListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Uses the constructor's context if the weak reference still holds it, otherwise
        // InitBusiness and then ContextCache.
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
        // The checked classes are resolved at runtime from keys that are computed rather than written as constants.
        long elapsedNanos = SystemClock.elapsedRealtimeNanos();
        float length = PointF.length(0.0F, 0.0F);
        // Unlike the earlier stages, every check here is given the fixed value 1 rather than a
        // random one, and 1 is the only result that passes.
        int debuggableResult = invokeCheck((char) (1851 - Long.signum(elapsedNanos)),
                26 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                Long.signum(SystemClock.uptimeMillis()) + 300,
                "O00000o", new Class<?>[]{Context.class, int.class}, context, 1);
        // Result code 1 maps to the message that the app's debug switch is not turned off.
        if (debuggableResult != 1) {
            publishProgress(1, 1);
            return true;
        }
        int debuggerResult;
        // The debugger check runs only when config enables debugging checks, and it is given the
        // int alone, without a context.
        if (SDKConfigManager.isDebuggingCheck()) {
            debuggerResult = invokeCheck((char) (View.resolveSizeAndState(0, 0, 0) + 1850),
                    TextUtils.lastIndexOf("", '0', 0) + 27,
                    302 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()),
                    "O00000o0", new Class<?>[]{int.class}, 1);
        } else {
            // Setting the result to 1 makes a skipped check count as passed, so the chain
            // continues with the signature check.
            debuggerResult = 1;
        }
        if (debuggerResult != 1) {
            // Result code 2 maps to the message that the app is being debugged.
            publishProgress(3, 2);
            return true;
        }
        int signatureResult = invokeCheck((char) (1850 - TextUtils.indexOf("", "", 0)),
                TextUtils.indexOf("", "", 0, 0) + 26,
                301 - View.combineMeasuredStates(0, 0),
                "O00000Oo", new Class<?>[]{Context.class, int.class}, context, 1);
        if (signatureResult != 1) {
            // Result code 3 maps to the debug-certificate signature message.
            publishProgress(4, 3);
            return true;
        }
        int emulatorResult = invokeCheck((char) (ViewConfiguration.getTapTimeout() >> 16),
                (android.os.Process.getThreadPriority(0) + 20 >> 6) + 26,
                326 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)),
                "O00000o0", new Class<?>[]{Context.class, int.class}, context, 1);
        if (emulatorResult != 1) {
            // Result code 4 maps to the emulator message.
            publishProgress(5, 4);
            return true;
        }
        int rootResult = invokeCheck((char) (22636 - Long.signum(SystemClock.uptimeMillis())),
                ExpandableListView.getPackedPositionType(0L) + 19,
                (ViewConfiguration.getFadingEdgeLength() >> 16) + 406,
                "O00000o0", new Class<?>[]{Context.class, int.class}, context, 1);
        if (rootResult != 1) {
            // Result code 5 maps to the message that the device is rooted.
            publishProgress(6, 5);
            return true;
        }
        int firstHookResult = invokeCheck((char) View.resolveSizeAndState(0, 0, 0),
                19 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                ExpandableListView.getPackedPositionChild(0L) + 354,
                "O000000o", new Class<?>[]{Context.class, int.class}, context, 1);
        if (firstHookResult != 1) {
            // Result code 6 maps to the hook message.
            publishProgress(7, 6);
            return true;
        }
        // This check takes a context and two ints, so it is given 1 twice, and its parameter types
        // list int.class twice.
        int secondHookResult = invokeCheck((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 19,
                352 - TextUtils.indexOf("", '0', 0),
                "O00000o", new Class<?>[]{Context.class, int.class, int.class}, context, 1, 1);
        if (secondHookResult != 1) {
            // Result code 7 also maps to the hook message.
            publishProgress(8, 7);
            return true;
        }
        float minVolume = AudioTrack.getMinVolume();
        int virtualEnvResult = invokeCheck((char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                (ViewConfiguration.getEdgeSlop() >> 16) + 24,
                Long.signum(ViewConfiguration.getZoomControlsTimeout()) + 674,
                "O000000o", new Class<?>[]{Context.class, int.class}, context, 1);
        if (virtualEnvResult != 1) {
            // Result code 8 maps to the virtual-environment message, the last specific code in
            // SecurityMessages.
            publishProgress(9, 8);
            return true;
        }
        // Reached only after all eight checks have returned 1.
        publishProgress(0, 0);
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int index = values[0];
        int result = values[1];

        LogUtils.d("HookedCheck", "check index = " + index + ",result = " + result);
        if (result == 0) {
            // On a pass the chain continues with FollowUpCheckTask, which gets the same listener
            // and a context that may already be null.
            new FollowUpCheckTask(contextRef.get(), listener).execute();
            return;
        }
        if (listener != null) {
            SecurityMessages.getRiskMessage(result);
            listener.onCheckFailed(result);
        } else {
            // Without a listener the failure becomes an exception thrown on the UI thread,
            // carrying the message for the code.
            throw new RuntimeException(SecurityMessages.getRiskMessage(result));
        }
    }

    // Calls a static check method of a runtime-resolved class; an exception thrown inside the call is rethrown unwrapped.
    private static int invokeCheck(char key, int start, int length, String methodName,
                                   Class<?>[] parameterTypes, Object... args) {
        try {
            // Invokes the resolved class's public static method by name and exact parameter types,
            // then unboxes the Integer result; a null return throws inside the try.
            return (Integer) ((Class<?>) ClassResolver.resolveClass(key, start, length))
                    .getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (Throwable e) {
            // Rethrows the underlying cause when there is one, so the exception escapes
            // doInBackground and no later check or stage runs.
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
        // Because T is erased, the cast does nothing at runtime and the throwable is rethrown as
        // is.
        throw (T) thrown;
    }
}
