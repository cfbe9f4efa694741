package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide connector that passes events and user properties to AppMeasurement only when they
 * pass validation. Anything that fails validation is dropped without an error.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
    // lazily created shared instance
    private static volatile AnalyticsConnector c = null;
    private final AppMeasurement b_3;
    final Map<String, Object> a;

    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        o.a(appMeasurement);
        this.b_3 = appMeasurement;
        this.a = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(Context context) {
        o.a(context);
        o.a(context.getApplicationContext());
        // This is double-checked locking. c is volatile, so a thread that sees it non-null also
        // sees a fully constructed instance. The lock is on the interface class.
        if (c == null) {
            synchronized (AnalyticsConnector.class) {
                if (c == null) {
                    c = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context));
                }
            }
        }
        return c;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params becomes an empty Bundle, so the checks and logEventInternal always get a
        // non-null bundle.
        if (params == null) {
            params = new Bundle();
        }
        // All three checks must pass. They short-circuit, so later checks are skipped once one
        // fails.
        if (com.google.firebase.analytics.connector.internal.b.a(origin)
                && com.google.firebase.analytics.connector.internal.b.a(name, params)
                && com.google.firebase.analytics.connector.internal.b.a(origin, name, params)) {
            this.b_3.logEventInternal(origin, name, params);
        }
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        // value itself is not checked here, only origin and name.
        if (com.google.firebase.analytics.connector.internal.b.a(origin)
                && com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            this.b_3.setUserPropertyInternal(origin, name, value);
        }
    }
}
