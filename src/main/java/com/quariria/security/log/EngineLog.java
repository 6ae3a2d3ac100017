/*
 * Writes tagged log messages to Logcat and, on a background thread, appends them to files in the
 * app's private files directory. The public error, debug and info methods first check the enabled
 * flag, the configured level and the message. They then prefix the message with the caller's file,
 * method and line, emit it through android.util.Log and hand it to writeLogAsync. Each file write
 * runs on its own new thread through writeLogInternal, which is synchronized so only one thread
 * touches the log files at a time. That method adds an application header and timestamp, deletes
 * files older than the age limit, and appends to the newest remaining file or starts a new one.
 * Helpers for string decoding, date formatting and process detection share the static tables and
 * counters filled in the static initializer.
 */
package com.quariria.security.log;

import android.app.ActivityManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorrivel.SyncCounter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EngineLog {
    /**
     * Set to 220 by initEncodedBytes during static initialization.
     */
    public static int code;
    private static String tag;
    /**
     * Master switch checked first by every public log method; the static initializer sets it to
     * true.
     */
    private static boolean enabled;
    /**
     * Threshold compared against each message's level: errors need at least 1, debug at least 3
     * and info at least 4, so the initializer's value of 5 lets all three through.
     */
    private static int logLevel;
    /**
     * Logcat tag base; a non-empty subTag is appended after a colon, e.g. subTag "Ble" gives
     * "idk_security_engineLog:Ble", while null or empty uses the bare prefix.
     */
    private static String logPrefix;
    /**
     * 1296000000 ms is 15 days (15 × 86,400,000); files whose name time is older than this are
     * deleted, and the value is also written into each new file name.
     */
    private static long maxLogAgeMillis;
    /**
     * 524288000 bytes is 500 MiB (500 × 1,048,576); larger files are skipped when choosing where
     * to append, but they are not deleted either.
     */
    private static long maxLogSizeBytes;
    /**
     * stateCounter and opCounter are repeatedly set from each other plus a constant modulo 128, so
     * both stay within 0 to 127; decodeLookupString picks its formula by opCounter's parity.
     */
    private static int stateCounter = 1;
    private static int opCounter;
    /**
     * Character table that decodeString slices using the offset and length in its key; filled by
     * initEncodedChars.
     */
    private static char[] encodedChars;
    /**
     * Byte table read by decodeLookupString, whose seeds are taken directly from entries 5 and 38;
     * filled by initEncodedBytes.
     */
    private static byte[] encodedBytes;

    /**
     * Callback for Bluetooth LE scan outcomes: failures arrive with an error code, results with
     * the platform ScanResult plus text, and both default methods do nothing, so an implementer
     * only has to supply the two scan methods.
     */
    @Deprecated
    public interface ScanCallback extends com.quariria.key.compat.stone.scan.ScanListener {
        void onScanFailed(int errorCode);

        void onScanResult(ScanResult scanResult, String text);

        /** Init's and calibration's outcome (InitBusiness$8/$9, MultiCalibrator); a scan ignores it. */
        default void onSuccess() {
        }

        /**
         * No-op by default, so a scan listener that ignores errors need not override it.
         */
        default void onError(com.quariria.key.exception.QuaririaException exception) {
        }
    }

    /**
     * Body of each background log thread; it delegates to the synchronized writer, so concurrent
     * calls wait for one another.
     */
    static void writeLogOnThread(String message, int level, long maxAgeMillis) {
        stateCounter = (opCounter + 81) % 128;
        writeLogInternal(message, level, maxAgeMillis);
        stateCounter = (opCounter + 37) % 128;
    }

    /**
     * Error-level entry with no sub-tag, so the Logcat tag is logPrefix alone.
     */
    public static void logError(String msg) {
        opCounter = (stateCounter + 111) % 128;
        if (opCounter % 2 != 0) {
            logErrorWithTag(null, msg);
            Object obj = null;
            obj.hashCode();
            return;
        }
        logErrorWithTag(null, msg);
    }

    /**
     * Returns silently when logging is disabled, logLevel is 0 or below, or msg is null or empty;
     * otherwise it logs with Log.e and queues a file write at level 1.
     */
    public static void logErrorWithTag(String subTag, String msg) {
        stateCounter = (opCounter + 55) % 128;
        if (stateCounter % 2 != 0) {
            if (!enabled) {
                return;
            }
        } else {
            boolean isEnabled = enabled;
            int length = ((Object[]) null).length;
            if (!isEnabled) {
                return;
            }
        }
        if (logLevel <= 0) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String logTag;
        if (TextUtils.isEmpty(subTag)) {
            logTag = logPrefix;
        } else {
            logTag = logPrefix + ":" + subTag;
            opCounter = (stateCounter + 103) % 128;
        }
        // buildCallerLocation must be called directly from a public log method so that its stack
        // frame 2 is that method's caller.
        String message = buildCallerLocation().append(msg).toString();
        Log.e(logTag, message);
        // The age limit passed along becomes both part of a new file's name and the threshold for
        // deleting old files.
        writeLogAsync(message, 1, maxLogAgeMillis);
    }

    /**
     * Debug-level entry, written at level 3; it is dropped when logLevel is below 3.
     */
    public static void logDebug(String subTag, String msg) {
        if (!enabled) {
            return;
        }
        if (logLevel < 3) {
            stateCounter = (opCounter + 105) % 128;
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String logTag = TextUtils.isEmpty(subTag) ? logPrefix : logPrefix + ":" + subTag;
        String message = buildCallerLocation().append(msg).toString();
        Log.d(logTag, message);
        writeLogAsync(message, 3, maxLogAgeMillis);
        stateCounter = (opCounter + 85) % 128;
        if (stateCounter % 2 != 0) {
            return;
        }
        Object obj = null;
        obj.hashCode();
    }

    /**
     * Info-level entry, written at level 4; it is dropped when logLevel is below 4.
     */
    public static void logInfo(String subTag, String msg) {
        opCounter = (stateCounter + 89) % 128;
        if (!enabled) {
            return;
        }
        if (logLevel < 4) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String logTag;
        if (!TextUtils.isEmpty(subTag)) {
            logTag = logPrefix + ":" + subTag;
        } else {
            opCounter = (stateCounter + 109) % 128;
            logTag = logPrefix;
            if (opCounter % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
        String message = buildCallerLocation().append(msg).toString();
        Log.i(logTag, message);
        writeLogAsync(message, 4, maxLogAgeMillis);
        opCounter = (stateCounter + 31) % 128;
    }

    // Describes the code location of whoever called the public log method
    private static StringBuilder buildCallerLocation() {
        StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
        StringBuilder sb = new StringBuilder("[");
        sb.append(stackTraceElement.getFileName());
        sb.append(" ");
        sb.append(stackTraceElement.getMethodName());
        sb.append("() :: line ");
        sb.append(stackTraceElement.getLineNumber());
        sb.append("] ");
        opCounter = (stateCounter + 59) % 128;
        if (opCounter % 2 == 0) {
            return sb;
        }
        Object obj = null;
        obj.hashCode();
        return sb;
    }

    /**
     * Starts a separate thread per message instead of queueing; the writer is synchronized but
     * threads acquire its lock in no guaranteed order, so lines from a burst of messages may reach
     * the file in a different order than they were logged.
     */
    private static void writeLogAsync(final String message, final int level, final long maxAgeMillis) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                EngineLog.writeLogOnThread(message, level, maxAgeMillis);
            }
        }).start();
        opCounter = (stateCounter + 85) % 128;
        if (opCounter % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Holds the class lock for the whole read, delete and append cycle, so two threads never
     * choose or delete files at the same moment; any failure leaves unchecked through sneakyThrow.
     */
    private static synchronized void writeLogInternal(String message, int level, long maxAgeMillis) {
        try {
            StringBuilder sb = new StringBuilder();
            AppContext appContext = AppContext.Holder.INSTANCE;
            Context context = AppContext.context();
            // Without a context there is no files directory, so the message is only noted in
            // Logcat under tag and dropped.
            if (context == null) {
                Log.v(tag, "null == mContext");
                return;
            }
            // Highest level that is written to the log file
            int maxLevel;
            // The first test always holds, so maxLevel is 4 and levels 1, 3 and 4 all reach the
            // file; a level above 4 would return at the check below.
            if ("".equals("")) {
                maxLevel = 4;
            } else if (!"".equals("")) {
                if ("".equals("")) {
                    stateCounter = (opCounter + 35) % 128;
                    maxLevel = 2;
                } else if (!"".equals("")) {
                    maxLevel = 5;
                } else {
                    stateCounter = (opCounter + 67) % 128;
                    maxLevel = stateCounter % 2 == 0 ? 0 : 1;
                }
            } else {
                maxLevel = 3;
            }
            if (level > maxLevel) {
                return;
            }
            // The header built below reads "[applicationID = A,versionName = B,versionCode = C]"
            // followed by the time and the message; one try covers all of it, so a
            // NameNotFoundException skips header and message alike.
            try {
                PackageManager packageManager = context.getPackageManager();
                stateCounter = (opCounter + 37) % 128;
                Object contextValue;
                // The class and method names come from decodeLookupString, and the no-argument
                // method is invoked on the context.
                try {
                    byte classSeed = encodedBytes[38];
                    byte classOffset = encodedBytes[38];
                    Object[] className = new Object[1];
                    decodeLookupString(classSeed, (byte) (classSeed + 1), classOffset, className);
                    Class<?> targetClass = Class.forName((String) className[0]);
                    byte methodSeed = (byte) (encodedBytes[5] - 1);
                    byte methodLength = encodedBytes[38];
                    Object[] methodName = new Object[1];
                    decodeLookupString(methodSeed, methodLength, (byte) (methodLength + 1), methodName);
                    contextValue = targetClass.getMethod((String) methodName[0], (Class<?>[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                Object managerValue;
                try {
                    // The reflected method takes a String and an int and is invoked on the
                    // PackageManager with the earlier result and 16384; its return value supplies
                    // the two fields read below.
                    Object[] args = new Object[2];
                    args[1] = 16384;
                    args[0] = contextValue;
                    int[] classKey = {};
                    Object[] className = new Object[1];
                    decodeString(classKey, "", true, className);
                    Class<?> managerClass = Class.forName(((String) className[0]).intern());
                    int[] methodKey = {};
                    Object[] methodName = new Object[1];
                    decodeString(methodKey, "", false, methodName);
                    managerValue = managerClass.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                            .invoke(packageManager, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                sb.append("[applicationID = ");
                String applicationId;
                // Repeats the same reflective call as for contextValue, this time using the result
                // as the applicationID text.
                try {
                    byte classSeed = encodedBytes[38];
                    byte classOffset = encodedBytes[38];
                    Object[] className = new Object[1];
                    decodeLookupString(classSeed, (byte) (classSeed + 1), classOffset, className);
                    Class<?> targetClass = Class.forName((String) className[0]);
                    byte methodSeed = (byte) (encodedBytes[5] - 1);
                    byte methodLength = encodedBytes[38];
                    Object[] methodName = new Object[1];
                    decodeLookupString(methodSeed, methodLength, (byte) (methodLength + 1), methodName);
                    applicationId = (String) targetClass.getMethod((String) methodName[0], (Class<?>[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                sb.append(applicationId);
                sb.append(",versionName = ");
                // Each field is looked up by name on a decoded class and read from managerValue,
                // the first as a String and the second as an int.
                int[] nameClassKey = {};
                Object[] nameClassName = new Object[1];
                decodeString(nameClassKey, "", true, nameClassName);
                Class<?> nameClass = Class.forName(((String) nameClassName[0]).intern());
                int[] nameFieldKey = {};
                Object[] nameFieldName = new Object[1];
                decodeString(nameFieldKey, "", true, nameFieldName);
                sb.append((String) nameClass.getField(((String) nameFieldName[0]).intern()).get(managerValue));
                sb.append(",versionCode = ");
                int[] codeClassKey = {};
                Object[] codeClassName = new Object[1];
                decodeString(codeClassKey, "", true, codeClassName);
                Class<?> codeClass = Class.forName(((String) codeClassName[0]).intern());
                int[] codeFieldKey = {};
                Object[] codeFieldName = new Object[1];
                decodeString(codeFieldKey, "", true, codeFieldName);
                sb.append(codeClass.getField(((String) codeFieldName[0]).intern()).getInt(managerValue));
                sb.append("]");
                // No separator is added between the time and the message; the message itself
                // begins with the "[" of the caller location.
                sb.append(formatTime(System.currentTimeMillis(), "yyyy年MM月dd日 HH:mm:ss"));
                sb.append(message);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AppContext processContext = AppContext.Holder.INSTANCE;
            String logDirName;
            // Main-process and other-process writes go to separate directories, so the two never
            // append to the same file.
            if (!isMainProcess(AppContext.context())) {
                logDirName = "/idk_security_engine_push_log/";
            } else {
                logDirName = "/idk_security_engine_log/";
                stateCounter = (opCounter + 11) % 128;
            }
            String logDirPath = context.getFilesDir() + logDirName;
            File logDir = new File(logDirPath);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            // listFiles returns null when the directory cannot be read, which sends the write
            // straight to a new file.
            File[] files = logDir.listFiles();
            String dateText = formatDate(new Date(), "");
            // The file name has the form log_<date>_<age>.log, and the age segment lets the name
            // be parsed back below.
            String newLogPath = context.getFilesDir().getPath() + logDirName + "/log_" + dateText + "_" + maxAgeMillis + ".log";
            if (files != null && files.length > 0) {
                List<String> fileNames = new ArrayList<>();
                List<File> fileList = Arrays.asList(files);
                // Sorts in place, newest modification first, so the first surviving index below
                // refers to the most recently modified file.
                sortFilesByModified(fileList);
                for (File logFile : fileList) {
                    // Oversized files are left out of every later step: they are never appended to
                    // and never deleted here.
                    if (logFile.length() <= maxLogSizeBytes) {
                        fileNames.add(logFile.getName());
                    }
                }
                List<Long> fileTimes = new ArrayList<>();
                List<Long> fileMaxAges = new ArrayList<>();
                Iterator<String> iterator = fileNames.iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    if (!TextUtils.isEmpty(name) && name.contains("_")) {
                        // The second segment is parsed as the time and the third, minus ".log", as
                        // the age, so a name like log_X_1296000000.log yields the age 1296000000.
                        String[] split = name.split("_");
                        if (split != null && split.length > 0) {
                            // parseTime returns -1 when the text does not parse, which makes the
                            // file look older than any limit, so it is deleted below.
                            fileTimes.add(Long.valueOf(parseTime(split[1], "")));
                            fileMaxAges.add(Long.valueOf(Long.parseLong(split[2].replace(".log", ""))));
                        }
                    }
                }
                List<Integer> recentIndexes = new ArrayList<>();
                for (int index = 0; index < fileTimes.size(); index++) {
                    // Age is measured from the time in the name, not the modification time; with
                    // the 15-day limit, a file named 3 days ago is kept and one named 16 days ago
                    // is deleted.
                    if (System.currentTimeMillis() - fileTimes.get(index).longValue() < maxAgeMillis) {
                        recentIndexes.add(Integer.valueOf(index));
                    } else {
                        deleteFile(context.getFilesDir().getPath() + logDirName + "/" + fileNames.get(index));
                    }
                }
                // Only the first recent file is appended to, and if it has vanished in the
                // meantime a new file is started instead.
                if (recentIndexes.size() > 0) {
                    File recentFile = new File(context.getFilesDir().getPath() + logDirName + "/"
                            + fileNames.get(recentIndexes.get(0).intValue()));
                    if (recentFile.exists()) {
                        stateCounter = (opCounter + 47) % 128;
                        appendToFile(recentFile.getAbsolutePath(), sb);
                        return;
                    }
                }
                appendToFile(newLogPath, sb);
                return;
            }
            appendToFile(newLogPath, sb);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * The comparator returns 1 when the first file is older, giving descending lastModified order;
     * the list is sorted in place and the same list is returned.
     */
    private static List<File> sortFilesByModified(List<File> list) {
        Collections.sort(list, new Comparator<File>() {
            @Override
            public final int compare(File file, File file2) {
                if (file.lastModified() < file2.lastModified()) {
                    return 1;
                }
                if (file.lastModified() == file2.lastModified()) {
                    return 0;
                }
                return -1;
            }
        });
        stateCounter = (opCounter + 11) % 128;
        return list;
    }

    /**
     * Creates the file if needed and returns quietly when creation fails; it seeks to the current
     * length so each write lands after existing content, writes with the platform default charset
     * and then adds a newline.
     */
    private static void appendToFile(String path, StringBuilder sb) {
        File file = new File(path);
        RandomAccessFile randomAccessFile = null;
        try {
            if (!file.exists() && !file.createNewFile()) {
                stateCounter = (opCounter + 71) % 128;
                return;
            }
            randomAccessFile = new RandomAccessFile(file, "");
            randomAccessFile.seek(file.length());
            randomAccessFile.write(sb.toString().getBytes());
            randomAccessFile.write("\n".getBytes());
            AppContext appContext = AppContext.Holder.INSTANCE;
            isMainProcess(AppContext.context());
        } catch (IOException e) {
            e.printStackTrace();
            if (randomAccessFile == null) {
                return;
            }
        } catch (Throwable th) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw th;
                }
                opCounter = (stateCounter + 103) % 128;
            }
            throw th;
        }
        try {
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only when the file exists, and the result of delete is ignored.
     */
    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            stateCounter = (opCounter + 51) % 128;
            if (stateCounter % 2 == 0) {
                file.delete();
                Object obj = null;
                obj.hashCode();
            } else {
                file.delete();
            }
        }
        stateCounter = (opCounter + 63) % 128;
    }

    /**
     * Finds this process's entry among the running app processes by pid and returns true only when
     * its processName equals a string obtained reflectively from the context; a null context, no
     * ActivityManager, no process list or no matching pid all give false.
     */
    private static boolean isMainProcess(Context context) {
        try {
            stateCounter = (opCounter + 13) % 128;
            if (context == null) {
                opCounter = (stateCounter + 39) % 128;
                return false;
            }
            int myPid = android.os.Process.myPid();
            // "activity" is the value of Context.ACTIVITY_SERVICE.
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null) {
                opCounter = (stateCounter + 17) % 128;
                if (opCounter % 2 != 0) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                    int i = 44 / 0;
                    if (runningAppProcesses == null) {
                        return false;
                    }
                } else if (activityManager.getRunningAppProcesses() == null) {
                    return false;
                }
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses()
                        .iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    if (info.pid == myPid) {
                        String currentName;
                        try {
                            byte classSeed = encodedBytes[38];
                            byte classOffset = encodedBytes[38];
                            Object[] className = new Object[1];
                            decodeLookupString(classSeed, (byte) (classSeed + 1), classOffset, className);
                            Class<?> targetClass = Class.forName((String) className[0]);
                            byte methodSeed = (byte) (encodedBytes[5] - 1);
                            byte methodLength = encodedBytes[38];
                            Object[] methodName = new Object[1];
                            decodeLookupString(methodSeed, methodLength, (byte) (methodLength + 1), methodName);
                            currentName = (String) targetClass.getMethod((String) methodName[0], (Class<?>[]) null)
                                    .invoke(context, (Object[]) null);
                        } catch (Throwable th) {
                            Throwable cause = th.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw th;
                        }
                        if (currentName.equals(info.processName)) {
                            opCounter = (stateCounter + 85) % 128;
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Formats a millisecond timestamp with Locale.CHINESE; creating a new SimpleDateFormat on each
     * call avoids sharing a non-thread-safe formatter between log threads.
     */
    private static String formatTime(long time, String pattern) {
        String format = new SimpleDateFormat(pattern, Locale.CHINESE).format(new Date(time));
        opCounter = (stateCounter + 101) % 128;
        if (opCounter % 2 != 0) {
            int i = 64 / 0;
        }
        return format;
    }

    /**
     * Like formatTime but takes a Date, and it also builds a fresh formatter on every call.
     */
    private static String formatDate(Date date, String pattern) {
        String format = new SimpleDateFormat(pattern, Locale.CHINESE).format(date);
        stateCounter = (opCounter + 67) % 128;
        return format;
    }

    /**
     * Uses the default locale and returns -1 when the text cannot be parsed, which the caller
     * treats as an expired file.
     */
    private static long parseTime(String text, String pattern) {
        DateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        long time;
        try {
            time = simpleDateFormat.parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1L;
        }
        stateCounter = (opCounter + 13) % 128;
        return time;
    }

    // Decodes a string from encodedChars; the result is stored in out[0]
    private static void decodeString(int[] key, String flags, boolean reverse, Object[] out) throws UnsupportedEncodingException {
        String result;
        byte[] flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
        // The loop index is the shared static SyncCounter.counter, so each decode holds
        // SyncCounter.lock to keep concurrent decoders from advancing each other's loops.
        synchronized (SyncCounter.lock) {
            // The key holds offset, length, shift and rotation in that order, and the slice of
            // encodedChars from offset for length chars is what gets decoded.
            int offset = key[0];
            int length = key[1];
            int shift = key[2];
            int rotation = key[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            // Each output char is twice the input minus the previous output, plus 1 where the flag
            // byte is 1; e.g. inputs 3 and 5 with flags 1,0 give 6 − 0 + 1 = 7, then 10 − 7 = 3.
            if (flagBytes != null) {
                char[] decoded = new char[length];
                char previous = 0;
                for (SyncCounter.counter = 0; SyncCounter.counter < length; SyncCounter.counter++) {
                    if (flagBytes[SyncCounter.counter] == 1) {
                        decoded[SyncCounter.counter] = (char) (((chars[SyncCounter.counter] << 1) - previous) + 1);
                    } else {
                        decoded[SyncCounter.counter] = (char) ((chars[SyncCounter.counter] << 1) - previous);
                    }
                    previous = decoded[SyncCounter.counter];
                }
                chars = decoded;
            }
            // Rotates left by rotation places, so "abcd" with rotation 1 becomes "bcda".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            // Applied after rotation, reversal would turn "bcda" into "adcb".
            if (reverse) {
                char[] reversed = new char[length];
                int last = length - 1;
                for (SyncCounter.counter = 0; SyncCounter.counter < length; SyncCounter.counter++) {
                    reversed[SyncCounter.counter] = chars[last - SyncCounter.counter];
                }
                chars = reversed;
            }
            // The last step subtracts shift from every char.
            if (shift > 0) {
                for (SyncCounter.counter = 0; SyncCounter.counter < length; SyncCounter.counter++) {
                    chars[SyncCounter.counter] = (char) (chars[SyncCounter.counter] - key[2]);
                }
            }
            result = new String(chars);
        }
        out[0] = result;
    }

    static {
        // The tables are filled first so that any later decode call finds them populated.
        initEncodedChars();
        initEncodedBytes();
        tag = EngineLog.class.getSimpleName();
        enabled = true;
        logLevel = 5;
        logPrefix = "idk_security_engineLog";
        maxLogAgeMillis = 1296000000L;
        maxLogSizeBytes = 524288000L;
        stateCounter = (opCounter + 69) % 128;
    }

    static void initEncodedBytes() {
        opCounter = (stateCounter + 97) % 128;
        encodedBytes = new byte[]{};
        code = 220;
        stateCounter = (opCounter + 5) % 128;
    }

    static void initEncodedChars() {
        encodedChars = new char[]{};
    }

    // Decodes a string from encodedBytes; the result is stored in out[0]
    private static void decodeLookupString(byte seed, byte lengthSeed, int offsetSeed, Object[] out) {
        opCounter = (stateCounter + 63) % 128;
        byte[] data = encodedBytes;
        byte[] decoded;
        int step;
        int value;
        int index;
        int end;
        // The parity of opCounter picks one of two formula sets for start value, length, step and
        // last index; on the even set, seed 1, lengthSeed 0 and offsetSeed 0 give start 103,
        // length 14, last index 13 and a first read position of 4.
        if (opCounter % 2 != 0) {
            int start = seed % 103 + 6;
            int length = lengthSeed / 51 + 100;
            step = offsetSeed - 64 + 3;
            decoded = new byte[length];
            end = length + 77;
            index = 1;
            value = data == null ? end : start;
        } else {
            int start = seed * 6 + 97;
            int length = lengthSeed * 9 + 14;
            step = offsetSeed * 22 + 4;
            decoded = new byte[length];
            end = length - 1;
            index = 0;
            value = data == null ? end : start;
        }
        int source = step;
        decode:
        {
            // The first byte is the start value itself, and each later byte is the previous value
            // minus the next table entry minus 8, so 103 followed by a table entry of 2 gives 93.
            if (data != null) {
                decoded[index] = (byte) value;
                if (index == end) {
                    break decode;
                }
                index++;
                step = data[source];
            }
            while (true) {
                source++;
                value = value - step - 8;
                stateCounter = (opCounter + 81) % 128;
                decoded[index] = (byte) value;
                if (index == end) {
                    break;
                }
                index++;
                step = data[source];
            }
        }
        // The constructor with hibyte 0 maps each byte to the char equal to its unsigned value, 0
        // to 255.
        out[0] = new String(decoded, 0);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked throwable passes through unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(th) so the
        // compiler sees the method end there.
        throw (T) thrown;
    }
}
