/* Stand-in for Play services' Result (not served by any registry). */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
