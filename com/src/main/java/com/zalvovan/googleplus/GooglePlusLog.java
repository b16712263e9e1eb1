/*
 * Turns a Google Play Games PlayerStats object into a game log record. It copies eight session,
 * churn and spending figures into a map keyed by the stat names and passes the map to LogImpl.
 */
package com.zalvovan.googleplus;

import com.google.android.gms.games.stats.PlayerStats;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusLog {
    public static final int GOOGLE_PLUS = 1000;

    public static void playerStats(PlayerStats playerStats) {
        Map<String, Object> logDataMap = new HashMap<String, Object>();
        logDataMap.put("AverageSessionLength", playerStats.getAverageSessionLength());
        logDataMap.put("DaysSinceLastPlayed", playerStats.getDaysSinceLastPlayed());
        logDataMap.put("ChurnProbability", playerStats.getChurnProbability());
        logDataMap.put("NumberOfPurchases", playerStats.getNumberOfPurchases());
        logDataMap.put("NumberOfSessions", playerStats.getNumberOfSessions());
        logDataMap.put("SessionPercentile", playerStats.getSessionPercentile());
        logDataMap.put("SpendPercentile", playerStats.getSpendPercentile());
        logDataMap.put("SpendProbability", playerStats.getSpendProbability());

        // Sent with log ID 1000, detail ID 1 and PCSeq "0"; because it goes through sendGameLog,
        // registered ILogEvent listeners also receive this map.
        LogImpl.getInstance().sendGameLog(GOOGLE_PLUS, 1, "0", logDataMap);
    }
}
