// Stand-in for the Firebase components publisher (com.google.firebase.events.Publisher): publishes an event.
package com.google.firebase.events;

public interface Publisher {

    void publish(Event<?> event);
}
