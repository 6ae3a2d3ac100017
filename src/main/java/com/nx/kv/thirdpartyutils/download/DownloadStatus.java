package com.nx.kv.thirdpartyutils.download;

/**
 * 下载状态
 */
public class DownloadStatus {
    /**
     * Six distinct, consecutive codes from 42 to 47; compare against the constants.
     */
    public final static int WAIT = 42; // 等待中
    public final static int PREPARE = 43; // 预加载
    public final static int LOADING = 44; // 下载中
    public final static int PAUSE = 45; // 暂停
    public final static int COMPLETE = 46; // 完成
    public final static int FAIL = 47; // 失败
}
