/*
 * Stand-in for Facebook's users and graph (the real SDK reaches only Facebook's servers, which no
 * machine here reaches): the people whom the Facebook stand-in signs in, their friends, and what
 * the app posts for them. Runners and tests add users and friends and choose who signs in next.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Users {
    /** Names by Facebook ID. */
    public static final Map<String, String> names = new LinkedHashMap<>();
    /** Friends by Facebook ID; friendship goes both ways. */
    public static final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** Users who signed in to this app (the Graph lists only these as friends). */
    public static final Set<String> appUsers = new LinkedHashSet<>();
    /** The user who signs in at the next login dialog; null: the person cancels it. */
    public static String next;
    /** Every post and app request, oldest first: "<user> <graph path> <parameters>". */
    public static final List<String> posts = new ArrayList<>();

    static {
        add("100001", "Alice Kim");
        add("100002", "Bob Lee");
        add("100003", "Carol Park");
        befriend("100001", "100002");
        befriend("100001", "100003");
        next = "100001";
    }

    public static void add(String id, String name) {
        names.put(id, name);
        friends.putIfAbsent(id, new LinkedHashSet<String>());
    }

    public static void befriend(String id, String otherId) {
        friends.get(id).add(otherId);
        friends.get(otherId).add(id);
    }

    /** The login dialog signs this user in next. */
    public static void signInAs(String id) {
        next = id;
    }

    static synchronized void post(String line) {
        posts.add(line);
    }
}
