/*
 * Download progress: start, kilobyte updates, then completion or one of two failure callbacks.
 */
package com.sp.sdk.http;

/**
 * 文件下载进度监听
 */
public interface DownloadListener {

    void start(long totalSize);

    void loading(int receivedKb);

    void complete(String fileName);

    void fail(int code, String msg);

    void loadfail(String msg);
}
