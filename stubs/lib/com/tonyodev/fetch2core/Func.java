// Stand-in for Fetch2 (not served here), written from ScrollingActivity's calls: a callback with one result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
