/* Stand-in for FileDownloader's org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener, written from this app's calls. */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Status callbacks plus the retry notice (status 9). */
public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
}
