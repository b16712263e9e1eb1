/*
 * Wraps the Facebook SDK session and Graph requests for the game's channel features. Every Graph
 * call goes through graph, which fails at once with a not-connected result when no session is
 * open. Otherwise it reports CHANNEL_ERROR with the Graph error, or SUCCESS with the response
 * JSON. Friends and invitations also use the game's server: Facebook IDs are mapped to player IDs
 * through ChannelManager, and invitations, inviters and their deletion are sent with HttpAsyncTask
 * to URLs that SessionImpl names. Those calls answer with com.zalvovan.Result, which toResult
 * turns into this package's Result.
 */
package net.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Facebook channel: the player's profile, friends, invitations and posts.
 */
public class Facebook {
    private static final String TAG = Facebook.class.getName();

    private static final String CHANNEL_NAME = "Facebook";

    /** Read permissions asked for at the next sign-in. */
    private static final List<String> permissions = new ArrayList<String>();

    /**
     * Adds read permissions asked for at the next Facebook sign-in.
     */
    public static void addPermissions(List<String> permissions) {
        Log.d(TAG, "addPermissions : " + permissions);
        if (permissions != null) {
            // Added permissions accumulate, duplicates included, and are asked for at every later
            // sign-in.
            Facebook.permissions.addAll(permissions);
        }
    }

    /**
     * The channel's sign-in: opens the Facebook session (through the login dialog when allowed)
     * and hands on the user's Facebook ID.
     */
    static void signIn(Activity activity, boolean allowLoginUI, final ChannelManager.SignInListener listener) {
        // The session gets a copy of the list, so a later addPermissions call doesn't change a
        // request already made.
        Session.openActiveSession(activity, allowLoginUI, new ArrayList<String>(permissions), new Session.StatusCallback() {
            public void call(Session session, SessionState state, Exception exception) {
                // Any state that is not open fails with CHANNEL_ERROR and the exception's text,
                // which is "null" when there is no exception.
                if (!state.isOpened()) {
                    listener.onSignIn(new Result(ChannelManager.CHANNEL_ERROR, String.valueOf(exception)), null);
                    return;
                }
                // An open session alone is not a sign-in: the listener gets the ID from the "me"
                // request, or that request's error result with a null ID.
                requestMyProfile(new RequestMyProfileListener() {
                    public void onReceived(Result result, FacebookProfile profile) {
                        listener.onSignIn(result, profile == null ? null : profile.getFacebookID());
                    }
                });
            }
        });
    }

