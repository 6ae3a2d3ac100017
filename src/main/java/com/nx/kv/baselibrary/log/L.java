/*
 * Sends messages to logcat under one tag, appends them to a daily log file, and shows toasts.
 * write is synchronized on the class, so concurrent callers append whole lines to the day's file
 * one at a time, while i and e only reach logcat. The toast methods all go through show, which
 * drops the toast when the application context is missing or the message is null or empty.
 */
package com.nx.kv.baselibrary.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.nx.kv.baselibrary.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging and toasts. {@link #write} keeps a persistent log: CSV lines in files under
 * {@code <filesDir>/logger}, one file a day, which the log upload job zips and sends.
 */
public final class L {
    private static final String TAG = "isuzu";
    /**
     * Bound to the main looper, so a posted Runnable runs on the UI thread whichever thread posts
     * it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private L() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static synchronized void write(String msg) {
        Log.i(TAG, String.valueOf(msg));
        Context context = BaseApplication.getContext();
        // Without a context no file is written, but the logcat line above has already been sent.
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "logger");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        // The yyyyMMdd day string in the device's default time zone names the file, so the first
        // write after midnight starts a new file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        // The true argument opens the file in append mode, so earlier lines of the same day are
        // kept.
        try (FileWriter writer = new FileWriter(new File(dir, "log_" + day + ".csv"), true)) {
            // Newlines become spaces so each message stays on a single CSV row after the time and
            // tag columns.
            writer.write(time + "," + TAG + "," + String.valueOf(msg).replace('\n', ' ') + "\n");
        } catch (Exception e) {
            Log.e(TAG, "log write failed", e);
        }
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /** A long toast from any thread: posted to the main looper. */
    public static void showLongOnThread(final String msg) {
        MAIN.post(() -> show(msg, Toast.LENGTH_LONG));
    }

    private static void show(String msg, int duration) {
        Context context = BaseApplication.getContext();
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }
}
