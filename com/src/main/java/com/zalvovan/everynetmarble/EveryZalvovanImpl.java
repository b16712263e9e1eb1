/*
 * Signs a player in to the Every Zalvovan channel and reads the member's profile and friends.
 * Sign-in through the page stores the returned token through EveryZalvovanDataManager. The profile
 * and friends requests send that token, and without one they answer at once with CHANNEL_ERROR.
 * The friends request chains a ChannelManager lookup that splits the friends by whether they play
 * this game. Service URLs come from SessionImpl's constants, so they are null until initialization
 * succeeds.
 */
package com.zalvovan.everynetmarble;

import android.content.Context;

import com.zalvovan.EveryZalvovan;
import com.zalvovan.Result;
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
 * The Every Zalvovan channel's requests: its sign-in, which keeps the member's token through
 * EveryZalvovanDataManager, and the profile and friends that the token gives.
 */
public class EveryZalvovanImpl {

    private EveryZalvovanImpl() {
    }

    public static EveryZalvovanImpl getInstance() {
        return EveryZalvovanImplHolder.instance;
    }

    private static class EveryZalvovanImplHolder {
        static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
    }

    /**
     * The channel's sign-in: the sign-in page, when it may be shown, signs a member in and keeps
     * the token; else the kept token signs the member in again. The listener gets the member's
     * Every Zalvovan ID.
     */
    public void signIn(final Context context, boolean allowLoginUI, final ChannelManager.SignInListener listener) {
        // Without the page, a stored token stands in for sign-in: the profile request returns
        // either the member's ID or, with no token, CHANNEL_ERROR and the ID of an empty profile.
        if (!allowLoginUI) {
            requestMyProfile(context, new EveryZalvovan.RequestMyProfileListener() {
                public void onReceived(Result result, EveryZalvovan.EveryZalvovanProfile profile) {
                    listener.onSignIn(result, profile.getEveryZalvovanID());
                }
            });
        } else {
            HttpAsyncTask.request(SessionImpl.getInstance().getUrl("everyZalvovanSignInUrl"), new HashMap<String, String>(), new HttpAsyncTask.JSONListener() {
                public void onReceived(Result result, JSONObject json) {
                    if (result.isSuccess()) {
                        // The token is kept only on success, so a failed page sign-in leaves any
                        // earlier token in place.
                        EveryZalvovanDataManager.setPersistentToken(context, json.optString("token"));
                    }
                    // The "cn" field is the signed-in member's ID; the null default makes a
                    // missing field give null.
                    listener.onSignIn(result, json.optString("cn", null));
                }
            });
        }
    }

    public void signOut(Context context) {
        // Clearing the token makes tokenParams return null, so later profile and friends requests
        // fail with CHANNEL_ERROR without a network call.
        EveryZalvovanDataManager.setPersistentToken(context, null);
    }

    public void requestMyProfile(Context context, final EveryZalvovan.RequestMyProfileListener listener) {
        Map<String, String> params = tokenParams(context);
        if (params == null) {
            // Answers synchronously, on the caller's thread, before any request is made.
            listener.onReceived(notConnected(), new EveryZalvovan.EveryZalvovanProfile());
            return;
        }
        HttpAsyncTask.request(SessionImpl.getInstance().getUrl("everyZalvovanProfileUrl"), params, new HttpAsyncTask.JSONListener() {
            public void onReceived(Result result, JSONObject json) {
                EveryZalvovan.EveryZalvovanProfile profile = new EveryZalvovan.EveryZalvovanProfile();
                if (result.isSuccess()) {
                    profile = new EveryZalvovan.EveryZalvovanProfile(json);
                    // The profile is tied to this session's player, not looked up.
                    profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                }
                listener.onReceived(result, profile);
            }
        });
    }

    public void requestFriends(Context context, final EveryZalvovan.RequestFriendsListener listener) {
        Map<String, String> params = tokenParams(context);
        if (params == null) {
            listener.onReceived(notConnected(),
                    new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
            return;
        }
        HttpAsyncTask.request(SessionImpl.getInstance().getUrl("everyZalvovanFriendsUrl"), params, new HttpAsyncTask.JSONListener() {
            public void onReceived(Result result, JSONObject json) {
                final List<EveryZalvovan.EveryZalvovanProfile> friends = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
                List<String> ids = new ArrayList<String>();
                JSONArray list = json.optJSONArray("friends");
                // The null check lets a missing "friends" array yield an empty list.
                for (int i = 0; list != null && i < list.length(); i++) {
                    EveryZalvovan.EveryZalvovanProfile friend = new EveryZalvovan.EveryZalvovanProfile(list.optJSONObject(i));
                    friends.add(friend);
                    ids.add(friend.getEveryZalvovanID());
                }
                if (!result.isSuccess()) {
                    listener.onReceived(result, friends, new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                    return;
                }
                // The lookup runs only on success, and its result, not the friends request's,
                // reaches the listener.
                ChannelManager.getInstance().requestPlayerIDs(EveryZalvovan.CHANNEL_NAME, ids, new ChannelManager.PlayerIDsListener() {
                    public void onReceived(Result result, Map<String, String> playerIDs) {
                        List<EveryZalvovan.EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
                        List<EveryZalvovan.EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
                        for (EveryZalvovan.EveryZalvovanProfile friend : friends) {
                            // A friend whose ID has no entry gets a null player ID and lands in
                            // buddyList; one with an entry goes to appBuddyList. For friends A and
                            // B and an answer mapping only A, A goes to appBuddyList with its
                            // player ID and B goes to buddyList, and each list keeps the friends'
                            // order.
                            friend.setPlayerID(playerIDs.get(friend.getEveryZalvovanID()));
                            (friend.getPlayerID() == null ? buddyList : appBuddyList).add(friend);
                        }
                        listener.onReceived(result, appBuddyList, buddyList);
                    }
                });
            }
        });
    }

    private static Map<String, String> tokenParams(Context context) {
        String token = EveryZalvovanDataManager.getPersistentToken(context);
        // A null token means not connected, and callers treat the null map that way.
        if (token == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    private static Result notConnected() {
        // 65537 is ChannelManager's shared channel failure code.
        return new Result(ChannelManager.CHANNEL_ERROR, "Not connected to EveryZalvovan");
    }
}
