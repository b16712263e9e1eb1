/*
 * Keeps one shared Play Games and Google+ client for the whole process and uses it for sign-in,
 * the player's own profile and the player's friends. signIn builds the client on first use, then
 * either answers at once when it is already connected or stores the listener and connects. The
 * nested Callbacks answers that stored listener when the connection succeeds or fails. The profile
 * and friends requests need a connected client and otherwise answer with a channel error. Friends
 * are loaded from Google+, their IDs are mapped to game player IDs through the channel manager,
 * and each person goes to one of two lists.
 */
package net.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.zalvovan.Profile;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.googleplus.GooglePlusLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Google Plus channel: its Play Games client, the player's profile and friends.
 */
public class GooglePlus {
    /**
     * The channel key passed to ChannelManager.requestPlayerIDs when Google+ IDs are mapped to
     * game player IDs.
     */
    private static final String CHANNEL_NAME = "GooglePlus";

    /**
     * Built once on the first signIn and never reset; signOut only disconnects it, so a later
     * signIn reconnects the same instance.
     */
    private static GoogleApiClient googleApiClient = null;

    /**
     * @return the client of the Google Plus sign-in, or null before it
     */
    public static GoogleApiClient getGoogleAPIClient() {
        return googleApiClient;
    }

    /** The sign-in that waits for the client's connection. */
    private static ChannelManager.SignInListener signInListener = null;

    /**
     * The channel's sign-in: connects the Play Games and Google+ client and hands on the Google+
     * ID; once connected, the player's stats go to the log.
     */
    static void signIn(Activity activity, ChannelManager.SignInListener listener) {
        // The client is built with the activity of the first call only; activities passed to later
        // calls are not used for it.
        if (googleApiClient == null) {
            Callbacks callbacks = new Callbacks();
            googleApiClient = new GoogleApiClient.Builder(activity).addApi(Games.API).addApi(Plus.API)
                    .addConnectionCallbacks(callbacks).addOnConnectionFailedListener(callbacks).build();
        }
        // When already connected, the listener is answered right away on the calling thread, and
        // no new connection starts, so player stats are not logged again.
        if (googleApiClient.isConnected()) {
            listener.onSignIn(new Result(Result.SUCCESS, "Success"), Plus.PeopleApi.getCurrentPerson(googleApiClient).getId());
            return;
        }
        // The listener is stored before connecting so that the connection callback can find it. A
        // second call made while still connecting replaces it, and only the latest caller is
        // answered.
        signInListener = listener;
        googleApiClient.connect();
    }

    static void signOut() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * One instance serves as both the connection callback and the failure listener, and both paths
     * end in answer.
     */
    private static class Callbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        public void onConnected(Bundle connectionHint) {
            // The stats load runs on its own and only feeds the log; the sign-in answer below does
            // not wait for it.
            Games.Stats.loadPlayerStats(googleApiClient, false).setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
                public void onResult(Stats.LoadPlayerStatsResult result) {
                    GooglePlusLog.playerStats(result.getPlayerStats());
                }
            });
            answer(new Result(Result.SUCCESS, "Success"), Plus.PeopleApi.getCurrentPerson(googleApiClient).getId());
        }

        /**
         * A suspension answers nobody, and any pending listener stays stored until the next
         * onConnected or onConnectionFailed.
         */
        public void onConnectionSuspended(int cause) {
        }

        public void onConnectionFailed(ConnectionResult connectionResult) {
            // The failure carries the client's error code in its message, and no Google+ ID is
            // given.
            answer(new Result(ChannelManager.CHANNEL_ERROR, "Google Plus connection failed : " + connectionResult.getErrorCode()), null);
        }

        /**
         * The field is cleared before the call, so each stored sign-in is answered at most once. A
         * connection event that arrives with no stored listener reaches nobody.
         */
        private void answer(Result result, String googlePlusID) {
            ChannelManager.SignInListener listener = signInListener;
            signInListener = null;
            if (listener != null) {
                listener.onSignIn(result, googlePlusID);
            }
        }
    }

    /**
     * Answers synchronously; the profile pairs the session's player ID with the current Google+
     * person.
     */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            listener.onReceived(notConnected(), null);
            return;
        }
        listener.onReceived(new Result(Result.SUCCESS, "Success"),
                toProfile(SessionImpl.getInstance().getPlayerID(), Plus.PeopleApi.getCurrentPerson(googleApiClient)));
    }

    /**
     * Asks for the player's friends: those who play this game, and the rest.
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        // Without a connection the listener still gets two lists, both new and empty, and never
        // null.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            listener.onReceived(notConnected(), new ArrayList<GooglePlusProfile>(), new ArrayList<GooglePlusProfile>());
            return;
        }
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
            public void onResult(People.LoadPeopleResult result) {
                // Persons and their IDs are collected in the same order, and the buffer is
                // released once every entry has been read.
                final List<Person> people = new ArrayList<Person>();
                List<String> ids = new ArrayList<String>();
                PersonBuffer buffer = result.getPersonBuffer();
                for (int i = 0; i < buffer.getCount(); i++) {
                    people.add(buffer.get(i));
                    ids.add(buffer.get(i).getId());
                }
                buffer.release();
                // Asks the channel manager to map the Google+ IDs to player IDs for this channel;
                // the answer arrives in a second callback.
                ChannelManager.getInstance().requestPlayerIDs(CHANNEL_NAME, ids, new ChannelManager.PlayerIDsListener() {
                    public void onReceived(com.zalvovan.Result result, Map<String, String> playerIDs) {
                        List<GooglePlusProfile> appBuddyList = new ArrayList<GooglePlusProfile>();
                        List<GooglePlusProfile> buddyList = new ArrayList<GooglePlusProfile>();
                        for (Person person : people) {
                            // A person whose ID has no entry in the map does not play this game
                            // and goes to buddyList with a null player ID. Everyone else goes to
                            // appBuddyList.
                            String playerID = playerIDs.get(person.getId());
                            (playerID == null ? buddyList : appBuddyList).add(toProfile(playerID, person));
                        }
                        // The channel manager's result is converted by Facebook.toResult before it
                        // reaches the caller.
                        listener.onReceived(Facebook.toResult(result), appBuddyList, buddyList);
                    }
                });
            }
        });
    }

    /**
     * Any gender other than MALE or FEMALE becomes OTHER. The player ID may be null for people who
     * do not play.
     */
    private static GooglePlusProfile toProfile(String playerID, Person person) {
        Profile.Gender gender = Profile.Gender.OTHER;
        if (person.getGender() == Person.Gender.MALE) {
            gender = Profile.Gender.MALE;
        } else if (person.getGender() == Person.Gender.FEMALE) {
            gender = Profile.Gender.FEMALE;
        }
        return new GooglePlusProfile(playerID, person.getId(), person.getDisplayName(), person.getImage().getUrl(), gender);
    }

    private static Result notConnected() {
        return new Result(ChannelManager.CHANNEL_ERROR, "Not connected to Google Plus");
    }

    /**
     * A Google Plus user, with the player ID when the user plays this game.
     */
    public static class GooglePlusProfile {
        /**
         * Null for a Google+ user with no player ID in this game.
         */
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
    }

    public static interface RequestMyProfileListener {
        public void onReceived(Result result, GooglePlusProfile googlePlusProfile);
    }

    /**
     * appBuddyList holds friends who have a player ID, and buddyList holds the rest.
     */
    public static interface RequestFriendsListener {
        public void onReceived(Result result, List<GooglePlusProfile> appBuddyList, List<GooglePlusProfile> buddyList);
    }
}
