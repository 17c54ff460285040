/*
 * Queues Volley requests on a queue owned by this instance, each with a two-minute timeout, no
 * retries and no caching, and cancels them by tag.
 */
package com.elvirel.Util.Common;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    public static final String TAG = "f";
    private RequestQueue requestQueue;

    public RequestManager(Context context) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

    }

    public <T> void addRequest(Request<T> request, String tag) {

        // Null or empty tags fall back to "f", so cancelRequests("f") also cancels every request
        // added without a tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // 120000 ms timeout, zero retries, and a backoff multiplier of 1 that has no effect
        // without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, 0, 1f));
        request.setShouldCache(false);
        requestQueue.add(request);

    }

    public void cancelRequests(Object tag) {

        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }

    }
}
