/* Stand-in for Play Games' PlayerStats, as plain fields (not served by any registry). */
package com.google.android.gms.games.stats;

/**
 * Unlike the read-only Play Games interface, these fields are public and writable; each reads
 * UNSET_VALUE until set.
 */
public class PlayerStats {
    public static final int UNSET_VALUE = -1;

    /** Minutes. */
    public float averageSessionLength = UNSET_VALUE;
    public float churnProbability = UNSET_VALUE;
    public int daysSinceLastPlayed = UNSET_VALUE;
    public int numberOfPurchases = UNSET_VALUE;
    public int numberOfSessions = UNSET_VALUE;
    public float sessionPercentile = UNSET_VALUE;
    public float spendPercentile = UNSET_VALUE;
    public float spendProbability = UNSET_VALUE;

    public float getAverageSessionLength() {
        return averageSessionLength;
    }

    public float getChurnProbability() {
        return churnProbability;
    }

    public int getDaysSinceLastPlayed() {
        return daysSinceLastPlayed;
    }

    public int getNumberOfPurchases() {
        return numberOfPurchases;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    public float getSessionPercentile() {
        return sessionPercentile;
    }

    public float getSpendPercentile() {
        return spendPercentile;
    }

    public float getSpendProbability() {
        return spendProbability;
    }
}
