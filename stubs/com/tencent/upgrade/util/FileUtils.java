// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class FileUtils {

    private FileUtils() {
    }

    public static void deleteFileIfExit(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) throw new IllegalStateException("cannot delete " + path);
    }

    /** Creates the file, and its folders when missing. */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
        if (!file.exists() && !file.createNewFile()) throw new IOException("cannot create " + path);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with it
        }
    }
}
