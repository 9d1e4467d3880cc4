/* Stand-in for FileDownloader's org.wlf.filedownloader.DownloadFileInfo, written from this app's calls. */
package org.wlf.filedownloader;

/**
 * One download record. Status codes (as the app reads them): 0 unknown, 1 waiting, 2 preparing,
 * 3 prepared, 4 downloading, 5 completed, 6 paused, 7 error, 8 file not exist, 9 retrying.
 * Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class DownloadFileInfo {

    volatile String url;
    volatile String fileName;
    volatile String filePath;
    volatile long fileSize;
    volatile long downloadedSize;
    volatile int status;
    volatile String createDatetime;
    volatile String completedDatetime;

    DownloadFileInfo() {
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public String getCompletedDatetime() {
        return completedDatetime;
    }
}
