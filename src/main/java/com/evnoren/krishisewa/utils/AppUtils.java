/*
 * Stateless static helpers: a connectivity check and a reduction of a date-time string to its date
 * part.
 */
package com.evnoren.krishisewa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Network check and date formatting used across the screens.
 */
public class AppUtils {

    /** Whether a connected network exists. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Turns the server's "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd"; text that does not parse comes
     * back unchanged.
     */
    public static String formatDate(String date) {
        try {
            // A new formatter is built on each call because SimpleDateFormat keeps mutable state.
            // Text holding only the date part fails to parse and is returned as it came.
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(server.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
