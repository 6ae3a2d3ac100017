/*
 * Adds a list of files to a zip archive through zip4j and reports the outcome to an optional
 * listener. Callers first create the ZipFile with build, then pass it to addFiles.
 */
package com.nx.kv.commonutils;

import com.nx.kv.baselibrary.log.L;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

public class ZipUtils {
    public static ZipFile build(String zippedPath) {
        return new ZipFile(zippedPath);
    }

    public static void addFiles(
            List<File> filesToAdd,
            ZipFile zipFile,
            ZipFileCompletedListener listener) {
        try {
            ZipParameters parameters = new ZipParameters();

            // Default ZipParameters are used; only ZipException is caught, and in both outcomes a
            // non-null listener receives the archive file with the success flag.
            zipFile.addFiles(filesToAdd, parameters);
            L.i("zip files succeed,"
                    + "and path:" + zipFile.getFile().getPath());
            if (listener != null)
                listener.onFileHasZipped(zipFile.getFile(), true);
        } catch (ZipException e) {
            L.i(e.toString());
            if (listener != null)
                listener.onFileHasZipped(zipFile.getFile(), false);
        }
    }

    public interface ZipFileCompletedListener {
        void onFileHasZipped(File file, boolean isSuccess);
    }
}
