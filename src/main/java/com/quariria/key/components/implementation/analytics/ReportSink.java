package com.quariria.key.components.implementation.analytics;

/** Receives the SDK's log lines for upload (LogUtils.setDharmaLog). */
public interface ReportSink {
    void logDebug(String tag, String message);

    void logInfo(String tag, String message);

    void logWarning(String tag, String message);

    void logError(String tag, String message);
}
