/*
 * Stand-in for Play Games' Players (not served by any registry). The signed-in player is the
 * settable field current; by default one made up per process.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Random;

public class Players {
    /** This device's Play Games player; runners and tests may replace it. */
    public Player current;

    Players() {
        String id = "g" + String.format("%020d", new Random().nextLong() & Long.MAX_VALUE);
        current = new Player(id, "Player " + id.substring(id.length() - 4));
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        client.checkConnected(Games.API);
        return current;
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).getPlayerId();
    }
}
