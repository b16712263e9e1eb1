/* Stand-in for Play Games' Quest, with one milestone (not served by any registry). */
package com.google.android.gms.games.quest;

public class Quest {
    public static final int STATE_ACCEPTED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_FAILED = 6;

    private final String questId;
    private final String name;
    private final String description;
    private final int type;
    private final Milestone milestone;
    /**
     * Every quest starts accepted here, while Play Games also reports upcoming and open quests
     * that are not yet accepted.
     */
    int state = STATE_ACCEPTED;

    Quest(String questId, String name, String description, int type, Milestone milestone) {
        this.questId = questId;
        this.name = name;
        this.description = description;
        this.type = type;
        this.milestone = milestone;
    }

    public String getQuestId() {
        return questId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public Milestone getCurrentMilestone() {
        return milestone;
    }
}
