package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * A plug-in of the session: it hears the session's changes and the activity's lifecycle.
 */
public interface IRequest {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    /**
     * @param actionCode what changed (1, 2: world; 3, 4: sign-in; 5: channel connection)
     */
    void onUpdatedSession(int actionCode);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
