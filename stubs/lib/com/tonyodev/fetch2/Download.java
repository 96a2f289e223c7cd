// Stand-in for Fetch2 (not served here), written from ScrollingActivity's calls: the state of one enqueued request.
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    volatile long downloaded;
    volatile long total = -1;
    volatile boolean cancelled;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    /** Percent downloaded, -1 while the size is unknown. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    /** Size in bytes, -1 when the server does not tell it. */
    public long getTotal() {
        return total;
    }
}
