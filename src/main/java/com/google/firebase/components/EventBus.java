package com.google.firebase.components;

import com.google.android.gms.common.internal.o;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Sends each event to the handlers registered under the key event.a() returns, each handler on its
 * own executor. Events published before a() runs are queued, then replayed.
 */
class EventBus implements com.google.firebase.a.c, com.google.firebase.a.d {

    // handlers with their executors, keyed by event type
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap();
    // default executor for handlers subscribed without one
    private final Executor c;
    // events queued until publishing is enabled; null afterwards
    private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque();

    EventBus(Executor executor) {
        this.c = executor;
    }

    /**
     * Returns the live entry set of a ConcurrentHashMap. The caller iterates it after the lock is
     * released, and a concurrent subscribe cannot break that iteration.
     */
    private synchronized Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
        Map<com.google.firebase.a.b<Object>, Executor> handlers = (Map) this.a.get(event.a());
        if (handlers == null) {
            return Collections.emptySet();
        }
        return handlers.entrySet();
    }

    final void a() {
        // Swapping b to null under the lock means the replay happens at most once. Dispatch runs
        // outside the lock. Events published during the replay go straight to handlers and may
        // overtake queued ones.
        Queue<com.google.firebase.a.a_2<?>> toProcess = null;
        synchronized (this) {
            if (this.b != null) {
                toProcess = this.b;
                this.b = null;
            }
        }
        if (toProcess != null) {
            for (com.google.firebase.a.a_2<?> event : toProcess) {
                a(event);
            }
        }
    }

    public void a(com.google.firebase.a.a_2<?> event) {
        o.a(event);
        synchronized (this) {
            // While b is non-null, events are only queued.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        for (Map.Entry<com.google.firebase.a.b<Object>, Executor> handlerWithExecutor : b(event)) {
            Executor executor = (Executor) handlerWithExecutor.getValue();
            executor.execute(() -> ((com.google.firebase.a.b) handlerWithExecutor.getKey()).a(event));
        }
    }

    @Override
    public <T> void a(Class<T> type, com.google.firebase.a.b<? super T> handler) {
        a(type, this.c, handler);
    }

    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> handler) {
        o.a(type);
        o.a(handler);
        o.a(executor);
        // Subscribing the same handler again for a type replaces its executor rather than adding a
        // second entry.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }
}
