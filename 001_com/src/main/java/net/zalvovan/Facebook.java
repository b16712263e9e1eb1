package net.zalvovan;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * The Facebook channel: the player's profile, friends, invitations and posts.
 */
public class Facebook {
    private static final String TAG = Facebook.class.getName();

    /**
     * Adds read permissions asked for at the next Facebook sign-in.
     */
    public static void addPermissions(List<String> permissions) {
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
    }

    /**
     * Asks for the player's Facebook friends who play this game.
     */
    public static void requestFriends(RequestFriendsListener listener) {
    }

    /**
     * Opens the invitation dialog and reports the Facebook IDs invited.
     */
    public static void inviteFriends(String message, String title, InviteFriendsListener listener) {
    }

    /**
     * Asks for the players whose invitations this player received.
     */
    public static void requestInviters(RequestInvitersListener listener) {
    }

    public static void deleteInviters(List<String> playerIDList, DeleteInvitersListener listener) {
    }

    public static void postPhoto(String message, Bitmap bitmap, PostPhotoListener listener) {
    }

    public static void postStatusUpdate(String message, String name, String picture, String link, String caption, String description, PostStatusUpdateListener listener) {
    }

    public static void postStatusUpdate(String name, String picture, String link, String caption, String description, Map<String, String> extras, PostStatusUpdateListener listener) {
    }

    /**
     * A Facebook user, with the player ID when the user plays this game.
     */
    public static class FacebookProfile {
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

        @Override
        public String toString() {
            return "FacebookProfile{playerID=" + playerID + ",facebookID=" + facebookID + ",name=" + name + "}";
        }
    }

    public static interface RequestMyProfileListener {
        public void onReceived(Result result, FacebookProfile profile);
    }

    public static interface RequestFriendsListener {
        public void onReceived(Result result, List<FacebookProfile> friends);
    }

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
