package com.evnoren.krishisewa.callback;

/**
 * Reports a tapped row to its screen: the row's position and the values the adapter hands on.
 */
public interface ResultCallback {

    void onResponse(int position, String value);

    void onResponseWithTitle(int position, String value, String title);

    void onResponseWithDetails(int position, String value, String description, String title);

    void onError(int position, String value);
}
