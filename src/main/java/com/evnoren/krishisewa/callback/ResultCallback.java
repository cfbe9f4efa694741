/*
 * Lets a list row hand a tap back to its screen through one of four methods, chosen by how much
 * the row has to report.
 */
package com.evnoren.krishisewa.callback;

/**
 * Reports a tapped row to its screen: the row's position and the id (with the title, and a group's
 * category id) of what it shows.
 */
public interface ResultCallback {

    void onResponse(int position, String id);

    void onResponseWithTitle(int position, String title, String id);

    void onResponseWithDetails(int position, String title, String categoryId, String id);

    void onError(int position, String id);
}
