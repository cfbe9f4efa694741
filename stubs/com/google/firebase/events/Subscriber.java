// Stand-in for the Firebase components subscriber (com.google.firebase.events.Subscriber): registers a handler for an event type.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
