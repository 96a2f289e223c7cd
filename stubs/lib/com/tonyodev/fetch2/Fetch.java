// Stand-in for Fetch2 (not served here), written from ScrollingActivity's calls: downloads each
// request's url into its file with an HTTP GET on a background thread, at most the configured
// number at once, and tells the listeners on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads are held only in memory and dropped from the map when they end, unlike Fetch2, which
 * stores its downloads in a database, so nothing survives a restart and the same request can be
 * enqueued again once it has finished.
 */
public class Fetch {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();

    private Fetch(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit);
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Download download = new Download(request);
        if (downloads.putIfAbsent(request.getId(), download) != null) {
            mainHandler.post(() -> func2.call(Error.ALREADY_QUEUED));
            return this;
        }
        mainHandler.post(() -> {
            func.call(request);
            for (FetchListener listener : listeners) {
                listener.onAdded(download);
                listener.onQueued(download, false);
            }
        });
        executor.execute(() -> run(download));
        return this;
    }

    /** Stops every queued and running download; each reports onCancelled. */
    public Fetch cancelAll() {
        for (Download download : downloads.values()) download.cancelled = true;
        return this;
    }

    /** Cancels every download, drops the listeners and stops the worker threads. */
    public void close() {
        cancelAll();
        listeners.clear();
        executor.shutdown();
    }

    private void run(Download download) {
        HttpURLConnection connection = null;
        try {
            if (download.cancelled) {
                tell(listener -> listener.onCancelled(download));
                return;
            }
            connection = (HttpURLConnection) new URL(download.request.getUrl()).openConnection();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                tell(listener -> listener.onError(download, Error.HTTP_ERROR, new IOException("HTTP " + status)));
                return;
            }
            download.total = connection.getContentLengthLong();
            // This always reports one block and an empty block list, whereas Fetch2 can split a
            // download into parallel blocks.
            tell(listener -> listener.onStarted(download, Collections.emptyList(), 1));
            File file = new File(download.request.getFile());
            file.getParentFile().mkdirs();
            long start = System.currentTimeMillis();
            int reported = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (download.cancelled) {
                        tell(listener -> listener.onCancelled(download));
                        return;
                    }
                    out.write(buffer, 0, n);
                    download.downloaded += n;
                    // Progress is reported on each whole-percent change, not on Fetch2's timed
                    // reporting interval; with an unknown size the progress stays at -1, so it is
                    // reported once.
                    if (download.getProgress() != reported) {
                        reported = download.getProgress();
                        long bytesPerSecond = download.downloaded * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        long eta = download.total > 0 ? (download.total - download.downloaded) * 1000 / Math.max(1, bytesPerSecond) : -1;
                        tell(listener -> listener.onProgress(download, eta, bytesPerSecond));
                    }
                }
            }
            tell(listener -> listener.onCompleted(download));
        } catch (IOException e) {
            tell(listener -> listener.onError(download, Error.CONNECTION_FAILED, e));
        } finally {
            if (connection != null) connection.disconnect();
            downloads.remove(download.getId());
        }
    }

    private interface Event {
        void to(FetchListener listener);
    }

    /** Delivers the event to the listeners of that moment, on the main thread. */
    private void tell(Event event) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) event.to(listener);
        });
    }
}
