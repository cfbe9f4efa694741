package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Sends each event to the handlers registered under the key event.getType() returns, each handler on
 * its own executor. Events published before enablePublishing() runs are queued, then replayed.
 */
class EventBus implements Subscriber, Publisher {

    // handlers with their executors, keyed by event type
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    // default executor for handlers subscribed without one
    private final Executor defaultExecutor;
    // events queued until publishing is enabled; null afterwards
    private Queue<Event<?>> pendingEvents = new ArrayDeque();

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns the live entry set of a ConcurrentHashMap. The caller iterates it after the lock is
     * released, and a concurrent subscribe cannot break that iteration.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        if (handlers == null) {
            return Collections.emptySet();
        }
        return handlers.entrySet();
    }

    final void enablePublishing() {
        // Swapping pendingEvents to null under the lock means the replay happens at most once. Dispatch runs
        // outside the lock. Events published during the replay go straight to handlers and may
        // overtake queued ones.
        Queue<Event<?>> toProcess = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                toProcess = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (toProcess != null) {
            for (Event<?> event : toProcess) {
                publish(event);
            }
        }
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // While pendingEvents is non-null, events are only queued.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> handlerWithExecutor : getHandlers(event)) {
            Executor executor = handlerWithExecutor.getValue();
            executor.execute(() -> ((EventHandler) handlerWithExecutor.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Subscribing the same handler again for a type replaces its executor rather than adding a
        // second entry.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }
}
