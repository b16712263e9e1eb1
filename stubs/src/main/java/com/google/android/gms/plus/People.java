/*
 * Stand-in for Play services' Google+ People API (not served by any registry). The signed-in person
 * and the people in that person's circles are the settable fields me and visible.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class People {
    public static final class LoadPeopleResult implements Result {
        private final PersonBuffer personBuffer;

        LoadPeopleResult(PersonBuffer personBuffer) {
            this.personBuffer = personBuffer;
        }

        public PersonBuffer getPersonBuffer() {
            return personBuffer;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    /** This device's Google+ person; runners and tests may replace it. */
    public Person me = new Person("gp2001", "Gina Choi", "https://plus.example/gp2001.png", Person.Gender.FEMALE);
    /** The people in me's circles; runners and tests may add to it. */
    public final List<Person> visible = new ArrayList<>();

    People() {
        visible.add(new Person("gp2002", "Hana Yoon", "https://plus.example/gp2002.png", Person.Gender.FEMALE));
        visible.add(new Person("gp2003", "Ivan Jung", "https://plus.example/gp2003.png", Person.Gender.MALE));
    }

    /** The person with this ID in me's circles is signed in next, with me in the circles instead. */
    public static void signInAs(String id) {
        People people = Plus.PeopleApi;
        for (int i = 0; i < people.visible.size(); i++) {
            if (people.visible.get(i).getId().equals(id)) {
                people.me = people.visible.set(i, people.me);
            }
        }
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        client.checkConnected(Plus.API);
        return me;
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        return client.enqueue(Plus.API, () -> new LoadPeopleResult(new PersonBuffer(visible)));
    }
}
