// Stand-in for the analytics connector's checks (firebase-analytics): plain rules on origin, name and params.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class AnalyticsRules {

    private AnalyticsRules() {
    }

    /** The origin is non-empty. */
    public static boolean isValidOrigin(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** The event name is non-empty and params holds no null key. */
    public static boolean isValidEvent(String name, Bundle params) {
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
    public static boolean isValidEvent(String origin, String name, Bundle params) {
        return isValidOrigin(origin) && isValidEvent(name, params);
    }

    /** A user property: a valid origin and a non-empty name. */
    public static boolean isValidUserProperty(String origin, String name) {
        return isValidOrigin(origin) && name != null && !name.isEmpty();
    }
}
