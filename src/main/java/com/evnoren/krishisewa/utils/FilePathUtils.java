/*
 * Turns a picked picture's URI into a filesystem path, directly for file: URIs and through the
 * content resolver for content: URIs.
 */
package com.evnoren.krishisewa.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked picture's URI.
 */
public class FilePathUtils {

    /** A file: URI's path, or a content: URI's MediaStore data column; null otherwise. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Asks only for the DATA column. A null cursor, an empty result or any other scheme
            // all end in the final null return.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws if the provider leaves out the column; the
                        // finally block still closes the cursor.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
