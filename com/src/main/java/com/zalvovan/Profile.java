package com.zalvovan;

import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's profile: the character in play and the tags kept for the player or a character.
 * Both are the game server's, at the constants' profileUrl (paths setCharacterID, setTag and
 * requestMyTag).
 */
public class Profile {
    /**
     * A profile's gender; getValue is the code that Unity receives.
     */
    public enum Gender {
        MALE(0), FEMALE(1), OTHER(2);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sets the character that the game plays now, on the profile server for this player.
     */
    public static void setCharacterID(String characterID) {
        ForumGuild.post("profileUrl", "setCharacterID", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
            }
        }, "characterId", characterID);
    }

    /**
     * Sets the player's tag.
     */
    public static void setTag(String tag, SetTagListener listener) {
        setTag(tag, null, listener);
    }

    /**
     * Sets the tag of a character; a null characterID sets the player's.
     */
    public static void setTag(String tag, String characterID, final SetTagListener listener) {
        ForumGuild.post("profileUrl", "setTag", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        }, "tag", tag, "characterId", characterID);
    }

    /**
     * Asks for the player's tags.
     */
    public static void requestMyTag(RequestMyTagListener listener) {
        requestMyTag(null, listener);
    }

    /**
     * Asks for a character's tags; a null characterID asks for the player's.
     */
    public static void requestMyTag(String characterID, final RequestMyTagListener listener) {
        ForumGuild.post("profileUrl", "requestMyTag", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                List<String> tagList = new ArrayList<String>();
                JSONArray tags = json.optJSONArray("tagList");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    tagList.add(tags.optString(i));
                }
                if (listener != null) {
                    listener.onReceived(result, tagList);
                }
            }
        }, "characterId", characterID);
    }

    public interface SetTagListener {
        void onReceived(Result result);
    }

    public interface RequestMyTagListener {
        void onReceived(Result result, List<String> tagList);
    }
}
