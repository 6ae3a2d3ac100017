// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.callback;

public interface DownloadListener {
    /** 0..1 */
    void onProcessUpdate(float progress);

    void onDownloadFinish(String path);

    void onFail(Exception error);
}
