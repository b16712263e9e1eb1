package com.zalvovan;

import java.util.List;

/**
 * The player's profile: the character in play and the tags kept for the player or a character.
 */
public class Profile {
    private static String characterID;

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
     * Sets the character that the game plays now.
     */
    public static void setCharacterID(String characterID) {
        Log.APICalled("void Profile.setCharacterID()", "characterID : " + characterID);
        Profile.characterID = characterID;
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
    public static void setTag(String tag, String characterID, SetTagListener listener) {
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
    public static void requestMyTag(String characterID, RequestMyTagListener listener) {
    }

    public interface SetTagListener {
        void onReceived(Result result);
    }

    public interface RequestMyTagListener {
        void onReceived(Result result, List<String> tagList);
    }
}
