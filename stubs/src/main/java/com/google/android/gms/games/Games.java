/*
 * Stand-in for Play Games' Games (not served by any registry, and its calls reach only the
 * Play services app): each API keeps this device's player data in memory.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

public final class Games {
    public static final Api API = new Api("Games.API");

    public static final Players Players = new Players();
    public static final Events Events = new Events();
    public static final Quests Quests = new Quests();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Videos Videos = new Videos();
    public static final Stats Stats = new Stats();

    private Games() {
    }
}
