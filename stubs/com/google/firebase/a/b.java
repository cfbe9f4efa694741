// Stand-in for the Firebase components event handler (shrunk name b): hears one event of its type.
package com.google.firebase.a;

public interface b<T> {

    void a(a_2<T> event);
}
