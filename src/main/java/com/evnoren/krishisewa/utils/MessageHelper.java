/*
 * Writes the text at debug level under the caller's tag through android.util.Log.
 */
package com.evnoren.krishisewa.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class MessageHelper {

    public static void showMessage(String tag, String text) {
        Log.d(tag, text);
    }
}
