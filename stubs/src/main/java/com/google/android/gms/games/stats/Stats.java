/*
 * Stand-in for Play Games' Stats (not served by any registry).
 * Sessions, their average length and the days since the last one come from this device's
 * connections (GoogleApiClient.sessions); the rest is what held holds.
 */
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class Stats {
    public static final class LoadPlayerStatsResult implements Result {
        private final PlayerStats playerStats;

        LoadPlayerStatsResult(PlayerStats playerStats) {
            this.playerStats = playerStats;
        }

        public PlayerStats getPlayerStats() {
            return playerStats;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    /** This player's stats; runners and tests set the ones only the store and servers know. */
    public final PlayerStats held = new PlayerStats();

    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        return client.enqueue(Games.API, () -> {
            PlayerStats s = held;
            long now = System.currentTimeMillis();
            long ended = 0;
            float minutes = 0;
            int finished = 0;
            for (long[] session : GoogleApiClient.sessions) {
                if (session[1] != 0) {
                    finished++;
                    minutes += (session[1] - session[0]) / 60000f;
                    ended = Math.max(ended, session[1]);
                }
            }
            s.numberOfSessions = GoogleApiClient.sessions.size();
            if (finished > 0) {
                s.averageSessionLength = minutes / finished;
                s.daysSinceLastPlayed = (int) ((now - ended) / 86400000L);
            }
            return new LoadPlayerStatsResult(s);
        });
    }
}
