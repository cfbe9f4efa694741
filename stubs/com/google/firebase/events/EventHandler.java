// Stand-in for the Firebase components event handler (com.google.firebase.events.EventHandler): hears one event of its type.
package com.google.firebase.events;

public interface EventHandler<T> {

    void handle(Event<T> event);
}
