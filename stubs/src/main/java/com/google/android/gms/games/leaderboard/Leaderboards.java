/* Stand-in for Play Games' Leaderboards (not served by any registry): keeps each board's best score. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    /** The player's best score per leaderboard ID. */
    public final Map<String, Long> bestScores = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.checkConnected(Games.API);
        bestScores.merge(leaderboardId, score, Math::max);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected(Games.API);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
