/* Stand-in for FileDownloader's org.wlf.filedownloader.FileDownloader, written from this app's calls. */
package org.wlf.filedownloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP downloads into the configured folder, on background threads (at most downloadTaskSize at once),
 * with pause, continue (HTTP Range), restart and delete. Status callbacks run on the main thread. The
 * records are kept in a JSON file in the app's files folder, so they survive a restart (downloads that
 * were running come back as paused).
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    /**
     * This stub keeps its records in this JSON file in the app's files folder, whereas the
     * FileDownloader library keeps its download records in an SQLite database.
     */
    private static final String RECORDS_FILE = "file_downloader_records.json";

    static final int STATUS_WAITING = 1;
    static final int STATUS_PREPARING = 2;
    static final int STATUS_PREPARED = 3;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_COMPLETED = 5;
    static final int STATUS_PAUSED = 6;
    static final int STATUS_ERROR = 7;
    static final int STATUS_RETRYING = 9;

    private static final Object LOCK = new Object();
    private static FileDownloadConfiguration sConfig;
    private static ExecutorService sExecutor;
    private static final Map<String, DownloadFileInfo> sRecords = new LinkedHashMap<>();
    /** Queued or running downloads that were not stopped, by url. */
    private static final Map<String, Task> sTasks = new HashMap<>();
    /** Downloads whose thread is working (stopped ones included), by url. */
    private static final Map<String, Task> sRunning = new HashMap<>();
    private static final List<OnFileDownloadStatusListener> sListeners = new CopyOnWriteArrayList<>();

    private FileDownloader() {
    }

    public static void init(FileDownloadConfiguration configuration) {
        synchronized (LOCK) {
            sConfig = configuration;
            if (sExecutor != null) {
                sExecutor.shutdownNow();
            }
            sExecutor = Executors.newFixedThreadPool(configuration.downloadTaskSize, r -> {
                Thread t = new Thread(r, TAG);
                t.setDaemon(true);
                return t;
            });
            sTasks.clear();
            sRunning.clear();
            loadRecords();
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        sListeners.remove(listener);
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        synchronized (LOCK) {
            return sRecords.get(url);
        }
    }

    public static List<DownloadFileInfo> getDownloadFiles() {
        synchronized (LOCK) {
            return new ArrayList<>(sRecords.values());
        }
    }

    /** Starts a new download, or continues a paused or failed one from where it stopped. */
    public static void start(String url) {
        if (url == null) {
            return;
        }
        synchronized (LOCK) {
            checkInit();
            if (sTasks.containsKey(url)) {
                return;
            }
            DownloadFileInfo info = sRecords.get(url);
            if (info == null) {
                info = newRecord(url);
                sRecords.put(url, info);
            } else if (info.status == STATUS_COMPLETED) {
                if (new File(info.filePath).exists()) {
                    final DownloadFileInfo done = info;
                    post(l -> l.onFileDownloadStatusCompleted(done));
                    return;
                }
                reset(info);
                submit(info, true);
                return;
            }
            submit(info, false);
        }
    }

    /** Downloads the file again from the beginning. */
    public static void reStart(String url) {
        if (url == null) {
            return;
        }
        synchronized (LOCK) {
            checkInit();
            DownloadFileInfo info = sRecords.get(url);
            if (info == null) {
                start(url);
                return;
            }
            Task task = sTasks.remove(url);
            if (task != null) {
                task.stop(true);
            }
            reset(info);
            submit(info, true);
        }
    }

    public static void reStart(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                reStart(url);
            }
        }
    }

    public static void pause(String url) {
        synchronized (LOCK) {
            Task task = sTasks.remove(url);
            if (task == null) {
                return;
            }
            task.stop(false);
            if (!task.started) {
                // still waiting in the queue: paused at once
                DownloadFileInfo info = task.info;
                info.status = STATUS_PAUSED;
                saveRecords();
                post(l -> l.onFileDownloadStatusPaused(info));
            }
        }
    }

    public static void pause(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                pause(url);
            }
        }
    }

    public static void pauseAll() {
        List<String> urls;
        synchronized (LOCK) {
            urls = new ArrayList<>(sTasks.keySet());
        }
        pause(urls);
    }

    /** Removes the record (and, if asked, the file) of one download; a running one is stopped first. */
    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info;
        synchronized (LOCK) {
            info = sRecords.get(url);
        }
        if (info == null) {
            if (listener != null) {
                main(() -> listener.onDeleteDownloadFileFailed(null,
                        new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("no download record for " + url)));
            }
            return;
        }
        final DownloadFileInfo target = info;
        if (listener != null) {
            main(() -> listener.onDeleteDownloadFilePrepared(target));
        }
        // In this stub the record and file are removed on the calling thread, and only the
        // listener calls go to the main thread, whereas the library runs each delete as a
        // background task.
        boolean ok = deleteRecord(target, deleteDownloadedFile);
        if (listener != null) {
            main(() -> {
                if (ok) {
                    listener.onDeleteDownloadFileSuccess(target);
                } else {
                    listener.onDeleteDownloadFileFailed(target,
                            new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("cannot delete " + target.filePath));
                }
            });
        }
    }

    public static void delete(List<String> urls, boolean deleteDownloadedFile, OnDeleteDownloadFilesListener listener) {
        final List<DownloadFileInfo> need = new ArrayList<>();
        synchronized (LOCK) {
            if (urls != null) {
                for (String url : urls) {
                    DownloadFileInfo info = sRecords.get(url);
                    if (info != null) {
                        need.add(info);
                    }
                }
            }
        }
        final List<DownloadFileInfo> deleted = new ArrayList<>();
        final List<DownloadFileInfo> skipped = new ArrayList<>();
        if (listener != null) {
            main(() -> listener.onDeleteDownloadFilesPrepared(need));
        }
        for (DownloadFileInfo info : need) {
            if (listener != null) {
                final List<DownloadFileInfo> deletedSoFar = new ArrayList<>(deleted);
                final List<DownloadFileInfo> skippedSoFar = new ArrayList<>(skipped);
                main(() -> listener.onDeletingDownloadFiles(need, deletedSoFar, skippedSoFar, info));
            }
            if (deleteRecord(info, deleteDownloadedFile)) {
                deleted.add(info);
            } else {
                skipped.add(info);
            }
        }
        if (listener != null) {
            main(() -> listener.onDeleteDownloadFilesCompleted(need, deleted));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static void checkInit() {
        if (sConfig == null) {
            throw new IllegalStateException("FileDownloader.init(configuration) was not called");
        }
    }

    private static boolean deleteRecord(DownloadFileInfo info, boolean deleteFile) {
        synchronized (LOCK) {
            Task task = sTasks.remove(info.url);
            if (task != null) {
                task.stop(true);
            }
            sRecords.remove(info.url);
            saveRecords();
        }
        File file = new File(info.filePath);
        return !deleteFile || !file.exists() || file.delete();
    }

    /** Forgets the progress; the task started next deletes the old file before it downloads. */
    private static void reset(DownloadFileInfo info) {
        info.downloadedSize = 0;
        info.fileSize = 0;
        info.completedDatetime = null;
    }

    /** Queues the download; called with LOCK held. */
    private static void submit(DownloadFileInfo info, boolean fresh) {
        info.status = STATUS_WAITING;
        Task task = new Task(info, fresh);
        sTasks.put(info.url, task);
        saveRecords();
        post(l -> l.onFileDownloadStatusWaiting(info));
        sExecutor.execute(task);
    }

    private static DownloadFileInfo newRecord(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.trim().isEmpty()) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        File dir = new File(sConfig.fileDownloadDir);
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        File file = new File(dir, name);
        for (int i = 1; file.exists() || pathInUse(file.getAbsolutePath()); i++) {
            name = base + "(" + i + ")" + ext;
            file = new File(dir, name);
        }
        DownloadFileInfo info = new DownloadFileInfo();
        info.url = url;
        info.fileName = name;
        info.filePath = file.getAbsolutePath();
        info.createDatetime = now();
        return info;
    }

    private static boolean pathInUse(String path) {
        for (DownloadFileInfo info : sRecords.values()) {
            if (path.equals(info.filePath)) {
                return true;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    private interface Call {
        void on(OnFileDownloadStatusListener listener);
    }

    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void post(Call call) {
        main(() -> {
            for (OnFileDownloadStatusListener l : sListeners) {
                call.on(l);
            }
        });
    }

    // ---- records -------------------------------------------------------------------------------

    private static File recordsFile() {
        return new File(sConfig.context.getFilesDir(), RECORDS_FILE);
    }

    /** Called with LOCK held. */
    private static void loadRecords() {
        sRecords.clear();
        File file = recordsFile();
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            JSONArray array = new JSONArray(new String(bytes, 0, n, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                DownloadFileInfo info = new DownloadFileInfo();
                info.url = o.getString("url");
                info.fileName = o.getString("fileName");
                info.filePath = o.getString("filePath");
                info.fileSize = o.optLong("fileSize");
                info.status = o.optInt("status");
                info.createDatetime = o.optString("createDatetime", null);
                info.completedDatetime = o.optString("completedDatetime", null);
                if (info.status == STATUS_COMPLETED) {
                    info.downloadedSize = o.optLong("downloadedSize");
                } else {
                    info.downloadedSize = new File(info.filePath).length();
                    if (info.status != STATUS_ERROR) {
                        // was waiting or running when the app stopped
                        info.status = STATUS_PAUSED;
                    }
                }
                sRecords.put(info.url, info);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read " + file, e);
        }
    }

    /** Called with LOCK held. */
    private static void saveRecords() {
        JSONArray array = new JSONArray();
        try {
            for (DownloadFileInfo info : sRecords.values()) {
                JSONObject o = new JSONObject();
                o.put("url", info.url);
                o.put("fileName", info.fileName);
                o.put("filePath", info.filePath);
                o.put("fileSize", info.fileSize);
                o.put("downloadedSize", info.downloadedSize);
                o.put("status", info.status);
                o.put("createDatetime", info.createDatetime);
                o.put("completedDatetime", info.completedDatetime);
                array.put(o);
            }
            File file = recordsFile();
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(array.toString().getBytes("UTF-8"));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot save download records", e);
        }
    }

    /** Sets a status and saves, unless the task was stopped; returns false when stopped. */
    private static boolean setStatus(Task task, int status) {
        synchronized (LOCK) {
            if (task.stopped) {
                return false;
            }
            task.info.status = status;
            if (status == STATUS_COMPLETED) {
                task.info.completedDatetime = now();
            }
            if (status == STATUS_COMPLETED || status == STATUS_ERROR) {
                sTasks.remove(task.info.url);
            }
            saveRecords();
            return true;
        }
    }

    // ---- the download itself -------------------------------------------------------------------

    private static class Task implements Runnable {
        final DownloadFileInfo info;
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean started;
        volatile boolean stopped;
        /** stopped by delete or restart: ends without a callback */
        volatile boolean silent;
        volatile HttpURLConnection connection;

        /** delete the old file before downloading */
        private boolean fresh;

        Task(DownloadFileInfo info, boolean fresh) {
            this.info = info;
            this.fresh = fresh;
        }

        void stop(boolean silent) {
            this.silent = silent;
            this.stopped = true;
            HttpURLConnection c = connection;
            if (c != null) {
                new Thread(c::disconnect).start();
            }
        }

        @Override
        public void run() {
            Task previous;
            synchronized (LOCK) {
                if (stopped) {
                    return;
                }
                started = true;
                previous = sRunning.put(info.url, this);
            }
            try {
                if (previous != null) {
                    // a stopped download of the same file may still be writing: let it end first
                    previous.done.await();
                }
                work();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                synchronized (LOCK) {
                    if (sRunning.get(info.url) == this) {
                        sRunning.remove(info.url);
                    }
                }
                done.countDown();
            }
        }

        private void work() throws InterruptedException {
            int retries = 0;
            while (true) {
                try {
                    download();
                    return;
                } catch (HttpStatusException e) {
                    fail(e);
                    return;
                } catch (IOException e) {
                    if (stopped) {
                        onStopped();
                        return;
                    }
                    if (retries >= sConfig.retryDownloadTimes) {
                        fail(e);
                        return;
                    }
                    retries++;
                    if (!setStatus(this, STATUS_RETRYING)) {
                        onStopped();
                        return;
                    }
                    final int times = retries;
                    post(l -> {
                        if (l instanceof OnRetryableFileDownloadStatusListener) {
                            ((OnRetryableFileDownloadStatusListener) l).onFileDownloadStatusRetrying(info, times);
                        }
                    });
                    Thread.sleep(1000);
                }
            }
        }

        private void fail(IOException e) {
            if (stopped) {
                onStopped();
                return;
            }
            Log.e(TAG, "download failed: " + info.url, e);
            if (setStatus(this, STATUS_ERROR)) {
                OnFileDownloadStatusListener.FileDownloadStatusFailReason reason =
                        new OnFileDownloadStatusListener.FileDownloadStatusFailReason(e.getMessage(), e);
                post(l -> l.onFileDownloadStatusFailed(info.url, info, reason));
            }
        }

        private void onStopped() {
            synchronized (LOCK) {
                if (silent || sTasks.containsKey(info.url)) {
                    // deleted, restarted, or started again meanwhile
                    return;
                }
                info.status = STATUS_PAUSED;
                saveRecords();
            }
            post(l -> l.onFileDownloadStatusPaused(info));
        }

        private void download() throws IOException {
            if (!setStatus(this, STATUS_PREPARING)) {
                throw new IOException("stopped");
            }
            post(l -> l.onFileDownloadStatusPreparing(info));

            File file = new File(info.filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new HttpStatusException("cannot create folder " + dir);
            }
            if (fresh) {
                file.delete();
                fresh = false;
            }
            long have = file.exists() ? file.length() : 0;

            HttpURLConnection c = (HttpURLConnection) new URL(info.url).openConnection();
            connection = c;
            try {
                c.setConnectTimeout(sConfig.connectTimeout);
                c.setReadTimeout(30000);
                if (have > 0) {
                    c.setRequestProperty("Range", "bytes=" + have + "-");
                }
                if (stopped) {
                    throw new IOException("stopped");
                }
                int code = c.getResponseCode();
                long total;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    int length = c.getContentLength();
                    total = totalFromContentRange(c.getHeaderField("Content-Range"), length >= 0 ? have + length : -1);
                } else if (code == 416 && have > 0 && have == info.fileSize) {
                    // the file is already whole
                    total = have;
                } else if (code >= 200 && code < 300) {
                    have = 0;
                    total = c.getContentLength();
                } else {
                    throw new HttpStatusException("HTTP " + code + " for " + info.url);
                }
                info.fileSize = Math.max(total, 0);
                info.downloadedSize = have;
                if (!setStatus(this, STATUS_PREPARED)) {
                    throw new IOException("stopped");
                }
                post(l -> l.onFileDownloadStatusPrepared(info));
                if (!setStatus(this, STATUS_DOWNLOADING)) {
                    throw new IOException("stopped");
                }
                post(l -> l.onFileDownloadStatusDownloading(info, 0f, -1));

                if (code != 416) {
                    try (InputStream in = c.getInputStream();
                         RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                        out.setLength(have);
                        out.seek(have);
                        byte[] buffer = new byte[8192];
                        long lastTime = System.currentTimeMillis();
                        long lastBytes = have;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            if (stopped) {
                                throw new IOException("stopped");
                            }
                            out.write(buffer, 0, n);
                            info.downloadedSize += n;
                            long time = System.currentTimeMillis();
                            if (time - lastTime >= 500) {
                                float bytesPerSecond = (info.downloadedSize - lastBytes) * 1000f / (time - lastTime);
                                long remaining = info.fileSize > 0 && bytesPerSecond > 0
                                        ? (long) ((info.fileSize - info.downloadedSize) / bytesPerSecond) : -1;
                                float speed = bytesPerSecond / 1024f;
                                lastTime = time;
                                lastBytes = info.downloadedSize;
                                post(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                            }
                        }
                    }
                }
                if (stopped) {
                    throw new IOException("stopped");
                }
                if (info.fileSize > 0 && info.downloadedSize < info.fileSize) {
                    throw new IOException("connection closed at " + info.downloadedSize + " of " + info.fileSize);
                }
                info.fileSize = info.downloadedSize;
                if (setStatus(this, STATUS_COMPLETED)) {
                    post(l -> l.onFileDownloadStatusCompleted(info));
                }
            } finally {
                connection = null;
                c.disconnect();
            }
        }

        private static long totalFromContentRange(String contentRange, long fallback) {
            // "bytes 100-999/1000"
            if (contentRange != null) {
                int slash = contentRange.lastIndexOf('/');
                if (slash >= 0) {
                    try {
                        return Long.parseLong(contentRange.substring(slash + 1).trim());
                    } catch (NumberFormatException ignored) {
                        // fall back
                    }
                }
            }
            return fallback;
        }
    }

    /** A failure that retrying will not mend (HTTP error status, no folder). */
    private static class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
