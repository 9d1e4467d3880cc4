/* Stand-in for FileDownloader's org.wlf.filedownloader.FileDownloadConfiguration, written from this app's calls. */
package org.wlf.filedownloader;

import android.content.Context;

/**
 * Settings for {@link FileDownloader#init}: download folder, parallel tasks, retries, connect timeout.
 */
public class FileDownloadConfiguration {

    final Context context;
    final String fileDownloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final boolean debugMode;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        this.context = builder.context;
        this.fileDownloadDir = builder.fileDownloadDir;
        this.downloadTaskSize = builder.downloadTaskSize;
        this.retryDownloadTimes = builder.retryDownloadTimes;
        this.debugMode = builder.debugMode;
        this.connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private final Context context;
        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private boolean debugMode;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.fileDownloadDir = this.context.getFilesDir().getAbsolutePath() + "/download";
        }

        public Builder configFileDownloadDir(String fileDownloadDir) {
            this.fileDownloadDir = fileDownloadDir;
            return this;
        }

        /** Downloads that run at the same time; further ones wait. */
        public Builder configDownloadTaskSize(int downloadTaskSize) {
            this.downloadTaskSize = Math.max(1, downloadTaskSize);
            return this;
        }

        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            this.retryDownloadTimes = Math.max(0, retryDownloadTimes);
            return this;
        }

        /**
         * Nothing in this stub reads the stored flag, whereas the library's debug mode turns on
         * its logging.
         */
        public Builder configDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /** Connect timeout in milliseconds. */
        public Builder configConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
