/*
 * Performs one HTTP request for an ApiCall on a new thread. The URL from RequestParams is moved
 * onto api_base_url, and the fields are form-encoded into the query for GET or into the body for
 * POST. The worker reads the status and body text and posts the result through a Handler bound to
 * the main looper, so the callback always runs on the main thread. Every HTTP status, 4xx and 5xx
 * included, goes to onResponse; only an IOException leads to onError.
 */
package com.evnoren.krishisewa.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evnoren.krishisewa.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a call's form fields to the backend on a background thread and hands the reply (or, when
 * no reply comes, an error code) to the call's callback on the main thread.
 */
public class ApiExecutor {

    public enum HttpMethod {
        GET, POST
    }

    /** Error code given to onError when the server could not be reached. */
    private static final int NO_RESPONSE = -1;

    private final ApiCall apiCall;
    private final RequestParams requestParams;

    public ApiExecutor(ApiCall apiCall, RequestParams requestParams) {
        this.apiCall = apiCall;
        this.requestParams = requestParams;
    }

    /**
     * Keeps the part of the URL after "/api/" (or a relative path as it is) and puts it behind the
     * api_base_url setting.
     */
    public static String resolveUrl(Context context, String url) {
        int index = url.indexOf("/api/");
        String path = index >= 0 ? url.substring(index + "/api/".length()) : url;
        return context.getString(R.string.api_base_url) + path;
    }

    public void execute(final HttpMethod method) {
        final String url = resolveUrl(apiCall.getContext(), requestParams.getUrl());
        final ApiCallback callback = apiCall.getCallback();
        // Created on the calling thread but bound to the main looper, so posts from the worker
        // thread always run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int status;
                    final String body;
                    String form = encode(requestParams.getParams());
                    // GET appends the form to the URL and joins with "&" when a query is already
                    // there: url "x?a=1" with form "b=2" gives "x?a=1&b=2". POST keeps the URL as
                    // it is and sends the form as the body.
                    String target = method == HttpMethod.GET && !form.isEmpty()
                            ? url + (url.contains("?") ? "&" : "?") + form : url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    try {
                        connection.setRequestMethod(method.name());
                        if (method == HttpMethod.POST) {
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=UTF-8");
                            OutputStream out = connection.getOutputStream();
                            out.write(form.getBytes("UTF-8"));
                            out.close();
                        }
                        status = connection.getResponseCode();
                        // Statuses of 400 and above carry their body on the error stream, where
                        // getInputStream would throw. read turns a null error stream into "".
                        body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    } finally {
                        // Runs even when writing or reading fails, so the connection is released
                        // before the catch block posts onError.
                        connection.disconnect();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(status, body);
                        }
                    });
                } catch (IOException e) {
                    // Reached by any IOException: a malformed URL, a refused connection, or a
                    // failed write or read. No status exists in that case, so the fixed
                    // NO_RESPONSE code is sent.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(NO_RESPONSE);
                        }
                    });
                }
            }
        }).start();
    }

    /** Form-encodes the fields in UTF-8; a null value is sent as an empty one. */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair except the first. Pairs follow the
                // iteration order of the given map.
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return form.toString();
    }

    /** Reads the whole stream as UTF-8 text; no stream gives "". */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
