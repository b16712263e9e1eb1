package net.zalvovan;

import android.app.Activity;
import android.content.Intent;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The game's session: sign-in, the channels connected to the player ID, OTP and the ciphers.
 * Create it once with {@link #createSession(Activity)}, then reach it with {@link #getInstance()}.
 */
public class Session {
    private static final String TAG = Session.class.getName();

    /** Length of an issued OTP. */
    public static int OTP_LENGTH = 8;
    /** Seconds an issued OTP stays valid. */
    public static int OTP_LIFE_CYCLE = 600;
    /** Days of OTP authentication history that the server returns. */
    public static int OTP_HISTORY_PERIOD = 30;

    private static Session instance = null;

    private final Activity activity;
    private final Map<CipherType, Cipher> ciphers = new EnumMap<CipherType, Cipher>(CipherType.class);
    private ChannelSignInListener channelSignInListener;

    private Session(Activity activity) {
        this.activity = activity;
    }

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
        if (activity == null) {
            return false;
        }
        if (instance == null) {
            instance = new Session(activity);
        }
        return true;
    }

    /**
     * Signs the player in (a new player ID on the first sign-in) and reports the connected channels.
     */
    public void signIn(SignInListener listener) {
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
    public void connectToChannel(Channel channel, ConnectToChannelListener listener) {
    }

    /**
     * Applies the option that the player chose after {@link #connectToChannel}.
     */
    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
    }

    /**
     * Signs out of the channel and unbinds it from the player ID.
     */
    public void disconnectFromChannel(Channel channel, DisconnectFromChannelListener listener) {
    }

    /**
     * @return the channel's ID connected to this player, or null
     */
    public String getChannelID(Channel channel) {
        return null;
    }

    /**
     * Issues an OTP that another device uses to copy this player ID.
     */
    public void issueOTP(IssueOTPListener listener) {
    }

    /**
     * Asks the server about an OTP issued on another device.
     */
    public void requestOTPInfo(String OTP, RequestOTPInfoListener listener) {
    }

    /**
     * Takes over the player ID that the OTP was issued for.
     */
    public void copyPlayerIDWithOTP(String OTP, CopyPlayerIDWithOTPListener listener) {
    }

    /**
     * Drops the player ID and the keys kept on the device: the next sign-in starts a new player.
     */
    public void resetSession() {
        ciphers.clear();
    }

    public String getPlayerID() {
        return null;
    }

    public String getGameToken() {
        return null;
    }

    /**
     * @return the cipher whose keys sign-in handed out, or null before sign-in
     */
    public Cipher getCipherData(CipherType type) {
        return ciphers.get(type);
    }

    public String getCountryCode() {
        return null;
    }

    public String getJoinedCountryCode() {
        return null;
    }

    public String getIPAddress() {
        return null;
    }

    public String getRegion() {
        return null;
    }

    public void setWorld(String worldID) {
    }

    public String getWorld() {
        return null;
    }

    public void removeWorld() {
    }

    public void onNewIntent(Intent intent) {
        com.zalvovan.AppEvents.onDeepLink(intent.getData());
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

        @Override
        public String toString() {
            return "ChannelConnectOption{type=" + type + ",playerID=" + playerID + ",channel=" + channel
                    + ",channelID=" + channelID + ",region=" + region + "}";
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
