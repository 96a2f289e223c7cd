/*
 * Builds a request URL from a base URL and its own copy of a parameter map, with the pairs joined
 * as key=value after a question mark.
 */
package com.evravan.jfdownloader;

import java.util.HashMap;
import java.util.Map;

public class VRC {
    String url;
    HashMap<String, String> params = new HashMap<String, String>();

    public VRC(String url, Map<String, String> p) {
        this.url = url;

        this.params.putAll(p);
    }

    public String getRequestedUrl() {
        StringBuilder buffer = new StringBuilder(this.url + "?");
        for (int i = 0; i < this.params.size(); ++i) {
            String s = this.params.keySet().toArray()[i].toString();
            buffer.append(s);
            buffer.append("=");
            buffer.append(this.params.get(s));
            buffer.append("&");
        }
        // This removes the trailing & or, when there are no parameters, the lone ?, so an empty
        // map yields the bare URL.
        buffer = new StringBuilder(buffer.substring(0, buffer.length() - 1));
        return buffer.toString();
    }

}
