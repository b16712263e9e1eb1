/*
 * Stand-in for the Facebook SDK's AppEventsLogger (its calls reach only Facebook's servers, which no
 * machine here reaches, and the package cannot be half real): it keeps what it is given in log,
 * one line a call, where runners and tests read it.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Every call, oldest first: "activateApp <appId>", "deactivateApp <appId>", "logEvent <appId> <name> <value> <Bundle>". */
    public static final List<String> log = new ArrayList<>();

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Context context, String applicationId) {
        record("activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        record("deactivateApp " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, 0.0, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record("logEvent " + applicationId + " " + eventName + " " + valueToSum + " " + parameters);
    }

    private static void record(String line) {
        synchronized (log) {
            log.add(line);
        }
    }
}
