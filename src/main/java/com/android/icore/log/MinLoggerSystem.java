/*
 * Appends timestamped CSV log lines to numbered files logs_N.csv under a logger directory, with
 * all file work done on one background thread. log formats each line on the caller's thread, then
 * queues a storage check and a write, which the single-thread executor runs in submission order.
 * getLogFile searches upward from lastFileIndex for the highest existing file and rolls over to
 * the next index once that file reaches 512 KiB. When the number of log files reaches twice the
 * capacity from ALog, the lowest half is deleted and the upper half is renamed down into those
 * indexes.
 */
package com.android.icore.log;

import android.os.Environment;

import com.android.icore.ALog;
import com.android.icore.BaseSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * default log system, appends lines to numbered csv files
 */
public final class MinLoggerSystem extends BaseSystem {

    /**
     * One worker thread runs every queued write and cleanup one after another, so they never touch
     * the files at the same time.
     */
    private final ExecutorService writeExec = Executors.newSingleThreadExecutor();
    /**
     * Index where getLogFile starts searching. It is read and written only by tasks on the worker
     * thread.
     */
    private int lastFileIndex = 0;
    /**
     * SimpleDateFormat is not thread-safe. It is used only from buildLine, which runs inside the
     * synchronized log.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.CHINA);
    private final String NEW_LINE = System.getProperty("line.separator");

    public MinLoggerSystem() {
        super(0L);
    }

    /**
     * Synchronized so that timestamps and queue order follow the order of calls across threads. A
     * null tag or message drops the line without any output.
     */
    public synchronized void log(int level, String tag, String message) {
        if (tag == null || message == null) return;
        final String content = buildLine(level, tag, message);
        // The limit check is queued before the write, so any cleanup finishes before this line is
        // appended.
        writeExec.execute(this::handleFileStorageLimit);
        writeExec.execute(() -> writeLog2File(content));
    }

    private void writeLog2File(String content) {
        String dirPath = getStorageRootDir();
        File file = getLogFile(dirPath);
        FileWriter writer = null;
        try {
            // Append mode keeps earlier lines. If appending fails, the catch flushes and closes
            // the writer, and errors are only printed.
            writer = new FileWriter(file, true);
            writer.append(content);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            print("E3:" + e.toString());
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e1) {
                    print("E4:" + e1.toString());
                }
            }
        }
    }

    private String buildLine(int level, String tag, String message) {
        return dateFormat.format(new Date()) + "," + getLogLevel(level) + "," + tag + "," + message + NEW_LINE;
    }

    /**
     * Example: lastFileIndex 0 with logs_0 to logs_2 present. The loop stops at tempIndex 3,
     * previous is logs_2 and lastFileIndex becomes 2. logs_2 is returned unless it is at least 512
     * KiB, in which case the new logs_3 is returned. If no file exists at the start index, that
     * path is returned and lastFileIndex is left unchanged.
     */
    private File getLogFile(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) dir.mkdirs();
        File file = null;
        File previous = null;
        int tempIndex = lastFileIndex;
        String fileName = "logs_" + tempIndex + ".csv";
        file = new File(dir, fileName);
        while (file.exists()) {
            previous = file;
            fileName = "logs_" + (++tempIndex) + ".csv";
            file = new File(dir, fileName);
        }
        if (previous != null) {
            this.lastFileIndex = Math.abs(tempIndex - 1);
            file = previous;
            if (previous.length() >= 512 * 1024) {
                file = new File(dir, fileName);
            }
        }
        return file;
    }

    /**
     * handle the storage capacity,using 50% of files to exchange space
     */
    private void handleFileStorageLimit() {
        // Without a context, logs go to external storage, while the count and cleanup below use
        // only the app files directory, so the check is skipped.
        if (ALog.getContext() == null) {
            return;
        }
        boolean isBeyond = isBeyondCritical();
        if (!isBeyond) {
            return;
        }
        print("storage arrived limit,start delete some files");
        deleteAndRenameSomeFiles();
    }

    private String getStorageRootDir() {
        String rootDir = "";
        if (ALog.getContext() != null) {
            rootDir = ALog.getContext().getFilesDir().getAbsolutePath() + File.separator + "logger";
        } else {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "logger";
        }
        return rootDir;
    }

    /**
     * check the storage capacity
     */
    private boolean isBeyondCritical() {
        int storageC = ALog.getStorageCapacity();
        // Cleanup keeps one capacity's worth of files, so the trigger is twice the capacity.
        // Example: capacity 5 triggers at 10 matching files.
        storageC *= 2;
        String dirPath = ALog.getContext().getFilesDir().getAbsolutePath() + File.separator + "logger";
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                int counter = 0;
                for (File cf : files) {
                    // Only names of the form logs_<digits>.csv are counted. Other entries in the
                    // directory are ignored.
                    if (cf.isFile() && cf.getName().matches("logs_\\d+\\.csv")) {
                        counter++;
                    }
                }
                if (counter >= storageC) {
                    return true;
                }
            }
        } catch (Exception e) {
            print("E1:" + e.toString());
        }
        return false;
    }

    /**
     * deletes the oldest files and moves the newer ones into their places
     */
    private void deleteAndRenameSomeFiles() {
        String dirPath = ALog.getContext().getFilesDir().getAbsolutePath() + File.separator + "logger";
        int storageC = ALog.getStorageCapacity();
        // Example with capacity 3: logs_0 to logs_2 are deleted, and logs_3 to logs_5 are renamed
        // to those names. The boolean results of delete and renameTo are not checked.
        for (int i = 0; i < storageC; i++) {
            String fileName = "logs_" + i + ".csv";
            String nextFileName = "logs_" + (i + storageC) + ".csv";
            try {
                File tempFile = new File(dirPath, fileName);
                tempFile.delete();
                File nextFile = new File(dirPath, nextFileName);
                nextFile.renameTo(tempFile);
            } catch (Exception e) {
                e.printStackTrace();
                print("E2:" + e.getMessage());
            }
        }
        // Sets the next search to start at logs_(capacity-1), the top file kept after the renames.
        lastFileIndex = storageC - 1;
        print("file index moveTo:" + lastFileIndex);
    }

    // tool
    private String getLogLevel(int level) {
        // Levels 0 to 5 map to names. Any other value is written as UNKNOWN.
        switch (level) {
            case 0:
                return "VERBOSE";
            case 1:
                return "DEBUG";
            case 2:
                return "INFO";
            case 3:
                return "WARN";
            case 4:
                return "ERROR";
            case 5:
                return "ASSERT";

        }
        return "UNKNOWN";
    }

}
