/* Stand-in for RxRetrofitLibrary's HttpDownManager, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpDownOnNextListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Downloads a DownInfo's url into its save path on an IO thread and reports start, progress,
 * completion or failure to its listener on the main thread.
 */
public class HttpDownManager {
    private static HttpDownManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .build();

    public static synchronized HttpDownManager getInstance() {
        if (instance == null) {
            instance = new HttpDownManager();
        }
        return instance;
    }

    /**
     * 开始下载
     */
    public void startDown(final DownInfo info) {
        final HttpDownOnNextListener<DownInfo> listener = info.getListener();
        Observable.<long[]>create(emitter -> download(info, emitter), Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<long[]>() {
                    @Override
                    public void onStart() {
                        info.setState(DownState.START);
                        listener.onStart();
                    }

                    @Override
                    public void onNext(long[] progress) {
                        info.setState(DownState.DOWN);
                        listener.updateProgress(progress[0], progress[1]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        info.setState(DownState.ERROR);
                        listener.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        info.setState(DownState.FINISH);
                        listener.onNext(info);
                        listener.onComplete();
                    }
                });
    }

    /**
     * Streams the body to the file, emitting {read, total} whenever the percentage moves
     * (every 64 KB when the length is unknown).
     */
    private void download(DownInfo info, Emitter<long[]> emitter) {
        Request request = new Request.Builder().url(info.getUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            File file = new File(info.getSavePath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // The file is opened without append and no Range header is sent, so each start
            // downloads from byte 0 and overwrites any partial file, whereas the library's manager
            // resumes from the saved read length with a Range request.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long read = 0;
                long lastMark = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    long mark = total > 0 ? read * 100 / total : read / 65536;
                    if (mark != lastMark) {
                        lastMark = mark;
                        emitter.onNext(new long[]{read, total});
                    }
                }
            }
            emitter.onCompleted();
        } catch (IOException e) {
            emitter.onError(e);
        }
    }
}
