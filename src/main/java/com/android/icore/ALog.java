/*
 * Sends log messages at five levels to Android's console log when CONSOLE is set, and always to
 * one shared MinLoggerSystem, using a fixed default tag when none is given. It also holds a
 * process-wide application Context and a storage capacity in MiB that is kept within a range.
 */
package com.android.icore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.android.icore.log.MinLoggerSystem;

public final class ALog {
    /**
     * When false, only the console write is skipped; every call still reaches the logger.
     */
    public static boolean CONSOLE = true;
    // Levels passed to the logger: 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
    private final static MinLoggerSystem logger = new MinLoggerSystem();
    /**
     * Read through getStorageCapacity and changed only through the range-checked setter.
     */
    private static int storageCapacityByMib = 100;

    private static final int MAX_CAPACITY = 1024;

    private static final String TAG = "ChildNode";

    @SuppressLint("StaticFieldLeak")
    private static Context mContext = null;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Stores the application context instead of the given one, so the static field does not hold
     * on to a shorter-lived context; a null argument throws NullPointerException.
     */
    public static void setEnvContext(Context context){
        mContext = context.getApplicationContext();
    }
    /**
     * The one-argument methods use the default tag, and like the tagged ones they write to the
     * console first and then to the logger.
     */
    public static void d(String msg) {
        if(CONSOLE) {
            Log.d(TAG, msg);
        }
        logger.log(1, TAG, msg);
    }

    public static void w(String msg) {
        if(CONSOLE) {
            Log.w(TAG, msg);
        }
        logger.log(3, TAG, msg);
    }

    public static void i(String msg) {
        if(CONSOLE) {
            Log.i(TAG, msg);
        }
        logger.log(2, TAG, msg);
    }

    public static void e(String msg) {
        if(CONSOLE) {
            Log.e(TAG, msg);
        }
        logger.log(4, TAG, msg);
    }

    public static void v(String msg) {
        if(CONSOLE) {
            Log.v(TAG, msg);
        }
        logger.log(0, TAG, msg);
    }

    public static void d(String tag, String msg) {
        if(CONSOLE) {
            Log.d(tag, msg);
        }
        logger.log(1, tag, msg);
    }

    public static void w(String tag, String msg) {
        if(CONSOLE) {
            Log.w(tag, msg);
        }
        logger.log(3, tag, msg);
    }

    public static void i(String tag, String msg) {
        if(CONSOLE) {
            Log.i(tag, msg);
        }
        logger.log(2, tag, msg);
    }

    public static void e(String tag, String msg) {
        if(CONSOLE) {
            Log.e(tag, msg);
        }
        logger.log(4, tag, msg);
    }

    public static void v(String tag, String msg) {
        if(CONSOLE) {
            Log.v(tag, msg);
        }
        logger.log(0, tag, msg);
    }


    public static int getStorageCapacity() {
        return storageCapacityByMib;
    }

    /**
     * Values outside 10 to MAX_CAPACITY are dropped without error: 5 or 2000 keep the previous
     * value (100 at first), while 10 and 1024 are accepted.
     */
    public static void setStorageCapacityByMib(int capacity) {
        if (capacity < 10 || capacity > MAX_CAPACITY) {
            return;
        }
        storageCapacityByMib = capacity;
    }


}
