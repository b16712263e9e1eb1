package com.zalvovan.core;

/**
 * The stages of the session, in order.
 */
public enum SessionStatus {
    NONE, INITIALIZING, INITIALIZED, SIGNING, SIGNED;

    /**
     * Negative when this stage comes before the other, 0 when equal, positive after.
     */
    public int compare(SessionStatus other) {
        return ordinal() - other.ordinal();
    }
}
