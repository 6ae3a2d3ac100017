// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
// Downloads through the platform DownloadManager and polls it for progress. Subclasses (the app's
// FallbackDownLoader) may take a download over: handleSkipDownloadManager() when
// shouldUseDownloadManager() is false, handleEnqueueException() when the enqueue fails.
package com.tencent.upgrade.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upgrade.callback.DownloadListener;
import com.tencent.upgrade.util.LogUtil;

import java.io.File;

public class DefaultDownLoader {

    private static final String TAG = "DefaultDownLoader";
    private static final long POLL_INTERVAL_MS = 500L;

    protected final Context context;
    protected String url;
    protected long targetSize;
    protected String apkDownloadPath;
    protected String apkName;

    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    private volatile boolean executing;
    private long downloadId = -1;
    private DownloadListener downloadListener;
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    public DefaultDownLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean shouldUseDownloadManager() {
        return true;
    }

    public synchronized void download(String url, long targetSize, String apkDownloadPath, String apkName,
                                      DownloadListener listener) {
        if (executing) {
            if (listener != null) listener.onFail(new Exception("download failed for is executing"));
            return;
        }
        this.url = url;
        this.targetSize = targetSize;
        this.apkDownloadPath = apkDownloadPath;
        this.apkName = apkName;
        this.downloadListener = listener;
        executing = true;
        if (!shouldUseDownloadManager() && handleSkipDownloadManager()) return;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(apkName)
                    .setDestinationUri(Uri.fromFile(new File(apkDownloadPath)));
            downloadId = manager().enqueue(request);
        } catch (Exception e) {
            if (handleEnqueueException(e)) return;
            finish(null, e);
            return;
        }
        pollHandler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    public boolean isExecuting() {
        return executing;
    }

    /** True when the subclass took the failed download over. */
    public boolean handleEnqueueException(Exception e) {
        return false;
    }

    /** True when the subclass took the download over instead of the DownloadManager. */
    public boolean handleSkipDownloadManager() {
        return false;
    }

    public synchronized void reset() {
        pollHandler.removeCallbacks(pollTask);
        executing = false;
        downloadId = -1;
        downloadListener = null;
        url = null;
        targetSize = 0;
        apkDownloadPath = null;
        apkName = null;
    }

    /** Ends the download; a DownloadManager transfer that was running reports a failure. */
    public synchronized void stop() {
        DownloadListener listener = downloadId != -1 ? downloadListener : null;
        cancelDownloadSilently();
        reset();
        if (listener != null) listener.onFail(new Exception("download failed for stop"));
    }

    /** Cancels the DownloadManager transfer without telling the listener. */
    protected synchronized void cancelDownloadSilently() {
        pollHandler.removeCallbacks(pollTask);
        if (downloadId != -1) {
            manager().remove(downloadId);
            downloadId = -1;
        }
    }

    private DownloadManager manager() {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private synchronized void poll() {
        if (!executing || downloadId == -1) return;
        Cursor cursor = manager().query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                finish(null, new Exception("download failed, download " + downloadId + " is gone"));
                return;
            }
            int status = intColumn(cursor, DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                finish(apkDownloadPath, null);
                return;
            }
            if (status == DownloadManager.STATUS_FAILED) {
                finish(null, new Exception("download failed, reason "
                        + intColumn(cursor, DownloadManager.COLUMN_REASON, 0)));
                return;
            }
            long soFar = longColumn(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long total = longColumn(cursor, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            if (total <= 0) total = targetSize;
            if (total > 0 && soFar > 0 && downloadListener != null) {
                downloadListener.onProcessUpdate(soFar / (float) total);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        pollHandler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    private void finish(String path, Exception error) {
        DownloadListener listener = downloadListener;
        reset();
        if (listener == null) return;
        if (error == null) {
            listener.onDownloadFinish(path);
        } else {
            LogUtil.e(TAG, "download failed", error);
            listener.onFail(error);
        }
    }

    private static int intColumn(Cursor cursor, String column, int fallback) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? fallback : cursor.getInt(index);
    }

    private static long longColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
