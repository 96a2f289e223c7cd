// Stand-in for Fetch2 (not served here), written from ScrollingActivity's calls: why a download failed; its name is shown to the user.
package com.tonyodev.fetch2;

public enum Error {
    /** A request for the same url and file is queued or running. */
    ALREADY_QUEUED,
    /** The server answered with a status other than 2xx. */
    HTTP_ERROR,
    /** The connection or the file failed. */
    CONNECTION_FAILED
}
