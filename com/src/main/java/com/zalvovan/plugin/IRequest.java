package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * A plug-in of the session: it hears the session's changes and the activity's lifecycle; each
 * call does nothing unless the plug-in overrides it.
 */
public interface IRequest {
    default void onCreatedSession() {
    }

    default void onInitializedSession() {
    }

    default void onSignedSession() {
    }

    /**
     * @param actionCode what changed (1, 2: world; 3, 4: sign-in; 5: channel connection)
     */
    default void onUpdatedSession(int actionCode) {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
