// Stand-in for the null check of play-services-basement (shrunk name o): returns its argument, throws on null.
package com.google.android.gms.common.internal;

public final class o {

    private o() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
