// Stand-in for the app measurement (analytics) service (play-services-measurement): keeps what it is handed, sends nothing.
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurement {

    /** One call: origin, name and the params Bundle (events) or the value (user properties). */
    public static final class Entry {
        public final String origin;
        public final String name;
        public final Object value;

        Entry(String origin, String name, Object value) {
            this.origin = origin;
            this.name = name;
            this.value = value;
        }
    }

    private static AppMeasurement instance;

    private final List<Entry> events = new CopyOnWriteArrayList<>();
    private final List<Entry> userProperties = new CopyOnWriteArrayList<>();

    public static synchronized AppMeasurement getInstance(Context context) {
        if (instance == null) {
            instance = new AppMeasurement();
        }
        return instance;
    }

    /**
     * Only appends to an in-memory list in this stub; the real class passes the event to the
     * measurement service.
     */
    public void logEventInternal(String origin, String name, Bundle params) {
        events.add(new Entry(origin, name, params));
    }

    public void setUserPropertyInternal(String origin, String name, Object value) {
        userProperties.add(new Entry(origin, name, value));
    }

    public List<Entry> getEvents() {
        return events;
    }

    public List<Entry> getUserProperties() {
        return userProperties;
    }
}
