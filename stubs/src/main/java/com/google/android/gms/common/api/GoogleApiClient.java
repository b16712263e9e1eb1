/*
 * Stand-in for Play services' GoogleApiClient (not served by any registry; the real one connects
 * only through the Play services app). connect() answers on the main looper through the callbacks:
 * it fails with GoogleApiAvailability.deviceStatus or signInResult, else connects.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class GoogleApiClient {
    /** The sign-in outcome once Play services are there (a ConnectionResult code); runners and tests set it. */
    public static int signInResult = ConnectionResult.SUCCESS;

    /** Play sessions on this device as {start, end} in ms (end 0 while connected); Games.Stats reads them. */
    public static final List<long[]> sessions = new ArrayList<>();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final Set<Api> apis = new HashSet<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    /** Calls made before the connection; they run once it is up. */
    private final List<Runnable> queue = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    private long[] session;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        main.post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (code == ConnectionResult.SUCCESS) {
                code = signInResult;
            }
            if (code != ConnectionResult.SUCCESS) {
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                    l.onConnectionFailed(new ConnectionResult(code));
                }
                return;
            }
            connected = true;
            session = new long[] {System.currentTimeMillis(), 0};
            sessions.add(session);
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                c.onConnected(null);
            }
            List<Runnable> queued = new ArrayList<>(queue);
            queue.clear();
            for (Runnable r : queued) {
                r.run();
            }
        });
    }

    /** Drops the connection and the calls still waiting for it. */
    public void disconnect() {
        if (connected) {
            session[1] = System.currentTimeMillis();
        }
        connected = false;
        connecting = false;
        queue.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Stand-in helper: the check a call that needs a live connection makes first. */
    public void checkConnected(Api api) {
        checkApi(api);
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /**
     * Stand-in helper: a call that answers later. The work runs on the main looper once the client
     * is connected (it waits until then) and its answer goes to the PendingResult.
     */
    public <R extends Result> PendingResult<R> enqueue(Api api, final Supplier<R> work) {
        checkApi(api);
        final PendingResult<R> pending = new PendingResult<>();
        Runnable run = () -> pending.setResult(work.get());
        if (connected) {
            main.post(run);
        } else {
            queue.add(run);
        }
        return pending;
    }

    private void checkApi(Api api) {
        if (!apis.contains(api)) {
            throw new IllegalArgumentException("GoogleApiClient is not configured to use " + api);
        }
    }
}
