package com.evravan.jfdownloader;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log so debug output can be routed or muted in one place.
 */
public class Logger {
    public static void d(String TAG,  String message)
    {
        Log.d(TAG,message);
    }
    /**
     * Accepts the same arguments as d but discards them, so calls can be silenced without
     * removing them.
     */
    public static void debugSilent(String TAG,  String message)
    {
    }

}
