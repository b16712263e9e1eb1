/*
 * Signs the player in and keeps the session state that sign-in hands out. It also binds external
 * sign-in channels to the player ID, issues and redeems OTPs that move a player ID between
 * devices, and holds the cipher keys. Public calls check SessionStatus, then post form parameters
 * through request or HttpAsyncTask.request and answer their listener when the server replies. Most
 * state lives in the SessionImpl singleton; the cipher map and the channel sign-in listener live
 * here. The channel and OTP calls fail at once unless status is SIGNED, so signIn has to succeed
 * first, and signIn itself waits behind initialization when it must. A successful sign-in and a
 * successful OTP copy both go through signedIn, which replaces the player data and ciphers.
 */
package net.zalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.everynetmarble.EveryZalvovanImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's session: sign-in, the channels connected to the player ID, OTP and the ciphers.
 * Create it once with {@link #createSession(Activity)}, then reach it with {@link #getInstance()}.
 */
public class Session {
    /** Length of an issued OTP. */
    public static int OTP_LENGTH = 8;
    /** Seconds an issued OTP stays valid. */
    public static int OTP_LIFE_CYCLE = 600;
    /** Days of OTP authentication history that the server returns. */
    public static int OTP_HISTORY_PERIOD = 30;

    /** The code of a call made before the session reached the status it needs. */
    public static final int INVALID_STATUS = 196609;

    /**
     * Set only by createSession and never cleared here, so getInstance stays null until
     * createSession has been given a non-null activity.
     */
    private static Session instance = null;

    /**
     * Filled by signedIn from the answer's "cipher" object and emptied by signedIn and
     * resetSession. A CipherType that the last answer did not carry stays absent, so getCipherData
     * returns null for it.
     */
    private final Map<CipherType, Cipher> ciphers = new EnumMap<CipherType, Cipher>(CipherType.class);
    /**
     * Read inside each channel sign-in callback, so a listener set after signIn still hears of
     * sign-ins that finish later; while it is null those results are dropped.
     */
    private ChannelSignInListener channelSignInListener;

    /**
     * @return the session, or null before {@link #createSession(Activity)}
     */
    public static Session getInstance() {
        return instance;
    }

    /**
     * Creates the session for the game's activity.
     *
     * @param activity the game's activity
     * @return true when the session exists
     */
    public static boolean createSession(Activity activity) {
        // A null activity returns false before SessionImpl is touched, leaving any existing
        // session as it was.
        if (activity == null) {
            return false;
        }
        // Later calls keep the first Session object but still hand the new activity to SessionImpl
        // and call initialize again.
        if (instance == null) {
            instance = new Session();
        }
        SessionImpl.getInstance().createSession(activity);
        SessionImpl.getInstance().initialize();
        return true;
    }

    /**
     * Signs the player in (a new player ID on the first sign-in) and reports the connected channels.
     * Before initialization ends the call waits for it.
     */
    public void signIn(final SignInListener listener) {
        Log.APICalled("void Session.signIn()", "listener : " + listener);
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final SessionStatus status = sessionImpl.getStatus();
        // Any status that orders before INITIALIZED defers the call rather than failing it.
        if (status.compare(SessionStatus.INITIALIZED) < 0) {
            // When the queued runnable runs, NONE is read as failed initialization and the
            // listener gets INVALID_STATUS with null channels; any other status re-enters signIn,
            // which checks the status again and may queue itself once more.
            sessionImpl.getQueue().add(new Runnable() {
                @Override
                public void run() {
                    if (sessionImpl.getStatus() == SessionStatus.NONE) {
                        listener.onSignIn(new Result(INVALID_STATUS, "Initialization failed"), null);
                    } else {
                        signIn(listener);
                    }
                }
            });
            // The runnable is queued before initialize is called, so it is already in the queue
            // while initialization proceeds.
            sessionImpl.initialize();
            return;
        }
        // playerId is whatever SessionImpl holds, which is null after resetSession; the answer
        // carries the ID that signedIn keeps.
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerId", sessionImpl.getPlayerID());
        params.put("countryCode", sessionImpl.getCountryCode());
        params.put("useFixedPlayerID", String.valueOf(ConfigurationImpl.getInstance().getUseFixedPlayerID()));
        // status still holds the value read before SIGNING was set, so a failed request restores
        // it: a player who was SIGNED stays SIGNED after a failed re-sign-in.
        sessionImpl.setStatus(SessionStatus.SIGNING);
        request("signInUrl", params, new ServerListener() {
            @Override
            public void onAnswer(Result result, JSONObject answer) {
                List<ChannelConnectOption> channels = null;
                if (result.isSuccess()) {
                    // signedIn must run first, because it stores the player data and builds the
                    // channel list that signInToConnectedChannels writes to the device.
                    channels = signedIn(answer);
                    signInToConnectedChannels(channels);
                    // onSignedSession runs only when this call moves the session into SIGNED, not
                    // when a signed-in player signs in again.
                    if (status != SessionStatus.SIGNED) {
                        sessionImpl.onSignedSession();
                    }
                    // the player ID that sign-in issued or kept (code 3: sign-in)
                    sessionImpl.onUpdatedSession(3);
                } else {
                    sessionImpl.setStatus(status);
                }
                Log.APICallback("void Session.signIn()", result.toString());
                // channels stays null when the request failed.
                listener.onSignIn(result, channels);
            }
        });
    }

    /**
     * Keeps what a sign-in answer hands out: the player, its game token and cipher keys.
     *
     * @return the channels connected to the player
     */
    private List<ChannelConnectOption> signedIn(JSONObject answer) {
        // Each value is overwritten with optString's result, so a key that the answer lacks
        // replaces the earlier value instead of keeping it.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.setPlayerID(answer.optString("playerId"));
        sessionImpl.setGameToken(answer.optString("gameToken"));
        sessionImpl.setRegion(answer.optString("region"));
        sessionImpl.setJoinedCountryCode(answer.optString("joinedCountryCode"));
        // Clearing first means keys from an earlier sign-in never outlive a new answer.
        // aesInitialVector defaults to null when it is absent; secretKey does not.
        ciphers.clear();
        JSONObject cipher = answer.optJSONObject("cipher");
        // The loop runs over the enum, so cipher entries whose names match no CipherType are
        // ignored.
        for (CipherType type : CipherType.values()) {
            JSONObject keys = cipher == null ? null : cipher.optJSONObject(type.name());
            if (keys != null) {
                ciphers.put(type, new Cipher(type, keys.optString("secretKey"), keys.optString("aesInitialVector", null)));
            }
        }
        // SIGNED is set before the channel list is parsed.
        sessionImpl.setStatus(SessionStatus.SIGNED);

        List<ChannelConnectOption> channels = new ArrayList<ChannelConnectOption>();
        JSONArray list = answer.optJSONArray("channels");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject option = list.optJSONObject(i);
            // Cancel is the fallback when no type matches. Type 2 gives LoadChannelConnection, and
            // an unlisted number such as 7 stays Cancel. The loop has no break, but the enum
            // values differ, so at most one of them matches.
            ChannelConnectOptionType type = ChannelConnectOptionType.Cancel;
            for (ChannelConnectOptionType each : ChannelConnectOptionType.values()) {
                if (each.getValue() == option.optInt("type")) {
                    type = each;
                }
            }
            // "channel" has to be the exact name of a Channel constant, since valueOf matches
            // names case-sensitively.
            channels.add(new ChannelConnectOption(type, option.optString("playerId"), Channel.valueOf(option.optString("channel")),
                    option.optString("channelId"), option.optString("region")));
        }
        return channels;
    }

    /**
     * Posts to the URL that the constants name under urlKey, with the device key and what
     * HttpAsyncTask.request adds. The listener gets the server's result.
     */
    private void request(String urlKey, Map<String, String> params, final ServerListener listener) {
        // An unknown urlKey answers at once with INVALID_STATUS and an empty JSONObject, so the
        // listeners' optString calls get their defaults instead of meeting a null answer.
        String url = SessionImpl.getInstance().getUrl(urlKey);
        if (url == null) {
            listener.onAnswer(new Result(INVALID_STATUS, urlKey + " is unknown"), new JSONObject());
            return;
        }
        // This adds to the caller's map. otpParams builds a new map on each call, so nothing
        // carries over from one request to the next.
        params.put("deviceKey", Utils.getNMDeviceKey());
        HttpAsyncTask.request(url, params, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, JSONObject answer) {
                // Only the code and message are copied into a net.zalvovan.Result, which is the
                // type the listeners here take.
                listener.onAnswer(new Result(result.getCode(), result.getMessage()), answer);
            }
        });
    }

    /**
     * The callback that request uses to hand back the converted result together with the parsed
     * answer.
     */
    private interface ServerListener {
        void onAnswer(Result result, JSONObject answer);
    }

    /**
     * A null or missing "history" array gives an empty list, so the OTP listeners get an empty
     * list rather than null.
     */
    private static List<OTPAuthenticationHistory> toHistory(JSONArray list) {
        List<OTPAuthenticationHistory> history = new ArrayList<OTPAuthenticationHistory>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject each = list.optJSONObject(i);
            history.add(new OTPAuthenticationHistory(each.optString("gameCode"), each.optString("playerId"), each.optString("creationDate")));
        }
        return history;
    }

    /**
     * The static values are read on each call, so changing OTP_LENGTH and the others affects later
     * requests only; with the defaults the server gets "8", "600" and "30".
     */
    private static Map<String, String> otpParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("otpLength", String.valueOf(OTP_LENGTH));
        params.put("otpLifeCycle", String.valueOf(OTP_LIFE_CYCLE));
        params.put("otpHistoryPeriod", String.valueOf(OTP_HISTORY_PERIOD));
        return params;
    }

    /**
     * Registers the listener told of each channel sign-in.
     */
    public void setChannelSignInListener(ChannelSignInListener listener) {
        this.channelSignInListener = listener;
    }

    /**
     * Signs in to the channel and binds it to the player ID, or answers with the options to choose from.
     */
    public void connectToChannel(final Channel channel, final ConnectToChannelListener listener) {
        // The same list goes to the listener on every path: it is empty on early failures and
        // filled from the server's "options" otherwise.
        final List<ChannelConnectOption> options = new ArrayList<ChannelConnectOption>();
        // An unsupported channel or an unsigned session fails before any channel sign-in starts.
        Result failure = checkChannel(channel);
        if (failure != null) {
            listener.onConnect(failure, options);
            return;
        }
        // true lets the channel show its sign-in page here, whereas signInToConnectedChannels
        // passes false.
        signInToChannel(channel, true, new ChannelManager.SignInListener() {
            public void onSignIn(com.zalvovan.Result result, final String channelID) {
                if (!result.isSuccess()) {
                    listener.onConnect(Facebook.toResult(result), options);
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                // This request uses the keys playerID and channelID, unlike the playerId key that
                // signIn sends.
                params.put("playerID", SessionImpl.getInstance().getPlayerID());
                params.put("channel", channel.name());
                params.put("channelID", channelID);
                HttpAsyncTask.request(SessionImpl.getInstance().getUrl("channelConnectUrl"), params, new HttpAsyncTask.JSONListener() {
                    public void onReceived(com.zalvovan.Result result, JSONObject json) {
                        JSONArray list = json.optJSONArray("options");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject option = list.optJSONObject(i);
                            // Only type 2 becomes LoadChannelConnection. Every other number
                            // becomes UpdateChannelConnection, including a missing type, which
                            // optInt reads as 0.
                            ChannelConnectOptionType type = option.optInt("type") == ChannelConnectOptionType.LoadChannelConnection.getValue()
                                    ? ChannelConnectOptionType.LoadChannelConnection : ChannelConnectOptionType.UpdateChannelConnection;
                            options.add(new ChannelConnectOption(type, option.optString("playerID"), channel, channelID, option.optString("region")));
                        }
                        // The channel ID is stored only on success with no options offered; when
                        // options come back, nothing is stored until selectChannelConnectOption
                        // applies one.
                        if (result.isSuccess() && options.isEmpty()) {
                            setChannelID(channel, channelID);
                        }
                        listener.onConnect(Facebook.toResult(result), options);
                    }
                });
            }
        });
    }

    /**
     * Applies the option that the player chose after {@link #connectToChannel}.
     */
    public void selectChannelConnectOption(final ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
        // A channel failure is checked first, then CreateChannelConnection is refused even for a
        // supported channel.
        Result failure = checkChannel(option.getChannel());
        if (failure == null && option.getType() == ChannelConnectOptionType.CreateChannelConnection) {
            failure = new Result(ChannelManager.CHANNEL_ERROR, "CreateChannelConnection is not offered");
        }
        // A failure or a Cancel ends here without a server request.
        if (failure != null || option.getType() == ChannelConnectOptionType.Cancel) {
            // Cancel: the channel leaves the account that connectToChannel signed it in to
            if (failure == null && !Objects.equals(option.getChannelID(), getChannelID(option.getChannel()))) {
                // Objects.equals copes with a null stored ID. With no ID stored (a first connect)
                // and option ID "abc", the channel is signed out; when the option's ID equals the
                // stored one, the channel stays signed in.
                signOut(option.getChannel());
            }
            listener.onSelect(failure != null ? failure : new Result(Result.SUCCESS, "Success"));
            return;
        }
        // load decides which player ID goes to the server and what happens once the answer is a
        // success.
        final boolean load = option.getType() == ChannelConnectOptionType.LoadChannelConnection;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(option.getType().getValue()));
        // Load sends the other player's ID from the option; Update sends the current player's ID.
        params.put("playerID", load ? option.getPlayerID() : SessionImpl.getInstance().getPlayerID());
        params.put("channel", option.getChannel().name());
        params.put("channelID", option.getChannelID());
        HttpAsyncTask.request(SessionImpl.getInstance().getUrl("channelSelectUrl"), params, new HttpAsyncTask.JSONListener() {
            public void onReceived(com.zalvovan.Result result, JSONObject json) {
                if (!result.isSuccess()) {
                    listener.onSelect(Facebook.toResult(result));
                } else if (load) {
                    // The option's player ID is stored before signIn, so the sign-in request
                    // carries it. The listener then gets signIn's result, not this request's.
                    SessionImpl.getInstance().setPlayerID(option.getPlayerID());
                    signIn(new SignInListener() {
                        public void onSignIn(Result result, List<ChannelConnectOption> loginedChannels) {
                            listener.onSelect(result);
                        }
                    });
                } else {
                    // On a successful Update the channel ID is stored on the device, as
                    // connectToChannel does when no options come back.
                    setChannelID(option.getChannel(), option.getChannelID());
                    listener.onSelect(Facebook.toResult(result));
                }
            }
        });
    }

    /**
     * Signs out of the channel and unbinds it from the player ID.
     */
    public void disconnectFromChannel(final Channel channel, final DisconnectFromChannelListener listener) {
        Result failure = checkChannel(channel);
        // Disconnecting needs a channel ID already stored for this player.
        if (failure == null && getChannelID(channel) == null) {
            failure = new Result(ChannelManager.CHANNEL_ERROR, channel + " is not connected");
        }
        if (failure != null) {
            listener.onDisconnect(failure);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerID", SessionImpl.getInstance().getPlayerID());
        params.put("channel", channel.name());
        HttpAsyncTask.request(SessionImpl.getInstance().getUrl("channelDisconnectUrl"), params, new HttpAsyncTask.JSONListener() {
            public void onReceived(com.zalvovan.Result result, JSONObject json) {
                // The stored ID is cleared and the channel signed out only after the server
                // succeeds; on failure both stay as they were.
                if (result.isSuccess()) {
                    setChannelID(channel, null);
                    signOut(channel);
                }
                listener.onDisconnect(Facebook.toResult(result));
            }
        });
    }

    /**
     * Every channel other than Facebook and GooglePlus is signed out through EveryZalvovanImpl
     * with the application context.
     */
    private static void signOut(Channel channel) {
        if (channel == Channel.Facebook) {
            Facebook.signOut();
        } else if (channel == Channel.GooglePlus) {
            GooglePlus.signOut();
        } else {
            EveryZalvovanImpl.getInstance().signOut(ActivityManager.getInstance().getApplicationContext());
        }
    }

    /**
     * @return the channel's ID connected to this player, or null
     */
    public String getChannelID(Channel channel) {
        // Gives null for a channel that ChannelManager holds no entry for, even if an ID was kept
        // for its name.
        return ChannelManager.getInstance().getChannel(channel.name()) == null ? null
                : ChannelManager.getInstance().getChannelID(channel.name());
    }

    /**
     * Keeps on the device the channels that sign-in reports for the player, signs in again,
     * without their sign-in pages, to those this build carries, and tells the channel sign-in
     * listener of each.
     */
    private void signInToConnectedChannels(List<ChannelConnectOption> loginedChannels) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Each stored ID is cleared before the reported ones are written, so a channel that
        // sign-in no longer reports ends with no ID.
        for (String name : ChannelManager.getInstance().getChannelKeys()) {
            ChannelDataManager.setConnectedChannelID(context, name, null);
        }
        for (ChannelConnectOption option : loginedChannels) {
            ChannelDataManager.setConnectedChannelID(context, option.getChannel().name(), option.getChannelID());
        }
        // Each channel that has an ID after the writes is signed in again without its sign-in
        // page, and each one gets its own callback to channelSignInListener.
        for (final Channel channel : Channel.values()) {
            if (getChannelID(channel) != null) {
                signInToChannel(channel, false, new ChannelManager.SignInListener() {
                    public void onSignIn(com.zalvovan.Result result, String channelID) {
                        if (channelSignInListener != null) {
                            channelSignInListener.onChannelSignIn(Facebook.toResult(result), channel);
                        }
                    }
                });
            }
        }
    }

    /** Keeps the channel's ID on the device (null: none) and has the logs take the change. */
    private void setChannelID(Channel channel, String channelID) {
        ChannelDataManager.setConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channel.name(), channelID);
        SessionImpl.getInstance().onUpdatedSession(5);
    }

    /** A failed result for a channel without a plug-in here, or before sign-in; else null. */
    private Result checkChannel(Channel channel) {
        // The support check comes first, so an unsupported channel reports "not supported" even
        // when the player is not signed in.
        if (ChannelManager.getInstance().getChannel(channel.name()) == null) {
            return new Result(ChannelManager.CHANNEL_ERROR, channel + " is not supported");
        }
        if (SessionImpl.getInstance().getStatus() != SessionStatus.SIGNED) {
            return new Result(ChannelManager.CHANNEL_ERROR, "Not signed in");
        }
        return null;
    }

    /**
     * Facebook and EveryZalvovanImpl receive allowLoginUI; GooglePlus.signIn is called without it.
     */
    private void signInToChannel(Channel channel, boolean allowLoginUI, ChannelManager.SignInListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (channel == Channel.Facebook) {
            Facebook.signIn(activity, allowLoginUI, listener);
        } else if (channel == Channel.GooglePlus) {
            GooglePlus.signIn(activity, listener);
        } else {
            EveryZalvovanImpl.getInstance().signIn(activity.getApplicationContext(), allowLoginUI, listener);
        }
    }

    /**
     * Issues an OTP that another device uses to copy this player ID.
     */
    public void issueOTP(final IssueOTPListener listener) {
        Log.APICalled("void Session.issueOTP()", "listener : " + listener);
        // The status check answers at once, with INVALID_STATUS and a null OTP and history.
        if (SessionImpl.getInstance().getStatus() != SessionStatus.SIGNED) {
            listener.onIssue(new Result(INVALID_STATUS, "Not signed in"), null, null);
            return;
        }
        request("issueOTPUrl", otpParams(), new ServerListener() {
            @Override
            public void onAnswer(Result result, JSONObject answer) {
                // The OTP is null when the answer lacks "otp", and the history is an empty list
                // when the answer lacks "history".
                listener.onIssue(result, answer.optString("otp", null), toHistory(answer.optJSONArray("history")));
            }
        });
    }

    /**
     * Asks the server about an OTP issued on another device.
     */
    public void requestOTPInfo(final String OTP, final RequestOTPInfoListener listener) {
        Log.APICalled("void Session.requestOTPInfo()", "listener : " + listener);
        if (SessionImpl.getInstance().getStatus() != SessionStatus.SIGNED) {
            // Even without a sign-in the listener gets an OTPInfo that echoes the OTP, and a
            // RestrictOTPInput of 0 and "".
            listener.onReceived(new Result(INVALID_STATUS, "Not signed in"), new OTPInfo(OTP, null, null, null), new RestrictOTPInput(0, ""));
            return;
        }
        Map<String, String> params = otpParams();
        params.put("otp", OTP);
        request("requestOTPInfoUrl", params, new ServerListener() {
            @Override
            public void onAnswer(Result result, JSONObject answer) {
                OTPInfo info = new OTPInfo(OTP, answer.optString("playerId", null), answer.optString("region", null),
                        toHistory(answer.optJSONArray("history")));
                // failCount reads as 0 when the answer lacks it.
                listener.onReceived(result, info, new RestrictOTPInput(answer.optInt("failCount"), answer.optString("retryDateTime")));
            }
        });
    }

    /**
     * Takes over the player ID that the OTP was issued for.
     */
    public void copyPlayerIDWithOTP(String OTP, final CopyPlayerIDWithOTPListener listener) {
        Log.APICalled("void Session.copyPlayerIDWithOTP()", "listener : " + listener);
        if (SessionImpl.getInstance().getStatus() != SessionStatus.SIGNED) {
            listener.onCopy(new Result(INVALID_STATUS, "Not signed in"), new RestrictOTPInput(0, ""));
            return;
        }
        Map<String, String> params = otpParams();
        params.put("otp", OTP);
        request("copyPlayerIDWithOTPUrl", params, new ServerListener() {
            @Override
            public void onAnswer(Result result, JSONObject answer) {
                // A successful copy replaces the player data and ciphers and sets SIGNED through
                // signedIn. The channel list that signedIn returns is dropped, and no channels are
                // signed in again, unlike after signIn.
                if (result.isSuccess()) {
                    signedIn(answer);
                    SessionImpl.getInstance().onUpdatedSession(4);
                }
                listener.onCopy(result, new RestrictOTPInput(answer.optInt("failCount"), answer.optString("retryDateTime")));
            }
        });
    }

    /**
     * Drops the player ID and the keys kept on the device: the next sign-in starts a new player.
     */
    public void resetSession() {
        Log.APICalled("void Session.resetSession()", "");
        SessionImpl sessionImpl = SessionImpl.getInstance();
        // Only the values are cleared. SIGNED drops to INITIALIZED, so the channel and OTP calls
        // fail until the next signIn; any other status is left as it is.
        sessionImpl.setPlayerID(null);
        sessionImpl.setGameToken(null);
        sessionImpl.setRegion(null);
        sessionImpl.setJoinedCountryCode(null);
        if (sessionImpl.getStatus() == SessionStatus.SIGNED) {
            sessionImpl.setStatus(SessionStatus.INITIALIZED);
        }
        ciphers.clear();
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    /**
     * @return the cipher whose keys sign-in handed out, or null before sign-in
     */
    public Cipher getCipherData(CipherType type) {
        // Null as well for a type that the last answer did not carry.
        return ciphers.get(type);
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    public String getJoinedCountryCode() {
        return SessionImpl.getInstance().getJoinedCountryCode();
    }

    public String getIPAddress() {
        return SessionImpl.getInstance().getClientIP();
    }

    public String getRegion() {
        return SessionImpl.getInstance().getRegion();
    }

    public void setWorld(String worldID) {
        SessionImpl.getInstance().setWorld(worldID);
        // Each world change is followed by onUpdatedSession with its own code: 1 here and 2 in
        // removeWorld.
        SessionImpl.getInstance().onUpdatedSession(1);
    }

    public String getWorld() {
        return SessionImpl.getInstance().getWorld();
    }

    public void removeWorld() {
        SessionImpl.getInstance().setWorld(null);
        SessionImpl.getInstance().onUpdatedSession(2);
    }

    /**
     * Hands a deep link that opened the app to the plug-ins that take deep links.
     */
    public void onNewIntent(Intent intent) {
        // A null intent is ignored; intent.getData() is passed on as it is, even when it is null.
        if (intent != null) {
            com.zalvovan.AppEvents.onDeepLink(intent.getData());
        }
    }

    /**
     * This method and the lifecycle and result calls below forward straight to SessionImpl with
     * their arguments unchanged.
     */
    public void onResume() {
        SessionImpl.getInstance().onResume();
    }

    public void onPause() {
        SessionImpl.getInstance().onPause();
    }

    public void onStop() {
        SessionImpl.getInstance().onStop();
    }

    public void onDestroy() {
        SessionImpl.getInstance().onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        SessionImpl.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SessionImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SessionImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * What a channel sign-in may do to the player ID.
     */
    public static enum ChannelConnectOptionType {
        /** Keep things as they are. */
        Cancel(0),
        /** Bind the channel to the current player ID. */
        UpdateChannelConnection(1),
        /** Load the player ID that the channel is bound to. */
        LoadChannelConnection(2),
        /** Start a new player ID bound to the channel. */
        CreateChannelConnection(3);

        /**
         * Sent as the "type" parameter by selectChannelConnectOption and matched against the
         * "type" of answers in signedIn and connectToChannel.
         */
        private final int value;

        private ChannelConnectOptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One choice after a channel sign-in: the player ID and the channel ID it concerns.
     */
    public static class ChannelConnectOption {
        private final ChannelConnectOptionType type;
        private final String playerID;
        private final Channel channel;
        private final String channelID;
        private final String region;

        /**
         * In options built by connectToChannel, the channel and channel ID are the ones just
         * signed in, while the type, player ID and region come from the server.
         */
        public ChannelConnectOption(ChannelConnectOptionType type, String playerID, Channel channel, String channelID, String region) {
            this.type = type;
            this.playerID = playerID;
            this.channel = channel;
            this.channelID = channelID;
            this.region = region;
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getPlayerID() {
            return playerID;
        }

        public Channel getChannel() {
            return channel;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getRegion() {
            return region;
        }
    }

    /**
     * A game that an OTP of this player was used in.
     */
    public static class OTPAuthenticationHistory {
        private final String gameCode;
        private final String playerID;
        private final String creationDate;

        public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
            this.gameCode = gameCode;
            this.playerID = playerID;
            this.creationDate = creationDate;
        }

        public String getGameCode() {
            return gameCode;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }

    /**
     * What the server knows of an OTP: the player it was issued for and its history.
     */
    public static class OTPInfo {
        private final String OTP;
        private final String playerID;
        private final String region;
        private final List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;

        /**
         * The OTP echoes the caller's string; the other fields are null when the server's answer
         * lacks them.
         */
        public OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            this.OTP = OTP;
            this.playerID = playerID;
            this.region = region;
            this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
        }

        public String getOTP() {
            return OTP;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getRegion() {
            return region;
        }

        public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
            return OTPAuthenticationHistoryList;
        }
    }

    /**
     * How often a wrong OTP was entered, and when the next try is allowed.
     */
    public static class RestrictOTPInput {
        private final int failCount;
        private final String retryDateTime;

        /**
         * 0 and "" are the values a listener gets when the OTP call fails before any request is
         * made.
         */
        public RestrictOTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        public int getFailCount() {
            return failCount;
        }

        public String getRetryDateTime() {
            return retryDateTime;
        }
    }

    /**
     * loginedChannels is null when sign-in failed.
     */
    public static interface SignInListener {
        public void onSignIn(Result result, List<ChannelConnectOption> loginedChannels);
    }

    public static interface ChannelSignInListener {
        public void onChannelSignIn(Result result, Channel channel);
    }

    public static interface ConnectToChannelListener {
        public void onConnect(Result result, List<ChannelConnectOption> loginedChannels);
    }

    public static interface SelectChannelConnectOptionListener {
        public void onSelect(Result result);
    }

    public static interface DisconnectFromChannelListener {
        public void onDisconnect(Result result);
    }

    public static interface IssueOTPListener {
        public void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
    }

    public static interface RequestOTPInfoListener {
        public void onReceived(Result result, OTPInfo OTPInfo, RestrictOTPInput restrictOTPInput);
    }

    public static interface CopyPlayerIDWithOTPListener {
        public void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }
}
