// Stand-in for the analytics connector interface (firebase-analytics) that AnalyticsConnectorImpl implements.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {

    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}
