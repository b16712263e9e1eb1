/* Stand-in for Play services' Google+ PersonBuffer (not served by any registry). */
package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PersonBuffer extends AbstractDataBuffer<Person> {
    public PersonBuffer(List<Person> people) {
        super(people);
    }
}
