/* Stand-in for Play Games' EventBuffer (not served by any registry). */
package com.google.android.gms.games.event;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class EventBuffer extends AbstractDataBuffer<Event> {
    public EventBuffer(List<Event> events) {
        super(events);
    }
}
