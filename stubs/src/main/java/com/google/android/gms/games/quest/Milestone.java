/* Stand-in for Play Games' Milestone (not served by any registry): counts one event up to a target. */
package com.google.android.gms.games.quest;

public class Milestone {
    public static final int STATE_NOT_COMPLETED = 2;
    public static final int STATE_COMPLETED_NOT_CLAIMED = 3;
    public static final int STATE_CLAIMED = 4;

    private final String milestoneId;
    private final byte[] completionRewardData;
    /**
     * Play Games exposes the event ID and both progress counts through getters; here they are
     * package fields that only Quests reads.
     */
    final String eventId;
    final long targetProgress;
    long currentProgress;
    int state = STATE_NOT_COMPLETED;

    Milestone(String milestoneId, String eventId, long targetProgress, byte[] completionRewardData) {
        this.milestoneId = milestoneId;
        this.eventId = eventId;
        this.targetProgress = targetProgress;
        this.completionRewardData = completionRewardData;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public int getState() {
        return state;
    }

    public byte[] getCompletionRewardData() {
        return completionRewardData;
    }
}
