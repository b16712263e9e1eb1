package net.zalvovan;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zalvovan.Profile;

import java.util.List;

/**
 * The Google Plus channel: its Play Games client, the player's profile and friends.
 */
public class GooglePlus {
    private static final String TAG = GooglePlus.class.getName();

    private static GoogleApiClient googleApiClient = null;

    /**
     * @return the client of the Google Plus sign-in, or null before it
     */
    public static GoogleApiClient getGoogleAPIClient() {
        return googleApiClient;
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
    }

    /**
     * Asks for the player's friends: those who play this game, and the rest.
     */
    public static void requestFriends(RequestFriendsListener listener) {
    }

    /**
     * A Google Plus user, with the player ID when the user plays this game.
     */
    public static class GooglePlusProfile {
        private final String playerID;
        private final String googlePlusID;
        private final String nickname;
        private final String profileImageURL;
        private final Profile.Gender gender;

        public GooglePlusProfile(String playerID, String googlePlusID, String nickname, String profileImageURL, Profile.Gender gender) {
            this.playerID = playerID;
            this.googlePlusID = googlePlusID;
            this.nickname = nickname;
            this.profileImageURL = profileImageURL;
            this.gender = gender;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public Profile.Gender getGender() {
            return gender;
        }

        @Override
        public String toString() {
            return "GooglePlusProfile{playerID=" + playerID + ",googlePlusID=" + googlePlusID + ",nickname=" + nickname
                    + ",profileImageURL=" + profileImageURL + ",gender=" + gender + "}";
        }
    }

    public static interface RequestMyProfileListener {
        public void onReceived(Result result, GooglePlusProfile googlePlusProfile);
    }

    public static interface RequestFriendsListener {
        public void onReceived(Result result, List<GooglePlusProfile> appBuddyList, List<GooglePlusProfile> buddyList);
    }
}
