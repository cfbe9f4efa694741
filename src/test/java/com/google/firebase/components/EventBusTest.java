package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.a.a_2;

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
        bus.a(String.class, own, e -> log.add("string " + e.b()));
        bus.a(Integer.class, e -> log.add("int " + e.b()));

        bus.a(new a_2<>(String.class, "early"));
        assertEquals(Collections.emptyList(), log);

        bus.a();
        assertEquals(Arrays.asList("own", "string early"), log);

        bus.a(new a_2<>(Integer.class, 7));
        assertEquals(Arrays.asList("own", "string early", "default", "int 7"), log);
    }
}
