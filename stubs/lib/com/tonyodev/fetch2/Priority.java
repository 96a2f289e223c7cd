// Stand-in for Fetch2 (not served here), written from ScrollingActivity's calls: the priority of a request.
package com.tonyodev.fetch2;

public enum Priority {
    HIGH
}
