/* Stand-in for FileDownloader's org.wlf.filedownloader.listener.OnDeleteDownloadFileListener, written from this app's calls. */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Callbacks of deleting one download; called on the main thread. */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo needDeleteDownloadFileInfo);

    void onDeleteDownloadFileSuccess(DownloadFileInfo deletedDownloadFileInfo);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    /** Why a delete failed. */
    class DeleteDownloadFileFailReason extends Exception {
        public DeleteDownloadFileFailReason(String message) {
            super(message);
        }
    }
}
