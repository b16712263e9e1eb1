/* Stand-in for Play services' AbstractDataBuffer (not served by any registry): loaded entities, emptied on close. */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataBuffer<T> {
    private List<T> items;

    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void release() {
        items = new ArrayList<>();
    }

    public void close() {
        release();
    }
}
