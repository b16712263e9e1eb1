package com.zalvovan.everynetmarble;

import android.content.Context;

import com.zalvovan.EveryZalvovan;
import com.zalvovan.Result;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;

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
        if (!allowLoginUI) {
            requestMyProfile(context, new EveryZalvovan.RequestMyProfileListener() {
                public void onReceived(Result result, EveryZalvovan.EveryZalvovanProfile profile) {
                    listener.onSignIn(result, profile.getEveryZalvovanID());
                }
            });
        } else {
            ChannelManager.post("everyZalvovanSignInUrl", new HashMap<String, String>(), new ChannelManager.JSONListener() {
                public void onReceive(Result result, JSONObject json) {
                    if (json != null) {
                        EveryZalvovanDataManager.setPersistentToken(context, json.optString("token"));
                    }
                    listener.onSignIn(result, json == null ? null : json.optString("cn"));
                }
            });
        }
    }

    public void signOut(Context context) {
        EveryZalvovanDataManager.setPersistentToken(context, null);
    }

    public void requestMyProfile(Context context, final EveryZalvovan.RequestMyProfileListener listener) {
        Map<String, String> params = tokenParams(context);
        if (params == null) {
            listener.onReceived(notConnected(), new EveryZalvovan.EveryZalvovanProfile());
            return;
        }
        ChannelManager.post("everyZalvovanProfileUrl", params, new ChannelManager.JSONListener() {
            public void onReceive(Result result, JSONObject json) {
                EveryZalvovan.EveryZalvovanProfile profile = new EveryZalvovan.EveryZalvovanProfile();
                if (json != null) {
                    profile = new EveryZalvovan.EveryZalvovanProfile(json);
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
        ChannelManager.post("everyZalvovanFriendsUrl", params, new ChannelManager.JSONListener() {
            public void onReceive(Result result, JSONObject json) {
                final List<EveryZalvovan.EveryZalvovanProfile> friends = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
                List<String> ids = new ArrayList<String>();
                JSONArray list = json == null ? new JSONArray() : json.optJSONArray("friends");
                for (int i = 0; i < list.length(); i++) {
                    EveryZalvovan.EveryZalvovanProfile friend = new EveryZalvovan.EveryZalvovanProfile(list.optJSONObject(i));
                    friends.add(friend);
                    ids.add(friend.getEveryZalvovanID());
                }
                if (!result.isSuccess()) {
                    listener.onReceived(result, friends, new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
                    return;
                }
                ChannelManager.getInstance().requestPlayerIDs(EveryZalvovan.CHANNEL_NAME, ids, new ChannelManager.PlayerIDsListener() {
                    public void onReceived(Result result, Map<String, String> playerIDs) {
                        List<EveryZalvovan.EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
                        List<EveryZalvovan.EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
                        for (EveryZalvovan.EveryZalvovanProfile friend : friends) {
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
        if (token == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    private static Result notConnected() {
        return new Result(ChannelManager.CHANNEL_ERROR, "Not connected to EveryZalvovan");
    }
}
