/*
 * Stand-in for the Facebook SDK's Graph Request (see Users for why Facebook is a stand-in). It
 * answers "me" and "me/friends" (friends who use this app) from Users, and keeps
 * the posts to "me/photos" and "me/feed" in Users.posts. Answers come on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /**
     * The request runs at once on the calling thread, where the SDK runs it as a background task
     * that executeAsync returns; here only the callback is posted to the main looper.
     */
    public void executeAsync() {
        final Response response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(190, "The session is not open"));
        }
        String me = session.getUserId();
        try {
            if (httpMethod == HttpMethod.POST) {
                if (graphPath.equals("me/photos") && parameters.getParcelable("picture") == null) {
                    return new Response(null, new FacebookRequestError(324, "Requires upload file"));
                }
                StringBuilder line = new StringBuilder(me + " " + graphPath);
                for (String key : parameters.keySet()) {
                    line.append(" ").append(key).append("=").append(parameters.get(key));
                }
                Users.post(line.toString());
                return new Response(new JSONObject().put("id", me + "_" + Users.posts.size()), null);
            }
            if (graphPath.equals("me")) {
                return new Response(user(me), null);
            }
            if (graphPath.equals("me/friends")) {
                JSONArray data = new JSONArray();
                for (String id : Users.friends.get(me)) {
                    if (Users.appUsers.contains(id)) {
                        data.put(user(id));
                    }
                }
                return new Response(new JSONObject().put("data", data), null);
            }
        } catch (org.json.JSONException e) {
            return new Response(null, new FacebookRequestError(1, e.toString()));
        }
        // Any GET path other than the two handled above fails here with code 803, where the SDK
        // would send it on to the Graph API.
        return new Response(null, new FacebookRequestError(803, "Unknown path " + graphPath));
    }

    private static JSONObject user(String id) throws org.json.JSONException {
        return new JSONObject().put("id", id).put("name", Users.names.get(id));
    }
}
