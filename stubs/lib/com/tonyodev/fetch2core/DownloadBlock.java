// Stand-in for Fetch2 (not served here), written from ScrollingActivity's calls: a part of a download; downloads here are one part, so none is reported.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
