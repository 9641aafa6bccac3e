/*
 * Sends GET requests through one shared Volley queue, created on the first call. The reply text or
 * the error goes back to the caller's callback together with an int tag the caller chose, so one
 * callback can tell several requests apart.
 */
package com.drabetro.mobile.net.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Volley requests whose answers come back on the main thread.
 */
public class ApiRequests {

    /** Hears a request's reply text, or its error, with the request's tag. */
    public interface ResponseCallback {
        <T> void onSuccess(T data, int tag);

        void onError(VolleyError error, int tag);
    }

    private static RequestQueue queue;

    /** Sends a GET to url; callback hears the reply text. */
    public static void get(Context context, String url, final ResponseCallback callback, final int tag) {
        if (queue == null) {
            // The application context is used so the queue does not keep the screen that made the
            // first request.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is a String; onSuccess is generic, so the callback decides what type
                // to read it as.
                callback.onSuccess(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error, tag);
            }
        });
        // Replies are neither read from nor stored in Volley's cache, so every call reaches the
        // server.
        request.setShouldCache(false);
        queue.add(request);
    }
}
