/*
 * Turns one Volley request into either a parsed object or a CommonUtils.ResultStatus for an
 * ApiCallback. Volley reads the headers and body built here, then parses the reply with
 * parseNetworkResponse. The outcome reaches the callback through deliverResponse or through
 * deliverError, which runs toStatus. Calling cancel clears the callback, so nothing is reported
 * afterwards.
 */
package com.elvirel.Services.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elvirel.BuildConfig;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the backend: a JSON POST to BuildConfig.BASE_URL + path with the user's token, or a
 * GET of an absolute URL. It queues itself on the RequestManager; the reply is parsed with Gson
 * into the given class and handed to the callback on the main thread.
 */
public class ApiRequest<T> extends Request<T> {

    private final String token;
    private final String jsonBody;
    private final Class<?> type;
    private ApiCallback callback;

    public ApiRequest(String path, String token, String jsonBody, RequestManager requestManager, String tag,
                      Class<?> type, ApiCallback callback) {
        // No error listener is given to Volley, because deliverError below is overridden to report
        // through the callback.
        super(Method.POST, BuildConfig.BASE_URL + path, null);
        this.token = token;
        this.jsonBody = jsonBody;
        this.type = type;
        this.callback = callback;
        // Queuing comes last, so every field is set before Volley may read it on another thread.
        requestManager.addRequest(this, tag);
    }

    public ApiRequest(String url, RequestManager requestManager, String tag, Class<?> type, ApiCallback callback) {
        super(Method.GET, url, null);
        this.token = null;
        this.jsonBody = null;
        this.type = type;
        this.callback = callback;
        requestManager.addRequest(this, tag);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // A null or empty token, such as the "" AuthService passes, adds no Authorization header.
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The GET constructor leaves the body null, so no body is sent, while an empty POST body
        // goes out as "{}".
        if (jsonBody == null) {
            return null;
        }
        return (jsonBody.isEmpty() ? "{}" : jsonBody).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 used when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Gson returns null for an empty reply, which then reaches onSuccess as null. The null
            // cache entry means the reply is not cached.
            return Response.success((T) new Gson().fromJson(json, type), null);
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // This ParseError carries no network response, so toStatus maps it to FAILED.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (callback != null) {
            callback.onError(toStatus(error));
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Clearing the callback means a reply that was already on its way is dropped.
        callback = null;
    }

    /**
     * The order of checks decides overlaps. An AuthFailureError is AUTH_ERROR whatever its code,
     * and a NetworkError that has a response falls through to the code check. For example, a
     * ServerError with code 403 gives AUTH_ERROR, while one with 500 gives SERVER_ERROR.
     */
    static CommonUtils.ResultStatus toStatus(VolleyError error) {
        if (error instanceof TimeoutError) {
            return CommonUtils.ResultStatus.TIME_OUT;
        }
        if (error instanceof NetworkError && error.networkResponse == null) {
            return CommonUtils.ResultStatus.CONNECTION;
        }
        if (error instanceof AuthFailureError) {
            return CommonUtils.ResultStatus.AUTH_ERROR;
        }
        if (error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            return code == 401 || code == 403 ? CommonUtils.ResultStatus.AUTH_ERROR : CommonUtils.ResultStatus.SERVER_ERROR;
        }
        if (error instanceof ServerError) {
            return CommonUtils.ResultStatus.SERVER_ERROR;
        }
        return CommonUtils.ResultStatus.FAILED;
    }
}
