/*
 * Plain holder that ApiExecutor.execute reads. The URL may be absolute with an "/api/" segment or
 * a bare relative path, and a null params map sends no fields.
 */
package com.evnoren.krishisewa.network.api;

import java.util.Map;

/**
 * The URL of a request and the form fields it sends.
 */
public class RequestParams {

    private String url;
    private Map<String, String> params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
