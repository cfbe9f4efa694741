// Stand-in for the Firebase components publisher (shrunk name d): publishes an event.
package com.google.firebase.a;

public interface d {

    void a(a_2<?> event);
}
