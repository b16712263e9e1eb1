/* Stand-in for the Facebook SDK's SessionState (see Users for why Facebook is a stand-in). */
package com.facebook;

public enum SessionState {
    OPENED, CLOSED, CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
