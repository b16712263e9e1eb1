/*
 * Stand-in for Play Games' Quests (not served by any registry). Runners and tests add quests
 * with addQuest (on a device the game's console holds them); event increments move them on, a
 * completed quest reaches the registered listeners, a claim answers with the milestone's reward.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Quests {
    /** Selectors 1 to 6 pick the quest state of the same number. */
    public static final int SELECT_COMPLETED_UNCLAIMED = 101;
    public static final int SELECT_ENDING_SOON = 102;
    public static final int SELECT_RECENTLY_FAILED = 103;
    public static final int[] SELECT_ALL_QUESTS = {1, 2, 3, 4, 101, 5, 102, 6, 103};
    public static final int STATUS_MILESTONE_CLAIMED_PREVIOUSLY = 8000;
    public static final int STATUS_MILESTONE_CLAIM_FAILED = 8001;

    public static final class LoadQuestsResult implements Result {
        private final QuestBuffer quests;

        LoadQuestsResult(QuestBuffer quests) {
            this.quests = quests;
        }

        public QuestBuffer getQuests() {
            return quests;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    public static final class ClaimMilestoneResult implements Result {
        private final Status status;
        private final Quest quest;

        ClaimMilestoneResult(int statusCode, Quest quest) {
            this.status = new Status(statusCode);
            this.quest = quest;
        }

        public Quest getQuest() {
            return quest;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private final Map<String, Quest> held = new LinkedHashMap<>();
    private final List<QuestUpdateListener> listeners = new ArrayList<>();

    /**
     * Stand-in helper, static so that a script line reaches it: a quest the player has accepted, done
     * when eventId has counted up to target.
     */
    public static Quest addQuest(String questId, String name, String description, int type,
            String eventId, int target, String rewardData) {
        Quest quest = new Quest(questId, name, description, type,
                new Milestone(questId + "_1", eventId, target, rewardData.getBytes(StandardCharsets.UTF_8)));
        Games.Quests.held.put(questId, quest);
        return quest;
    }

    /** Stand-in helper, called by Events.increment: counts the event on the accepted quests that track it. */
    public void progress(String eventId, long amount) {
        for (final Quest quest : held.values()) {
            Milestone m = quest.getCurrentMilestone();
            if (quest.state != Quest.STATE_ACCEPTED || !m.eventId.equals(eventId)) {
                continue;
            }
            m.currentProgress += amount;
            if (m.currentProgress >= m.targetProgress) {
                m.state = Milestone.STATE_COMPLETED_NOT_CLAIMED;
                quest.state = Quest.STATE_COMPLETED;
                for (final QuestUpdateListener l : new ArrayList<>(listeners)) {
                    new Handler(Looper.getMainLooper()).post(() -> l.onQuestCompleted(quest));
                }
            }
        }
    }

    private static boolean selected(Quest q, int selector) {
        if (selector == SELECT_COMPLETED_UNCLAIMED) {
            return q.getCurrentMilestone().state == Milestone.STATE_COMPLETED_NOT_CLAIMED;
        }
        if (selector == SELECT_RECENTLY_FAILED) {
            return q.state == Quest.STATE_FAILED;
        }
        return q.state == selector; // no quest here has an end time, so none is ending soon
    }

    /** Quests come in the order they were added. */
    public PendingResult<LoadQuestsResult> load(GoogleApiClient client, final int[] questSelectors,
            int sortOrder, boolean forceReload) {
        return client.enqueue(Games.API, () -> {
            List<Quest> found = new ArrayList<>();
            for (Quest q : held.values()) {
                for (int s : questSelectors) {
                    if (selected(q, s)) {
                        found.add(q);
                        break;
                    }
                }
            }
            return new LoadQuestsResult(new QuestBuffer(found));
        });
    }

    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, final String questId,
            final String milestoneId) {
        return client.enqueue(Games.API, () -> {
            Quest quest = held.get(questId);
            if (quest == null || !quest.getCurrentMilestone().getMilestoneId().equals(milestoneId)) {
                return new ClaimMilestoneResult(STATUS_MILESTONE_CLAIM_FAILED, null);
            }
            Milestone m = quest.getCurrentMilestone();
            if (m.state != Milestone.STATE_COMPLETED_NOT_CLAIMED) {
                return new ClaimMilestoneResult(m.state == Milestone.STATE_CLAIMED
                        ? STATUS_MILESTONE_CLAIMED_PREVIOUSLY : STATUS_MILESTONE_CLAIM_FAILED, quest);
            }
            m.state = Milestone.STATE_CLAIMED;
            return new ClaimMilestoneResult(0, quest);
        });
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        client.checkConnected(Games.API);
        listeners.add(listener);
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        client.checkConnected(Games.API);
        return new Intent("com.google.android.gms.games.VIEW_QUESTS").putExtra("selectors", questSelectors);
    }
}
