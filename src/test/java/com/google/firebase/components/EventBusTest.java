/*
 * Checks that EventBus holds an event published before enablePublishing and delivers it only once
 * publishing is enabled. Each subscriber must get only events of its own type, run on the executor
 * passed to subscribe or, without one, on the bus's default executor. Both executors log their
 * name before running the task, so the log shows which one carried each delivery.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class EventBusTest {

    @Test
    public void holdsEarlyEventsUntilEnabledThenDeliversEachToItsTypeOnItsExecutor() {
        final List<String> log = new ArrayList<>();
        EventBus bus = new EventBus(r -> { log.add("default"); r.run(); });
        Executor own = r -> { log.add("own"); r.run(); };
        bus.subscribe(String.class, own, e -> log.add("string " + e.getPayload()));
        bus.subscribe(Integer.class, e -> log.add("int " + e.getPayload()));

        bus.publish(new Event<>(String.class, "early"));
        assertEquals(Collections.emptyList(), log);

        bus.enablePublishing();
        assertEquals(Arrays.asList("own", "string early"), log);

        bus.publish(new Event<>(Integer.class, 7));
        assertEquals(Arrays.asList("own", "string early", "default", "int 7"), log);
    }
}
