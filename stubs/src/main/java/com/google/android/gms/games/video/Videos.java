/* Stand-in for Play Games' Videos (not served by any registry). */
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class Videos {
    public Intent getOverlayRecordingIntent(GoogleApiClient client) {
        client.checkConnected(Games.API);
        return new Intent("com.google.android.gms.games.VIDEO_OVERLAY");
    }
}
