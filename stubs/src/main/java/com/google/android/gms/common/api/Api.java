/* Stand-in for Play services' Api, the name of a service a client is built for (not served by any registry). */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
