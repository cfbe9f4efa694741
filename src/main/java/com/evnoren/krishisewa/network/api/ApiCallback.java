/*
 * Implemented by callers of ApiExecutor, which runs both methods on the main thread.
 */
package com.evnoren.krishisewa.network.api;

/**
 * Hears how a request ended: the server's reply, or an error code when no reply came.
 */
public interface ApiCallback {

    void onResponse(int statusCode, String body);

    void onError(int errorCode);
}
