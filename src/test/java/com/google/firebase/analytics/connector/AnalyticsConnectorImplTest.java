/*
 * Checks that AnalyticsConnectorImpl passes a valid event on to AppMeasurement and drops events
 * with an empty origin or an empty name. Counting from the size before logging keeps earlier
 * events out of the check. Exactly one new entry must appear, with origin "app", name
 * crop_selected and the same crop value in its bundle.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {

    @Test
    public void validEventReachesAppMeasurementAndInvalidOneIsDropped() {
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(RuntimeEnvironment.getApplication());
        List<AppMeasurement.Entry> events = AppMeasurement.getInstance(RuntimeEnvironment.getApplication()).getEvents();
        int before = events.size();
        Bundle params = new Bundle();
        params.putString("crop", "wheat");

        connector.logEvent("app", "crop_selected", params);
        connector.logEvent("", "crop_selected", params);
        connector.logEvent("app", "", null);

        assertEquals(before + 1, events.size());
        AppMeasurement.Entry entry = events.get(before);
        assertEquals("app", entry.origin);
        assertEquals("crop_selected", entry.name);
        assertEquals("wheat", ((Bundle) entry.value).getString("crop"));
    }
}
