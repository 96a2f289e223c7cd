/*
 * Sends form-encoded POST requests through Volley and returns the response body as a string
 * through an onJfSResponse callback. The Activity variants can show the shared JfLoader before
 * queueing and hide it in both the success and the error callback; requestOnCtx takes a Context
 * and shows no loader. All variants share one static RequestQueue, created lazily from the first
 * caller's context. When Volley builds the body, getParams logs the URL with its parameters
 * through VRC.
 */
package com.evravan.jfdownloader.util;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evravan.jfdownloader.Logger;
import com.evravan.jfdownloader.VRC;

import java.util.HashMap;
import java.util.Map;

public class JfServer {

    /**
     * Log tag for the first two variants; the timeout variant logs under actName instead.
     */
    private static String tag = "API_URL";
    // One queue, and its dispatcher threads, serves every request of the app.
    private static RequestQueue requestQueue;

    /**
     * Shows the loader and uses the fixed 50-second timeout with one retry.
     */
    public static void request(Activity act, String url, HashMap<String, String> params, String actName, String apiName, onJfSResponse listener) {
        request(act, url, params, true, actName, apiName, listener);
    }

    /**
     * Shows the loader but uses the caller's timeout and retry count.
     */
    public static void request(Activity act, String url, HashMap<String, String> params, int timeout, int maxRetry, String actName, String apiName, onJfSResponse listener) {
        request(act, url, params, timeout, maxRetry, true, actName, apiName, listener);
    }

    /**
     * On a null activity nothing is queued and no callback runs; the listener is called without a
     * null check, so it must be non-null.
     */
    public static void request(Activity act, String url, HashMap<String, String> params, boolean withLoader, String actName, String apiName, onJfSResponse listener) {
        if (act != null) {
            if (withLoader) JfLoader.getInstance().showLoader(act);
            // Runs synchronously before the request is queued, so it always precedes onSuccess or
            // onError.
            listener.onRequestStart();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (withLoader) JfLoader.getInstance().hideLoader(act);
                    listener.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    if (withLoader) JfLoader.getInstance().hideLoader(act);
                    listener.onError(volleyError);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The empty map is used only for logging; params is returned as given, so a
                    // null map means Volley sends no body.
                    HashMap<String, String> logParams = params != null && params.size() > 0 ? params : new HashMap<>();
                    Logger.d(tag, actName + " => " + apiName + " : " + new VRC(url, logParams).getRequestedUrl());
                    return params;
                }
            };
            // 50,000 ms first timeout, one retry, multiplier 1.0: after a timeout the retry waits
            // 50,000 + 50,000 × 1.0 = 100,000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            // The queue is built once from whichever context arrives first and then reused by
            // every later request.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(act);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Same request as the Activity variant, with a null-context guard but no loader to show or
     * hide.
     */
    public static void requestOnCtx(Context ctx, String url, HashMap<String, String> params, String actName, String apiName, onJfSResponse listener) {
        if (ctx != null) {
            listener.onRequestStart();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    listener.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    listener.onError(volleyError);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> logParams = params != null && params.size() > 0 ? params : new HashMap<>();
                    Logger.d(tag, actName + " => " + apiName + " : " + new VRC(url, logParams).getRequestedUrl());
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(ctx);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Here getParams returns the empty map itself rather than a possible null.
     */
    public static void request(Activity act, String url, HashMap<String, String> params, int timeout, int maxRetry, boolean withLoader, String actName, String apiName, onJfSResponse listener) {
        if (act != null) {
            if (withLoader) JfLoader.getInstance().showLoader(act);
            listener.onRequestStart();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (withLoader) JfLoader.getInstance().hideLoader(act);
                    listener.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    if (withLoader) JfLoader.getInstance().hideLoader(act);
                    listener.onError(volleyError);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> requestParams = params != null && params.size() > 0 ? params : new HashMap<>();
                    Logger.d(actName, apiName + " : " + new VRC(url, requestParams).getRequestedUrl());
                    return requestParams;
                }
            };
            // With timeout 20000 and maxRetry 2, attempts get 20,000, 40,000 and 80,000 ms, since
            // each retry adds the current timeout times 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, maxRetry, 1.0f));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(act);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * After onRequestStart, exactly one of onSuccess or onError follows when Volley finishes the
     * request.
     */
    public interface onJfSResponse {
        void onRequestStart();

        void onSuccess(String success);

        void onError(VolleyError error);
    }

}
