// Stand-in for com.thin.downloadmanager.ThinDownloadManager: downloads each request with OkHttp on
// its own threads, writes the file and calls the request's listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ThinDownloadManager {
    private static final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService executor;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                for (int attempt = 0; attempt <= request.retryPolicy.maxRetries; attempt++) {
                    try {
                        download(request);
                        post(request, 0, null);
                        return;
                    } catch (IOException e) {
                        error = String.valueOf(e.getMessage());
                    }
                }
                post(request, 1, error);
            }
        });
        return ids.incrementAndGet();
    }

    /** Lets the download threads end once the requests already added are done. */
    public void release() {
        executor.shutdown();
    }

    private void download(final DownloadRequest request) throws IOException {
        Request httpRequest = new Request.Builder().url(request.uri.toString()).build();
        try (Response response = client.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            File file = new File(request.destinationUri.getPath());
            file.getParentFile().mkdirs();
            final long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long downloaded = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.listener != null) {
                                int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                                request.listener.onProgress(request, total, downloaded, progress);
                            }
                        }
                    });
                }
            }
        }
    }

    private void post(final DownloadRequest request, final int errorCode, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.listener == null) {
                    return;
                }
                if (error == null) {
                    request.listener.onDownloadComplete(request);
                } else {
                    request.listener.onDownloadFailed(request, errorCode, error);
                }
            }
        });
    }
}
