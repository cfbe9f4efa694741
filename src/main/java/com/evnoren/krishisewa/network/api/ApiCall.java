/*
 * Holds what one request needs apart from its URL and fields: the context that ApiExecutor uses to
 * read api_base_url, the endpoint the call was created for, and a callback that is attached after
 * creation.
 */
package com.evnoren.krishisewa.network.api;

import android.content.Context;

/**
 * One call to an endpoint: the context and endpoint it was created for, and the callback that
 * hears its result.
 */
public class ApiCall {

    private final Context context;
    private final ApiRequestFactory.ApiEndpoint endpoint;
    /**
     * Not final, because it is attached through setCallback after ApiRequestFactory.create
     * returns. It must be set before ApiExecutor.execute, which reads it once when it starts.
     */
    private ApiCallback callback;

    ApiCall(Context context, ApiRequestFactory.ApiEndpoint endpoint) {
        this.context = context;
        this.endpoint = endpoint;
    }

    public Context getContext() {
        return context;
    }

    public ApiRequestFactory.ApiEndpoint getEndpoint() {
        return endpoint;
    }

    public ApiCallback getCallback() {
        return callback;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }
}
