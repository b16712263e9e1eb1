/*
 * Stand-in for the Facebook SDK's Session (see Users for why Facebook is a stand-in). The login
 * dialog signs in Users.next with the asked read permissions; the token stays on the device, so a
 * later open without the login UI signs the same user in again. Answers come on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session active;
    /** The user whose token the device keeps. */
    private static String cachedUser;

    private final String userId;
    private final List<String> permissions = new ArrayList<>();
    private SessionState state;

    private Session(String userId, SessionState state) {
        this.userId = userId;
        this.state = state;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static Session openActiveSession(Activity activity, final boolean allowLoginUI, final List<String> permissions,
            final StatusCallback callback) {
        final String user = allowLoginUI ? Users.next : cachedUser;
        final Session session = new Session(user, user == null ? SessionState.CLOSED_LOGIN_FAILED : SessionState.OPENED);
        if (user != null) {
            session.permissions.add("public_profile");
            if (permissions != null) {
                session.permissions.addAll(permissions);
            }
            cachedUser = user;
            Users.appUsers.add(user);
            active = session;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.call(session, session.state,
                        session.state.isOpened() ? null : new FacebookException(allowLoginUI ? "Log in canceled" : "No token"));
            }
        });
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /** Stand-in helper: the signed-in user's Facebook ID. */
    String getUserId() {
        return userId;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        cachedUser = null;
        if (active == this) {
            active = null;
        }
    }
}
