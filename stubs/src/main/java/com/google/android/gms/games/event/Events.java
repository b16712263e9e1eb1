/*
 * Stand-in for Play Games' Events (not served by any registry): increments add up per
 * event, a load returns what is held, and each increment moves the quests counting that event on.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Events {
    public static final class LoadEventsResult implements Result {
        private final EventBuffer events;

        LoadEventsResult(EventBuffer events) {
            this.events = events;
        }

        public EventBuffer getEvents() {
            return events;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    private final Map<String, Event> held = new LinkedHashMap<>();

    /** Nothing is cached apart from what is held, so forceReload changes nothing. */
    public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
        return client.enqueue(Games.API, () -> new LoadEventsResult(new EventBuffer(new ArrayList<>(held.values()))));
    }

    /** An event seen for the first time is named after its ID. */
    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        client.checkConnected(Games.API);
        Event old = held.get(eventId);
        long value = (old == null ? 0 : old.getValue()) + incrementAmount;
        held.put(eventId, new Event(eventId, old == null ? eventId : old.getName(), value));
        Games.Quests.progress(eventId, incrementAmount);
    }
}
