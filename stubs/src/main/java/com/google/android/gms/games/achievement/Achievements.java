/* Stand-in for Play Games' Achievements (not served by any registry): unlocks and steps held in memory. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    public final Set<String> unlocked = new HashSet<>();
    /** Steps of each incremental achievement, added up. */
    public final Map<String, Integer> steps = new HashMap<>();

    public void unlock(GoogleApiClient client, String id) {
        client.checkConnected(Games.API);
        unlocked.add(id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        client.checkConnected(Games.API);
        steps.merge(id, numSteps, Integer::sum);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected(Games.API);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
