/*
 * Downloads an APK through the inherited DownloadManager path and switches to a plain
 * HttpURLConnection download on a network thread in three cases: no progress arrives within ten
 * seconds, the enqueue fails with a path or security error, or the caller asks to skip
 * DownloadManager. Each download() call increments sessionId. Timers, worker threads and
 * main-thread posts capture that number and drop their work once the session has been replaced or
 * is no longer executing. The fallbackStarted flag keeps a second fallback from starting until
 * reset() clears it. A fallback result goes through finishSession, which resets the downloader
 * before the hook and the listener are told on the main thread.
 */
package com.tencent.upgrade.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.upgrade.callback.DownloadListener;
import com.tencent.upgrade.core.UpgradeManager;
import com.tencent.upgrade.thread.ThreadManager;
import com.tencent.upgrade.util.FileUtils;
import com.tencent.upgrade.util.LogUtil;
import com.tencent.upgrade.util.NetworkTypeUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class FallbackDownLoader extends DefaultDownLoader {
    private static final String TAG = "FallbackDownLoader";
    /**
     * Delay after download() before the timer tries the fallback; the first positive
     * DownloadManager progress cancels it.
     */
    private static final long TIMEOUT_MS = 10000L;
    /**
     * Minimum gap between progress posts from the HTTP loop, so a fast stream cannot flood the
     * main thread with one post per 8 KiB read.
     */
    private static final long PROGRESS_INTERVAL_MS = 200L;
    private static final int BUFFER_SIZE = 8192;

    /**
     * The timeout runnable is posted here, so a timeout-driven tryStartFallback runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final boolean directHttp;
    /**
     * Volatile because the worker thread and posted runnables read it without holding the lock.
     */
    private volatile long sessionId;
    /**
     * Set once a fallback begins; it blocks further fallback attempts until reset() clears it.
     */
    private volatile boolean fallbackStarted;
    /**
     * This is the caller's own listener, not the wrapper, so the fallback can report to it
     * directly.
     */
    private DownloadListener listener;
    /**
     * Holds the pending timer runnable, or null when none is pending; removeCallbacks needs this
     * exact instance.
     */
    private Runnable timeoutTask;

    /** DownloadManager 通路，10 秒内无进度则启动兜底。 */
    public FallbackDownLoader(Context context) {
        this(context, false);
    }

    /** false=DownloadManager，true=普通 HTTP。 */
    public FallbackDownLoader(Context context, boolean directHttp) {
        super(context);
        this.directHttp = directHttp;
        LogUtil.i(TAG, "create, directHttp = " + directHttp);
    }

    @Override
    public boolean shouldUseDownloadManager() {
        // With directHttp true this returns false, and the caller is expected to go through
        // handleSkipDownloadManager instead.
        return !directHttp;
    }

    @Override
    public synchronized void download(String url, long targetSize,
                                      String apkDownloadPath, String apkName,
                                      DownloadListener downloadListener) {
        // A running session is left untouched; the new caller receives onFail at once, and the
        // stored listener and session number do not change.
        if (isExecuting()) {
            LogUtil.w(TAG, "download rejected, session " + sessionId + " is executing");
            if (downloadListener != null) {
                downloadListener.onFail(new Exception("download failed for is executing"));
            }
            return;
        }
        this.listener = downloadListener;
        // Pre-increment, so the first session is 1; the wrapper and the timer both capture this
        // value.
        final long session = ++sessionId;
        LogUtil.i(TAG, "download start, session = " + session
                + ", directHttp = " + directHttp
                + ", size = " + targetSize
                + ", url = " + url
                + ", path = " + apkDownloadPath);
        // The wrapper forwards every DownloadManager event to the caller and uses the first real
        // progress to disarm the fallback timer.
        super.download(url, targetSize, apkDownloadPath, apkName,
                new DownloadListener() {
                    @Override
                    public void onProcessUpdate(float progress) {
                        // A progress of 0 does not count as a sign of life; the null check makes
                        // the cancel and its log happen only once.
                        if (progress > 0 && timeoutTask != null) {
                            LogUtil.i(TAG, "dm first progress " + progress
                                    + ", cancel fallback timer, session = " + session);
                            cancelTimeoutTask();
                        }
                        if (downloadListener != null) {
                            downloadListener.onProcessUpdate(progress);
                        }
                    }

                    @Override
                    public void onDownloadFinish(String path) {
                        LogUtil.i(TAG, "dm download finish, session = " + session
                                + ", path = " + path);
                        if (downloadListener != null) {
                            downloadListener.onDownloadFinish(path);
                        }
                    }

                    @Override
                    public void onFail(Exception error) {
                        LogUtil.e(TAG, "dm download fail, session = " + session, error);
                        if (downloadListener != null) {
                            downloadListener.onFail(error);
                        }
                    }
                });
        // No timer is needed if a fallback already began during super.download, or if nothing is
        // executing any more.
        if (!fallbackStarted && isExecuting()) {
            scheduleTimeout(session);
        }
    }

    @Override
    public boolean handleEnqueueException(Exception e) {
        // Only a SecurityException or a message containing "unsupported path" starts the fallback;
        // any other error returns false with nothing started.
        if (!isFallbackError(e)) {
            LogUtil.e(TAG, "enqueue failed, not fallback, session = " + sessionId, e);
            return false;
        }
        LogUtil.w(TAG, "enqueue unsupported path, try fallback"
                + ", session = " + sessionId
                + ", error = " + e);
        // The current sessionId is used, because this hook belongs to the session that download()
        // just started.
        return tryStartFallback("unsupported_path", sessionId);
    }

    @Override
    public boolean handleSkipDownloadManager() {
        // False means the fallback was refused: the session is not executing, a fallback already
        // started, no listener is stored, or the network is not allowed.
        boolean started = tryStartFallback("direct_http", sessionId);
        if (!started) {
            LogUtil.w(TAG, "direct http not started, use DownloadManager instead, session = "
                    + sessionId);
        }
        return started;
    }

    @Override
    public synchronized void reset() {
        // The timer is cancelled here so that a pending timeout cannot start a fallback after the
        // downloader is cleared.
        super.reset();
        cancelTimeoutTask();
        listener = null;
        fallbackStarted = false;
    }

    @Override
    public synchronized void stop() {
        LogUtil.i(TAG, "stop, session = " + sessionId
                + ", executing = " + isExecuting()
                + ", fallbackStarted = " + fallbackStarted);
        // The listener is read before super.stop(); only a fallback that has already started gets
        // a stop failure and an onFallbackEnd(false) from here.
        DownloadListener callbackListener = fallbackStarted ? listener : null;
        super.stop();
        if (callbackListener != null) {
            Exception stopException = new Exception("download failed for stop");
            callbackListener.onFail(stopException);
            notifyFallbackEnd(false, null, stopException);
        }
    }

    /**
     * Any earlier timer is removed first, so at most one is pending; a stale timer that fires
     * after a new download() fails the session check in tryStartFallback.
     */
    private void scheduleTimeout(final long session) {
        cancelTimeoutTask();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.w(TAG, "no dm progress in " + TIMEOUT_MS + "ms, session = " + session);
                tryStartFallback("timeout", session);
            }
        };
        mainHandler.postDelayed(timeoutTask, TIMEOUT_MS);
        LogUtil.i(TAG, "schedule fallback timer, session = " + session);
    }

    private boolean isCurrentSession(long session) {
        return sessionId == session;
    }

    private void cancelTimeoutTask() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Matching is case-insensitive. Locale.US keeps toLowerCase independent of the device locale.
     */
    private boolean isFallbackError(Exception e) {
        if (e instanceof SecurityException) {
            return true;
        }
        String message = e.getMessage();
        return message != null
                && message.toLowerCase(Locale.US).contains("unsupported path");
    }

    private boolean isSessionExecuting(long session) {
        return isCurrentSession(session) && isExecuting();
    }

    /**
     * Synchronized because the timer on the main thread, the enqueue hook and the skip hook can
     * all race to start the fallback.
     */
    private synchronized boolean tryStartFallback(String reason, long session) {
        if (!isSessionExecuting(session)
                || fallbackStarted
                || listener == null
                || !isNetworkAllowed()) {
            LogUtil.w(TAG, "skip fallback, reason = " + reason
                    + ", session = " + session
                    + ", current = " + sessionId
                    + ", executing = " + isExecuting()
                    + ", fallbackStarted = " + fallbackStarted
                    + ", hasListener = " + (listener != null));
            return false;
        }
        // The flag is set before anything else, so a concurrent or repeated call sees it and
        // returns false.
        fallbackStarted = true;
        cancelTimeoutTask();
        // These values are copied into finals so the worker uses this session's URL, size, path
        // and listener even if the fields change later.
        final String downloadUrl = url;
        final long size = targetSize;
        final String apkPath = apkDownloadPath;
        final DownloadListener fallbackListener = listener;
        LogUtil.i(TAG, "start fallback download, reason = " + reason
                + ", session = " + session
                + ", network = " + NetworkTypeUtil.getNetworkType());
        cancelDownloadSilently();
        notifyFallbackStart(session, reason);
        ThreadManager.getInstance().executeNetworkTask(new Runnable() {
            @Override
            public void run() {
                httpDownload(session, downloadUrl, size, apkPath, fallbackListener);
            }
        });
        return true;
    }

    private boolean isNetworkAllowed() {
        // Wi-Fi is always allowed. A mobile network is allowed only if the manager permits
        // downloading over mobile.
        boolean allow = UpgradeManager.getInstance().isAllowDownloadOverMobile()
                || NetworkTypeUtil.isConnectWifi();
        if (!allow) {
            LogUtil.w(TAG, "mobile network not allowed, network = "
                    + NetworkTypeUtil.getNetworkType());
        }
        return allow;
    }

    // ===================================================================
    // 兜底 HttpURLConnection 下载
    // ===================================================================

    private void httpDownload(long session,
                              String downloadUrl,
                              long size,
                              String path,
                              DownloadListener downloadListener) {
        HttpURLConnection connection = null;
        BufferedInputStream input = null;
        FileOutputStream output = null;
        long downloaded = 0;
        long start = SystemClock.elapsedRealtime();
        try {
            // The network task may run after stop() or after a new download(); this check returns
            // before the file is touched.
            if (!isSessionExecuting(session)) {
                LogUtil.w(TAG, "http download skipped, session ended before run, session = "
                        + session);
                return;
            }
            // Any file left at the path is removed before the new body is written.
            FileUtils.deleteFileIfExit(path);
            FileUtils.createFile(path);
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            // These connect and read timeouts are separate from TIMEOUT_MS; a stalled read ends up
            // in the catch block as a failure.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // getContentLength returns -1 when the server sends no length or the length exceeds
            // int range, and then targetSize is kept.
            int contentLength = connection.getContentLength();
            LogUtil.i(TAG, "http response, session = " + session
                    + ", code = " + responseCode
                    + ", contentLength = " + contentLength
                    + ", targetSize = " + size
                    + ", finalUrl = " + connection.getURL()
                    + ", cost = " + (SystemClock.elapsedRealtime() - start) + "ms");
            // Only 200 is accepted. For example, a 206 or a 404 throws into the catch block and is
            // reported as a failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("fallback download failed, code = " + responseCode);
            }
            // A server length overrides targetSize. With targetSize 0 and contentLength 5000000,
            // progress can still be computed.
            if (contentLength > 0) {
                size = contentLength;
            }
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(path);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            long lastProgressTime = 0;
            // The session is checked before every read, so stop() or a new session ends the loop
            // after at most one more chunk.
            while (isSessionExecuting(session) && (read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                downloaded += read;
                long now = SystemClock.elapsedRealtime();
                // lastProgressTime starts at 0, so the first chunk reports at once. At 2500000 of
                // 5000000 bytes the progress is 0.5. With a size of 0 or less, no progress is
                // sent.
                if (size > 0 && now - lastProgressTime >= PROGRESS_INTERVAL_MS) {
                    lastProgressTime = now;
                    float progress = downloaded / (float) size;
                    notifyProgress(session, downloadListener, progress);
                }
            }
            output.flush();
            // An interrupted download returns without reportResult; stop() has already given the
            // caller its failure, and the finally block still closes everything.
            if (!isSessionExecuting(session)) {
                LogUtil.w(TAG, "http download interrupted, session = " + session
                        + ", downloaded = " + downloaded + "/" + size
                        + ", cost = " + (SystemClock.elapsedRealtime() - start) + "ms");
                return;
            }
            LogUtil.i(TAG, "http download complete, session = " + session
                    + ", downloaded = " + downloaded + "/" + size
                    + ", cost = " + (SystemClock.elapsedRealtime() - start) + "ms");
            // The length is verified only when the server sent one. For example, 4000000 of
            // 5000000 bytes throws an "incomplete" error.
            if (contentLength > 0 && downloaded != contentLength) {
                throw new Exception("fallback download incomplete, "
                        + downloaded + "/" + contentLength);
            }
            reportResult(session, downloadListener, path, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "http download failed, session = " + session
                    + ", downloaded = " + downloaded
                    + ", cost = " + (SystemClock.elapsedRealtime() - start) + "ms", e);
            reportResult(session, downloadListener, null, e);
        } finally {
            // The streams are closed and the connection dropped on every exit, including the early
            // returns.
            FileUtils.closeQuietly(output);
            FileUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportResult(final long session,
                              final DownloadListener downloadListener,
                              final String path,
                              final Exception error) {
        // Only the first caller that finishes an executing session reports anything; a result that
        // arrives after stop() or a newer download() is dropped here.
        if (!finishSession(session)) {
            LogUtil.w(TAG, "ignore http result, session already ended"
                    + ", session = " + session
                    + ", success = " + (error == null));
            return;
        }
        LogUtil.i(TAG, "fallback end, session = " + session
                + ", success = " + (error == null)
                + ", path = " + path);
        // The end hook is posted without a session check, since finishSession has just proved this
        // session was still executing.
        notifyFallbackEnd(error == null, path, error);
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the session number is compared here, not the executing state, because
                // finishSession has already reset the downloader.
                if (!isCurrentSession(session)) {
                    LogUtil.w(TAG, "drop listener callback, session changed"
                            + ", session = " + session
                            + ", current = " + sessionId);
                    return;
                }
                if (downloadListener == null) {
                    return;
                }
                if (error == null) {
                    downloadListener.onDownloadFinish(path);
                } else {
                    downloadListener.onFail(error);
                }
            }
        });
    }

    /**
     * Synchronized so the check and the reset happen atomically against stop(), reset() and
     * download().
     */
    private synchronized boolean finishSession(long session) {
        if (!isSessionExecuting(session)) {
            return false;
        }
        reset();
        return true;
    }

    // ===================================================================
    // main thread callbacks
    // ===================================================================

    private void notifyFallbackStart(final long session, final String reason) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If the session ended before this post runs, the start hook is skipped entirely.
                if (!isSessionExecuting(session)) {
                    LogUtil.i(TAG, "skip onFallbackStart, session ended"
                            + ", session = " + session);
                    return;
                }
                try {
                    onFallbackStart(reason);
                } catch (Exception e) {
                    LogUtil.e(TAG, "onFallbackStart override failed", e);
                }
            }
        });
    }

    private void notifyFallbackEnd(final boolean success,
                                   final String path,
                                   final Exception error) {
        // There is no session check here; stop() and reportResult call this only after they have
        // decided that the fallback has ended.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onFallbackEnd(success, path, error);
                } catch (Exception e) {
                    LogUtil.e(TAG, "onFallbackEnd override failed", e);
                }
            }
        });
    }

    private void notifyProgress(final long session,
                                final DownloadListener downloadListener,
                                final float progress) {
        // An exception thrown by the override is caught and logged, while the listener call is not
        // wrapped, so an exception from the listener reaches the main thread.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isSessionExecuting(session)) {
                    return;
                }
                try {
                    onFallbackProgress(progress);
                } catch (Exception e) {
                    LogUtil.e(TAG, "onFallbackProgress override failed", e);
                }
                if (downloadListener != null) {
                    downloadListener.onProcessUpdate(progress);
                }
            }
        });
    }

    /** 在主线程触发。 */
    public void onFallbackStart(String reason) {}

    /** 在主线程触发。 */
    public void onFallbackEnd(boolean success, String path, Exception error) {}

    /** 在主线程触发；失败时不会回调。 */
    public void onFallbackProgress(float progress) {}
}