    static void signOut() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Clears the cached token as well as closing; with no active session nothing happens.
            session.closeAndClearTokenInformation();
        }
    }

    public static void requestMyProfile(final RequestMyProfileListener listener) {
        graph("me", null, HttpMethod.GET, new GraphListener() {
            public void onReceived(Result result, JSONObject json) {
                // The profile's player ID is this session's player, not anything Facebook returns;
                // optString gives "" for a missing id or name.
                listener.onReceived(result, json == null ? null
                        : new FacebookProfile(SessionImpl.getInstance().getPlayerID(), json.optString("id"), json.optString("name")));
            }
        });
    }

    /**
     * Asks for the player's Facebook friends who play this game.
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        graph("me/friends", null, HttpMethod.GET, new GraphListener() {
            public void onReceived(Result result, JSONObject json) {
                // On a Graph error or with no open session, the listener still gets an empty list
                // along with the error result.
                if (json == null) {
                    listener.onReceived(result, new ArrayList<FacebookProfile>());
                    return;
                }
                final JSONArray data = json.optJSONArray("data");
                // For example, data [{id:"1",name:"A"},{id:"2",name:"B"}] gives ids ["1","2"].
                List<String> ids = new ArrayList<String>();
                for (int i = 0; i < data.length(); i++) {
                    ids.add(data.optJSONObject(i).optString("id"));
                }
                // data is final because the callback walks it again to pair each mapped player ID
                // with the friend's name.
                ChannelManager.getInstance().requestPlayerIDs(CHANNEL_NAME, ids, new ChannelManager.PlayerIDsListener() {
                    public void onReceived(com.zalvovan.Result result, Map<String, String> playerIDs) {
                        List<FacebookProfile> friends = new ArrayList<FacebookProfile>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject friend = data.optJSONObject(i);
                            // Friends the server doesn't map are dropped; with playerIDs
                            // {"2":"p9"}, the example above yields one profile (p9, "2", "B").
                            String playerID = playerIDs.get(friend.optString("id"));
                            if (playerID != null) {
                                friends.add(new FacebookProfile(playerID, friend.optString("id"), friend.optString("name")));
                            }
                        }
                        // The listener gets the server's result, not the Graph result.
                        listener.onReceived(toResult(result), friends);
                    }
                });
            }
        });
    }

    /**
     * Opens the invitation dialog and reports the Facebook IDs invited.
     */
    public static void inviteFriends(final String message, final String title, final InviteFriendsListener listener) {
        // The activity is taken now, before the profile request returns.
        final Activity activity = ActivityManager.getInstance().getActivity();
        // The profile comes first because the server call needs the inviter's player ID, Facebook
        // ID and name.
        requestMyProfile(new RequestMyProfileListener() {
            public void onReceived(Result result, final FacebookProfile me) {
                if (me == null) {
                    listener.onInvite(result, new ArrayList<String>());
                    return;
                }
                Bundle params = new Bundle();
                params.putString("message", message);
                params.putString("title", title);
                new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            public void onComplete(Bundle values, FacebookException error) {
                                // A reply without a "request" key counts as cancelled even with no
                                // error, and then the message ends in "null".
                                if (error != null || values == null || !values.containsKey("request")) {
                                    listener.onInvite(new Result(ChannelManager.CHANNEL_ERROR, "Invitation canceled " + error), new ArrayList<String>());
                                    return;
                                }
                                final List<String> invited = new ArrayList<String>();
                                // Recipients come back as to[0], to[1] and so on; the loop stops
                                // at the first missing index, so to[0] and to[1] give two IDs.
                                for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
                                    invited.add(values.getString("to[" + i + "]"));
                                }
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("playerID", me.getPlayerID());
                                params.put("channelID", me.getFacebookID());
                                params.put("name", me.getName());
                                // For example, ["11","12"] is sent as "11,12", and an empty list
                                // as "".
                                params.put("invitedIDs", TextUtils.join(",", invited));
                                HttpAsyncTask.request(SessionImpl.getInstance().getUrl("channelInviteUrl"), params, new HttpAsyncTask.JSONListener() {
                                    public void onReceived(com.zalvovan.Result result, JSONObject json) {
                                        // The invited IDs are reported whatever the server
                                        // answers; only the result tells whether it recorded them.
                                        listener.onInvite(toResult(result), invited);
                                    }
                                });
                            }
                        }).build().show();
            }
        });
    }

    /**
     * Asks for the players whose invitations this player received.
     */
    public static void requestInviters(final RequestInvitersListener listener) {
        Map<String, String> params = connectedParams();
        // Without a connected Facebook ID no request is sent; the listener gets the not-connected
        // result and an empty list.
        if (params == null) {
            listener.onReceived(notConnected(), new ArrayList<FacebookProfile>());
            return;
        }
        HttpAsyncTask.request(SessionImpl.getInstance().getUrl("channelInvitersUrl"), params, new HttpAsyncTask.JSONListener() {
            public void onReceived(com.zalvovan.Result result, JSONObject json) {
                List<FacebookProfile> inviters = new ArrayList<FacebookProfile>();
                JSONArray list = json.optJSONArray("inviters");
                // A missing "inviters" array gives an empty list.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject inviter = list.optJSONObject(i);
                    inviters.add(new FacebookProfile(inviter.optString("playerID"), inviter.optString("facebookID"), inviter.optString("name")));
                }
                listener.onReceived(toResult(result), inviters);
            }
        });
    }

    public static void deleteInviters(List<String> playerIDList, final DeleteInvitersListener listener) {
        Map<String, String> params = connectedParams();
        if (params == null) {
            listener.onDelete(notConnected());
            return;
        }
        // A null list is sent as an empty string; the channelID from connectedParams goes along
        // with it.
        params.put("playerIDs", playerIDList == null ? "" : TextUtils.join(",", playerIDList));
        HttpAsyncTask.request(SessionImpl.getInstance().getUrl("channelDeleteInvitersUrl"), params, new HttpAsyncTask.JSONListener() {
            public void onReceived(com.zalvovan.Result result, JSONObject json) {
                listener.onDelete(toResult(result));
            }
        });
    }

    public static void postPhoto(String message, Bitmap bitmap, PostPhotoListener listener) {
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putParcelable("picture", bitmap);
        // post calls exactly one listener: photo posts pass only the photo listener, and status
        // posts only the status one.
        post("me/photos", params, listener, null);
    }

    public static void postStatusUpdate(String message, String name, String picture, String link, String caption, String description, PostStatusUpdateListener listener) {
        Bundle params = feed(name, picture, link, caption, description);
        params.putString("message", message);
        post("me/feed", params, null, listener);
    }

    public static void postStatusUpdate(String name, String picture, String link, String caption, String description, Map<String, String> extras, PostStatusUpdateListener listener) {
        Bundle params = feed(name, picture, link, caption, description);
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                // Extras are put after the five feed fields, so a matching key overwrites them;
                // String.valueOf turns a null value into "null".
                params.putString(extra.getKey(), String.valueOf(extra.getValue()));
            }
        }
        post("me/feed", params, null, listener);
    }

    private static Bundle feed(String name, String picture, String link, String caption, String description) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("picture", picture);
        params.putString("link", link);
        params.putString("caption", caption);
        params.putString("description", description);
        return params;
    }

    private static void post(String graphPath, Bundle params, final PostPhotoListener photoListener, final PostStatusUpdateListener statusListener) {
        graph(graphPath, params, HttpMethod.POST, new GraphListener() {
            public void onReceived(Result result, JSONObject json) {
                // The photo listener is used when it is set, and otherwise the status listener.
                if (photoListener != null) {
                    photoListener.onPost(result);
                } else {
                    statusListener.onPost(result);
                }
            }
        });
    }

    /** A Graph request on the open session; a closed one fails at once. */
    private static void graph(String graphPath, Bundle params, HttpMethod method, final GraphListener listener) {
        Session session = Session.getActiveSession();
        // A missing or unopened session, for example after signOut, fails right away in the
        // caller's thread, with no network call.
        if (session == null || !session.isOpened()) {
            listener.onReceived(notConnected(), null);
            return;
        }
        new Request(session, graphPath, params, method, new Request.Callback() {
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    // The message is the Graph error code and message joined by a space.
                    listener.onReceived(new Result(ChannelManager.CHANNEL_ERROR, error.getErrorCode() + " " + error.getErrorMessage()), null);
                } else {
                    listener.onReceived(new Result(Result.SUCCESS, "Success"), response.getJSONObject());
                }
            }
        }).executeAsync();
    }

    private interface GraphListener {
        void onReceived(Result result, JSONObject json);
    }

    /** The server parameters of the Facebook ID connected to this player, or null. */
    private static Map<String, String> connectedParams() {
        // The lookup uses the same channel name that requestFriends sends with requestPlayerIDs.
        String channelID = ChannelManager.getInstance().getChannelID(CHANNEL_NAME);
        if (channelID == null) {
            return null;
        }
        // A new mutable map is made on each call, so deleteInviters can add its own key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelID", channelID);
        return params;
    }

    private static Result notConnected() {
        return new Result(ChannelManager.CHANNEL_ERROR, "Not connected to Facebook");
    }

    /**
     * Only the code and message carry over; the domain that com.zalvovan.Result holds is dropped.
     */
    static Result toResult(com.zalvovan.Result result) {
        return new Result(result.getCode(), result.getMessage());
    }

    /**
     * A Facebook user, with the player ID when the user plays this game.
     */
    public static class FacebookProfile {
        /**
         * For inviters this comes from the server's "playerID", and it is "" when that key is
         * missing.
         */
        private final String playerID;
        private final String facebookID;
        private final String name;

        public FacebookProfile(String playerID, String facebookID, String name) {
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getFacebookID() {
            return facebookID;
        }

        public String getName() {
            return name;
        }
    }

    public static interface RequestMyProfileListener {
        public void onReceived(Result result, FacebookProfile profile);
    }

    public static interface RequestFriendsListener {
        public void onReceived(Result result, List<FacebookProfile> friends);
    }

    /**
     * Gets the IDs the dialog reported even when the server call fails; the list is empty on
     * cancel or when the profile request fails.
     */
    public static interface InviteFriendsListener {
        public void onInvite(Result result, List<String> inviteFacebookIDs);
    }

    public static interface RequestInvitersListener {
        public void onReceived(Result result, List<FacebookProfile> inviters);
    }

    public static interface DeleteInvitersListener {
        public void onDelete(Result result);
    }

    public static interface PostPhotoListener {
        public void onPost(Result result);
    }

    public static interface PostStatusUpdateListener {
        public void onPost(Result result);
    }
}
