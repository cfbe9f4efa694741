// Stand-in for the analytics connector's checks (firebase-analytics): plain rules on origin, name and params.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b {

    private b() {
    }

    /** The origin is non-empty. */
    public static boolean a(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** The event name is non-empty and params holds no null key. */
    public static boolean a(String name, Bundle params) {
        if (name == null || name.isEmpty() || params == null) {
            return false;
        }
        for (String key : params.keySet()) {
            if (key == null) {
                return false;
            }
        }
        return true;
    }

    /** The whole event: a valid origin with a valid name and params. */
    public static boolean a(String origin, String name, Bundle params) {
        return a(origin) && a(name, params);
    }

    /** A user property: a valid origin and a non-empty name. */
    public static boolean a(String origin, String name) {
        return a(origin) && name != null && !name.isEmpty();
    }
}
