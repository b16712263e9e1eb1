/*
 * Stand-in for Play services' Google+ API (play-services-plus is not served by any registry, and
 * its calls reach only the Play services app): the API name a client is built with, and People.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api("Plus.API");

    public static final People PeopleApi = new People();

    private Plus() {
    }
}
