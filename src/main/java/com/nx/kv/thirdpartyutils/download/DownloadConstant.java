/*
 * Defines the intent extra key used when a download task is created.
 */
package com.nx.kv.thirdpartyutils.download;

public class DownloadConstant {
    // 下载任务的创建意图
    public static final String EXTRA_INTENT_DOWNLOAD = "example_download_extra";
}
