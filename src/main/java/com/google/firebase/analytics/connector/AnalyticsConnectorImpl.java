/*
 * Passes analytics events and user properties on to one AppMeasurement, but only those that
 * AnalyticsRules accepts. The first getInstance call builds the single connector from the
 * AppMeasurement for the given context. Later calls return that same connector, whatever context
 * they pass. Calls that fail validation are dropped without an error.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.internal.AnalyticsRules;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    // lazily created shared instance
    private static volatile AnalyticsConnector instance = null;
    private final AppMeasurement appMeasurement;
    final Map<String, Object> a;

    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        // A null AppMeasurement fails here, so the connector never holds null.
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.a = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(Context context) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(context.getApplicationContext());
        // This is double-checked locking. instance is volatile, so a thread that sees it non-null also
        // sees a fully constructed instance. The lock is on the interface class.
        if (instance == null) {
            synchronized (AnalyticsConnector.class) {
                if (instance == null) {
                    instance = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context));
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params becomes an empty Bundle, so the checks and the logging call always receive
        // a bundle.
        if (params == null) {
            params = new Bundle();
        }
        // All three checks must pass: the origin, the event name with its params, and the
        // combination of origin, name and params. Otherwise nothing is logged.
        if (AnalyticsRules.isValidOrigin(origin)
                && AnalyticsRules.isValidEvent(name, params)
                && AnalyticsRules.isValidEvent(origin, name, params)) {
            this.appMeasurement.logEventInternal(origin, name, params);
        }
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        // Both the origin and the origin-name pair must pass. Otherwise the property is not set.
        if (AnalyticsRules.isValidOrigin(origin)
                && AnalyticsRules.isValidUserProperty(origin, name)) {
            this.appMeasurement.setUserPropertyInternal(origin, name, value);
        }
    }
}
