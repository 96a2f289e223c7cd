// Stand-in for Fetch2 (not served here), written from ScrollingActivity's calls: the networks a request may use.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
