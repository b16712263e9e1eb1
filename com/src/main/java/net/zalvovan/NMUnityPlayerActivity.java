/*
 * Bridges a Unity game to the platform SDK on Android. The activity forwards its lifecycle,
 * intent, permission and activity-result events to the Session singleton. A large set of static
 * nm_* entry points turn Unity's integer codes and JSON strings into SDK types and start SDK
 * calls. Asynchronous results come back through anonymous listeners: they serialise their data
 * with the add*Value helpers into one '$'-delimited string and deliver it with
 * UnityPlayer.UnitySendMessage to the game object named in nm_session_createSession. Every message
 * sent to Unity starts with the caller's handlerNum, so each reply carries the number its request
 * passed in, and most configuration calls first reset the context to the current Unity activity.
 */
package net.zalvovan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvovan.AppEvents;
import com.zalvovan.Configuration;
import com.zalvovan.EveryZalvovan;
import com.zalvovan.Log;
import com.zalvovan.Profile;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CustomShop;
import com.zalvovan.uiview.VirtualAdvertising;
import com.zalvovan.util.Utils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Unity's player activity, so Unity's own activity behaviour runs through each super call
 * below. All fields are static, so a recreated activity and the static bridge methods see the same
 * callback target, flags and handler.
 */
public class NMUnityPlayerActivity extends UnityPlayerActivity {
    /**
     * Only written to the Android log in onCreate; nothing else in the class reads it.
     */
    private static final String NMUnityPlayerActivity_VERSION = "1.0.1";
    private static final String TAG = NMUnityPlayerActivity.class.getSimpleName();
    /**
     * Static, so it outlives any single activity instance; onCreate builds it only when it is
     * still null. A Handler made with the no-argument constructor binds to the looper of the
     * thread that creates it.
     */
    private static Handler shandler=null;
    /**
     * Becomes true in nm_session_createSession and is never reset here. onNewIntent and onResume
     * forward to the session only after it is true. The other lifecycle callbacks forward whenever
     * Session.getInstance() returns an instance.
     */
    private static boolean isCalledCreateSession = false;
    /**
     * Name of the Unity game object that receives every UnitySendMessage reply from the listeners
     * below. It stays an empty string until nm_session_createSession stores the name Unity passes
     * in, and later calls overwrite it.
     */
    private static String _cbGameObject = "";
    /**
     * Reset to null by session creation, sign-in, channel option selection, player copy by OTP,
     * session reset, Kakao unregister, and by connecting or disconnecting the Kakao channel.
     */
    private static Map<String, String> kakaoBuddy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, so the Unity player exists before the window and
        // configuration are touched.
        super.onCreate(savedInstanceState);
        android.util.Log.i(TAG, "NMUnityPlayerActivity Version : " + NMUnityPlayerActivity_VERSION);

        // Clearing the window's background drawable means the window paints no background of its
        // own behind its content.
        getWindow().setBackgroundDrawable(null);

        // Guarded because the field is static: a second activity instance in the same process
        // keeps the Handler created the first time.
        if (shandler == null) {
            shandler = new Handler();
        }

        // Gives the configuration store the activity Unity reports as current. Most
        // nm_configuration_* methods repeat this call before each read or write, so they do not
        // depend on this line having run.
        Configuration.setContext(UnityPlayer.currentActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");

        // New intents reach the session only after Unity has asked for one. The session sees the
        // intent before the superclass handles it.
        if (isCalledCreateSession) {
            Session session = Session.getInstance();
            if (session != null) {
                session.onNewIntent(intent);
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        // Same guard as onNewIntent: resume is forwarded only after nm_session_createSession has
        // run and an instance exists, and always before the superclass's onResume.
        if (isCalledCreateSession) {
            Session session = Session.getInstance();
            if (session != null) {
                session.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Unlike onResume, pause is forwarded whenever a session instance exists, without checking
        // isCalledCreateSession.
        Session session = Session.getInstance();
        if (session != null) {
            session.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        // Stop is forwarded with the same rule as pause: only the instance's existence is checked,
        // and the session runs before the superclass.
        Session session = Session.getInstance();
        if (session != null) {
            session.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The session's onDestroy runs before the superclass tears the activity down, so the
        // session still sees a live activity during its cleanup.
        Session session = Session.getInstance();
        if (session != null) {
            session.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        Session session = Session.getInstance();
        if (session != null) {
            session.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the session first and then to the superclass, unchanged;
        // nothing is filtered by request code.
        Session session = Session.getInstance();
        if (session != null) {
            session.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Every activity result is handed to the session before the superclass, whatever its
        // request code, so the session decides which codes concern it.
        Session session = Session.getInstance();
        if (session != null) {
            session.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * All add*Value helpers append one token followed by '$' and return the same builder, so calls
     * can be chained or called in sequence on one reply. A byte prints as a signed decimal from
     * -128 to 127, so (byte) -1 appends "-1$".
     */
    public static StringBuilder addByteValue(StringBuilder sb, byte value) {
        sb.append(value);
        sb.append("$");
        return sb;
    }

    /**
     * Appends the int in decimal plus the terminator, e.g. 7 gives "7$". This is how every reply
     * starts, with the handler number, and how list counts are written.
     */
    public static StringBuilder addIntValue(StringBuilder sb, int value) {
        sb.append(value);
        sb.append("$");
        return sb;
    }

    /**
     * Same as the int form with Java's long formatting, e.g. 10000000000 appends "10000000000$".
     */
    public static StringBuilder addLongValue(StringBuilder sb, long value) {
        sb.append(value);
        sb.append("$");
        return sb;
    }

    /**
     * Uses Float.toString formatting through StringBuilder: 0.1f appends "0.1$", while 1e10f
     * appends "1.0E10$" in scientific form. The Unity-side parser must accept both shapes.
     */
    public static StringBuilder addFloatVallue(StringBuilder sb, float value) {
        sb.append(value);
        sb.append("$");
        return sb;
    }

    /**
     * Double.toString formatting: 2.5 appends "2.5$", and NaN appends "NaN$".
     */
    public static StringBuilder addDoubleValue(StringBuilder sb, double value) {
        sb.append(value);
        sb.append("$");
        return sb;
    }

    /**
     * Strings are length-prefixed so a '$' inside the value cannot split the token. "a$b" becomes
     * "3$a$b$". A null value is written as an empty string, "0$$", so null and "" look the same to
     * Unity. The length is the count of UTF-16 chars, not of bytes.
     */
    public static StringBuilder addStringValue(StringBuilder sb, String value) {
        if (value == null) value = "";
        sb.append(value.length());
        sb.append("$");
        sb.append(value);
        sb.append("$");
        return sb;
    }

    /**
     * Writes the literal words, so a reader must compare against "true" and "false" rather than 1
     * and 0.
     */
    public static StringBuilder addBooleanValue(StringBuilder sb, boolean value) {
        sb.append(value ? "true" : "false");
        sb.append("$");
        return sb;
    }

    /**
     * Encodes the net.zalvovan Result as a length-prefixed domain, the decimal code and a
     * length-prefixed message. Domain "net", code 3 and message "ok" give "3$net$3$2$ok$". A null
     * result is replaced by one built with code 65537 and message "Unknown", so Unity always
     * receives all five tokens.
     */
    public static StringBuilder addResultValue(StringBuilder sb, Result result) {
        if(result == null)
            result = new Result(65537, "Unknown");

        String domain = result.getDomain();
        // Null domain and message are written as empty strings, so the token count never changes
        // with missing fields.
        if(domain == null) domain = "";
        int code = result.getCode();
        String message = result.getMessage();
        if(message == null) message = "";
        sb.append(domain.length());
        sb.append("$");
        sb.append(domain);
        sb.append("$");
        sb.append(code);
        sb.append("$");
        sb.append(message.length());
        sb.append("$");
        sb.append(message);
        sb.append("$");
        return sb;
    }

    /**
     * Identical encoding for the separate com.zalvovan.Result type, used by the custom shop and
     * EveryZalvovan callbacks. Two overloads are needed because the types are unrelated, and both
     * must stay in the same format so Unity can parse either.
     */
    public static StringBuilder addResultValue(StringBuilder sb, com.zalvovan.Result result) {
        if(result == null)
            result = new com.zalvovan.Result(65537, "Unknown");

        String domain = result.getDomain();
        if(domain == null) domain = "";
        int code = result.getCode();
        String message = result.getMessage();
        if(message == null) message = "";
        sb.append(domain.length());
        sb.append("$");
        sb.append(domain);
        sb.append("$");
        sb.append(code);
        sb.append("$");
        sb.append(message.length());
        sb.append("$");
        sb.append(message);
        sb.append("$");
        return sb;
    }
    
    /**
     * Maps a Channel to the integer code Unity uses; the codes are not contiguous (0, 1, 2, 5, 6,
     * 7, 9, 10, 11, 12). Any other channel, including null, falls to 0, the same code as
     * EveryZalvovan. getChannel is the inverse and must be kept in step with it.
     */
    public static int getChannelNumber(Channel channel) {
        int number = 0;
        if(channel == Channel.EveryZalvovan) number = 0;
        else if(channel == Channel.Facebook) number = 1;
        else if(channel == Channel.Kakao) number = 2;
        else if(channel == Channel.GooglePlus) number = 5;
        else if(channel == Channel.AppleGameCenter) number = 6;
        else if(channel == Channel.Naver) number = 7;
        else if(channel == Channel.QQ) number = 9;
        else if(channel == Channel.WeChat) number = 10;
        else if(channel == Channel.CO) number = 11;
        else if(channel == Channel.Twitter) number = 12;
        return number;
    }

    /**
     * Inverse of getChannelNumber: 9 gives QQ, and getChannelNumber(QQ) gives 9 again. Unlisted
     * numbers such as 3, 4, 8, 13 or negatives silently become EveryZalvovan rather than failing.
     */
    public static Channel getChannel(int number) {
        Channel channel = Channel.EveryZalvovan;
        if(number == 0) channel = Channel.EveryZalvovan;
        else if(number == 1) channel = Channel.Facebook;
        else if(number == 2) channel = Channel.Kakao;
        else if(number == 5) channel = Channel.GooglePlus;
        else if(number == 6) channel = Channel.AppleGameCenter;
        else if(number == 7) channel = Channel.Naver;
        else if(number == 9) channel = Channel.QQ;
        else if(number == 10) channel = Channel.WeChat;
        else if(number == 11) channel = Channel.CO;
        else if(number == 12) channel = Channel.Twitter;
        return channel;
    }

    /**
     * Unity codes 0 to 3 select Cancel, Update, Load and Create; any other number falls back to
     * Cancel.
     */
    public static Session.ChannelConnectOptionType getChannelConnectOptionType(int number) {
        Session.ChannelConnectOptionType type = Session.ChannelConnectOptionType.Cancel;
        if(number == 0) type = Session.ChannelConnectOptionType.Cancel;
        else if(number == 1) type = Session.ChannelConnectOptionType.UpdateChannelConnection;
        else if(number == 2) type = Session.ChannelConnectOptionType.LoadChannelConnection;
        else if(number == 3) type = Session.ChannelConnectOptionType.CreateChannelConnection;
        return type;
    }

    /**
     * Only 1 selects AES_128_CBC. 0 and every other value, including out-of-range ones, select
     * RC4_40.
     */
    public static CipherType getCipherType(int number) {
        CipherType type = CipherType.RC4_40;
        if(number == 0) type = CipherType.RC4_40;
        else if(number == 1) type = CipherType.AES_128_CBC;
        return type;
    }

    /**
     * 1 means ON and 2 means OFF; 0 and every other value give NONE. getAllowPushNotificationNum
     * performs the reverse mapping.
     */
    public static Push.AllowPushNotification getAllowPushNotification(int number) {
        Push.AllowPushNotification type = Push.AllowPushNotification.NONE;
        if(number == 1) {
            type = Push.AllowPushNotification.ON;
        }
        else if(number == 2) {
            type = Push.AllowPushNotification.OFF;
        }
        return type;
    }

    /**
     * Reverse of getAllowPushNotification: ON gives 1, OFF gives 2, and NONE or null give 0, so a
     * round trip keeps 0, 1 and 2 unchanged.
     */
    public static int getAllowPushNotificationNum(Push.AllowPushNotification type) {
        int number = 0;
        if(type == Push.AllowPushNotification.ON) {
            number = 1;
        }
        else if(type == Push.AllowPushNotification.OFF) {
            number = 2;
        }
        return number;
    }

    /**
     * Class.forName loads and initialises the named class. Only ClassNotFoundException is turned
     * into false. Other failures, such as an error thrown while initialising the class, propagate
     * to the caller.
     */
    public static boolean containsKit(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Must run before the other session bridges. It records which Unity object receives callbacks
     * and turns on intent and resume forwarding in the lifecycle methods.
     */
    public static boolean nm_session_createSession(String callbackGameObject) {
        _cbGameObject = callbackGameObject;
        isCalledCreateSession = true;
        kakaoBuddy = null;
        // Creates the session only when none exists and returns createSession's result. A repeat
        // call just updates the callback target and returns true.
        if (Session.getInstance() == null) {
            return Session.createSession(UnityPlayer.currentActivity);
        }
        return true;
    }

    /**
     * Starts sign-in on the existing session; the reply arrives later through
     * nm_session_signIn_callback.
     */
    public static void nm_session_signIn(final int handlerNum) {
        Log.i(TAG, "nm_session_signIn");

        kakaoBuddy = null;
        final Session.SignInListener callback = new Session.SignInListener() {
            @Override
            public void onSignIn(Result result, List<Session.ChannelConnectOption> loginedChannels) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Reply layout: handler, result, option count, then for each option its type
                // value, player ID, channel number, channel ID and region. A null list is written
                // as count 0 with nothing after it, so Unity reads exactly count groups of five
                // tokens.
                if (loginedChannels != null) {
                    addIntValue(res, loginedChannels.size());

                    for (Session.ChannelConnectOption option : loginedChannels) {
                        addIntValue(res, option.getType().getValue());
                        addStringValue(res, option.getPlayerID());
                        addIntValue(res, getChannelNumber(option.getChannel()));
                        addStringValue(res, option.getChannelID());
                        addStringValue(res, option.getRegion());
                    }
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_session_signIn_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_signIn_callback", res.toString());
            }
        };

        // Assumes nm_session_createSession has already produced a session instance.
        Session.getInstance().signIn(callback);
    }

    /**
     * Registers a listener instead of starting a request. Each time the listener fires, Unity
     * receives the handler, the result and the channel number under
     * nm_session_setChannelSignIn_callback.
     */
    public static void nm_session_setChannelSignIn(final int handlerNum) {
        Log.i(TAG, "nm_session_setChannelSignIn");
        final Session.ChannelSignInListener callback = new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result result, Channel channel) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                addIntValue(res, getChannelNumber(channel));
                Log.i(TAG, "nm_session_setChannelSignIn_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_setChannelSignIn_callback", res.toString());
            }
        };

        Session.getInstance().setChannelSignInListener(callback);
    }

    public static void nm_session_connectToChannel(final int channel, final int handlerNum) {
        Log.i(TAG, "nm_session_connectToChannel");

        // Only a Kakao connection clears the Kakao field; connecting other channels leaves it as
        // it was.
        if (getChannel(channel) == Channel.Kakao) {
            kakaoBuddy = null;
        }

        // The SDK call is posted to the activity's UI thread, so this method returns before the
        // connection starts. The channel number is converted again inside the runnable.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Session.ConnectToChannelListener callback = new Session.ConnectToChannelListener() {
                    @Override
                    public void onConnect(Result result, List<Session.ChannelConnectOption> loginedChannels) {
                        StringBuilder res = new StringBuilder();
                        addIntValue(res, handlerNum);
                        addResultValue(res, result);
                        // Same layout as the sign-in reply: count, then five tokens per logged-in
                        // channel option, or count 0 when the list is null.
                        if (loginedChannels != null) {
                            addIntValue(res, loginedChannels.size());

                            for (Session.ChannelConnectOption option : loginedChannels) {
                                addIntValue(res, option.getType().getValue());
                                addStringValue(res, option.getPlayerID());
                                addIntValue(res, getChannelNumber(option.getChannel()));
                                addStringValue(res, option.getChannelID());
                                addStringValue(res, option.getRegion());
                            }
                        } else {
                            addIntValue(res, 0);
                        }

                        Log.i(TAG, "nm_session_connectToChannel_callback : " + res.toString());
                        UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_connectToChannel_callback", res.toString());
                    }
                };

                Session.getInstance().connectToChannel(getChannel(channel), callback);
            }
        });

    }

    public static void nm_session_selectChannelConnectOption(int type, int channel, String playerID, String channelID, String region, final int handlerNum) {
        Log.i(TAG, "nm_session_selectChannelConnectOption");

        kakaoBuddy = null;
        // Rebuilds the option Unity chose from its five plain values. The mapping helpers turn
        // unknown type or channel codes into Cancel and EveryZalvovan instead of rejecting them.
        Session.ChannelConnectOption channelConnectOption = new Session.ChannelConnectOption(getChannelConnectOptionType(type), playerID, getChannel(channel), channelID, region);

        final Session.SelectChannelConnectOptionListener callback = new Session.SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);

                Log.i(TAG, "nm_session_selectChannelConnectOption_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_selectChannelConnectOption_callback", res.toString());
            }
        };

        Session.getInstance().selectChannelConnectOption(channelConnectOption, callback);
    }

    public static void nm_session_disconnectFromChannel(final int channel, final int handlerNum) {
        Log.i(TAG, "nm_session_disconnectFromChannel");

        // As in connect, only disconnecting Kakao clears the Kakao field.
        if (getChannel(channel) == Channel.Kakao) {
            kakaoBuddy = null;
        }

        final Session.DisconnectFromChannelListener callback = new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);

                Log.i(TAG, "nm_session_disconnectFromChannel_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_disconnectFromChannel_callback", res.toString());
            }
        };

        // The channel is converted with getChannel, so an unknown number disconnects
        // EveryZalvovan.
        Session.getInstance().disconnectFromChannel(getChannel(channel), callback);
    }

    public static void nm_session_issueOTP(final int handlerNum) {
        Log.i(TAG,"nm_session_issueOTP");
        Session.IssueOTPListener callback = new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result result, String OTP, List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // The OTP travels to Unity as a length-prefixed string even though the log line
                // below leaves it out.
                addStringValue(res, OTP);
                // History is sent as a count followed by one length-prefixed JSON array string
                // with keys gameCode, playerId and creationDate. An empty or null list gives count
                // 0 and no JSON token, so Unity must read the JSON only when the count is above 0.
                if(OTPAuthenticationHistoryList != null && OTPAuthenticationHistoryList.size() > 0) {
                    addIntValue(res, OTPAuthenticationHistoryList.size());
                    JSONArray historyList = new JSONArray();
                    for (Session.OTPAuthenticationHistory OTPAuthenticationHistory : OTPAuthenticationHistoryList) {
                        JSONObject history = new JSONObject();
                        try {
                            history.put("gameCode", OTPAuthenticationHistory.getGameCode());
                            history.put("playerId", OTPAuthenticationHistory.getPlayerID());
                            history.put("creationDate", OTPAuthenticationHistory.getCreationDate());
                            historyList.put(history);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, historyList.toString());
                }else{
                    addIntValue(res, 0);
                }
                // the OTP is kept out of the log
                Log.i(TAG, "nm_session_issueOTP_callback : handlerNum " + handlerNum);
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_issueOTP_callback", res.toString());
            }
        };
        Session.getInstance().issueOTP(callback);
    }

    public static void nm_session_requestOTPInfo(String OTP, final int handlerNum) {
        Log.i(TAG,"nm_session_requestOTPInfo");
        Session.RequestOTPInfoListener callback = new Session.RequestOTPInfoListener() {
            @Override
            public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput restrictOTPInput) {
                // Reply layout: handler, result, OTP, player ID and region, then the history count
                // and JSON as in issueOTP, then the fail count and retry date-time taken from
                // restrictOTPInput.
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                addStringValue(res, otpInfo.getOTP());
                addStringValue(res, otpInfo.getPlayerID());
                addStringValue(res, otpInfo.getRegion());

                List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList = otpInfo.getOTPAuthenticationHistoryList();
                if(OTPAuthenticationHistoryList != null && OTPAuthenticationHistoryList.size() > 0) {
                    addIntValue(res, OTPAuthenticationHistoryList.size());
                    JSONArray historyList = new JSONArray();
                    for (Session.OTPAuthenticationHistory OTPAuthenticationHistory : OTPAuthenticationHistoryList) {
                        JSONObject history = new JSONObject();
                        try {
                            history.put("gameCode", OTPAuthenticationHistory.getGameCode());
                            history.put("playerId", OTPAuthenticationHistory.getPlayerID());
                            history.put("creationDate", OTPAuthenticationHistory.getCreationDate());
                            historyList.put(history);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, historyList.toString());
                }else{
                    addIntValue(res, 0);
                }
                // These two tokens come after the history block, so their position depends on
                // whether the JSON token was written.
                addIntValue(res, restrictOTPInput.getFailCount());
                addStringValue(res, restrictOTPInput.getRetryDateTime());

                // the OTP is kept out of the log
                Log.i(TAG, "nm_session_requestOTPInfo_callback : handlerNum " + handlerNum);
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_requestOTPInfo_callback", res.toString());
            }
        };
        Session.getInstance().requestOTPInfo(OTP, callback);
    }

    public static void nm_session_copyPlayerIDWithOTP(String OTP, final int handlerNum) {
        Log.i(TAG,"nm_session_copyPlayerIDWithOTP");
        // Copying a player ID by OTP changes whose data the session holds, and the Kakao field is
        // cleared first, before the request starts.
        kakaoBuddy = null;
        Session.CopyPlayerIDWithOTPListener callback = new Session.CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
                // Reply: handler, result, fail count and retry date-time, the same restriction
                // fields that close the requestOTPInfo reply.
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                addIntValue(res, restrictOTPInput.getFailCount());
                addStringValue(res, restrictOTPInput.getRetryDateTime());

                Log.i(TAG, "nm_session_copyPlayerIDWithOTP_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_copyPlayerIDWithOTP_callback", res.toString());
            }
        };
        Session.getInstance().copyPlayerIDWithOTP(OTP, callback);
    }

    public static void nm_session_resetSession() {
        Log.i(TAG, "nm_session_resetSession");
        // The Kakao field is cleared before the session is reset.
        kakaoBuddy = null;
        Session.getInstance().resetSession();
    }
    
    /**
     * This getter and the next few return the session's value directly as the method's result
     * instead of sending a callback message.
     */
    public static String nm_session_getPlayerID() {
        Log.i(TAG, "nm_session_getPlayerID");
        return Session.getInstance().getPlayerID();
    }

    public static String nm_session_getGameToken() {
        Log.i(TAG, "nm_session_getGameToken");
        return Session.getInstance().getGameToken();
    }

    /**
     * Returns a '$'-encoded string rather than a callback: the requested number, the secret key
     * and the AES initial vector, each length-prefixed. When the session has no data for the type,
     * null is returned. The number is echoed as given, so asking for 5 writes "5$" even though
     * RC4_40 was used.
     */
    public static String nm_session_getCipherData(int number) {
        Log.i(TAG, "nm_session_getCipherData");

        CipherType type = getCipherType(number);
        Cipher data = Session.getInstance().getCipherData(type);
        String ret = null;
        if (data != null) {
            StringBuilder res = new StringBuilder();
            addIntValue(res, number);
            addStringValue(res, data.getSecretKey());
            addStringValue(res, data.getAESInitialVector());
            ret = res.toString();
        }
        return ret;
    }

    public static String nm_session_getChannelID(int channel) {
        Log.i(TAG, "nm_session_getChannelID");
        // The channel goes through getChannel, so an unknown number asks for the EveryZalvovan
        // channel ID.
        return Session.getInstance().getChannelID(getChannel(channel));
    }
    
    public static String nm_session_getCountryCode() {
        Log.i(TAG, "nm_session_getCountryCode");
        return Session.getInstance().getCountryCode();
    }

    public static String nm_session_getJoinedCountryCode() {
        Log.i(TAG, "nm_session_joinedCountryCode");
        return Session.getInstance().getJoinedCountryCode();
    }

    public static String nm_session_getIPAddress() {
        Log.i(TAG, "nm_session_getIpAddress");
        return Session.getInstance().getIPAddress();
    }

    /**
     * Unlike the neighbouring getters, it checks for a missing session, logs an error and returns
     * null in that case.
     */
    public static String nm_session_getRegion(){
        Log.i(TAG, "nm_session_getRegion");
        Session session = Session.getInstance();
        String ret = null;
        if(session == null){
            Log.e(TAG, "session is null");
        }else{
            ret = session.getRegion();
        }
        return ret;
    }

    public static void nm_session_setWorld(String worldID){
        // The world ID is written to the log before it is passed on unchanged.
        Log.i(TAG, "nm_session_setWorld worldID:" + worldID);
        Session.getInstance().setWorld(worldID);
    }

    public static String nm_session_getWorld(){
        Log.i(TAG, "nm_session_getWorld");
        return Session.getInstance().getWorld();
    }

    public static void  nm_session_removeWorld(){
        Log.i(TAG, "nm_session_removeWorld");
        Session.getInstance().removeWorld();
    }

    /**
     * Reads the SDK version without setting the context first, unlike the configuration getters
     * below.
     */
    public static String nm_configuration_getSDKVersion() {
        return Configuration.getSDKVersion();
    }

    public static String  nm_configuration_getGameCode() {
        // Each configuration bridge from here on sets the context to the current Unity activity
        // before reading or writing. They therefore work even if Unity calls them before this
        // activity's onCreate has set it.
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getGameCode();
    }

    public static void nm_configuration_setGameCode(String gameCode) {
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setGameCode(gameCode);
    }

    public static String  nm_configuration_getZone() {
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getZone();
    }

    public static void nm_configuration_setZone(String zone) {
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setZone(zone);
    }

    public static String nm_configuration_getMarket(){
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getMarket();
    }

    public static void nm_configuration_setMarket(String market) {
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setMarket(market);
    }

    public static boolean nm_configuration_getUseLog() {
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getUseLog();
    }

    public static void nm_configuration_setUseLog(boolean useLog) {
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setUseLog(useLog);
    }

    /**
     * The timeout is passed through as an int of seconds with no range check here.
     */
    public static int  nm_configuration_getHttpTimeOutSec(){
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getHttpTimeOutSec();
    }

    public static void  nm_configuration_setHttpTimeOutSec(int httpTimeOutSec){
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setHttpTimeOutSec(httpTimeOutSec);
    }

    /**
     * Maps the configured language to Unity's code from 0 (NONE) to 15 (RUSSIAN). Any language not
     * listed also gives 0, so 0 does not distinguish NONE from an unlisted value.
     */
    public static int nm_configuration_getLanguage(){
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.Language lang = Configuration.getLanguage();
        int ret = 0;
        if(lang == Configuration.Language.NONE) {
            ret = 0;
        }else if(lang == Configuration.Language.KOREAN){
            ret = 1;
        }else if(lang == Configuration.Language.JAPANESE){
            ret = 2;
        }else if(lang == Configuration.Language.ENGLISH){
            ret = 3;
        }else if(lang == Configuration.Language.THAI){
            ret = 4;
        }else if(lang == Configuration.Language.SIMPLIFIED_CHINESE){
            ret = 5;
        }else if(lang == Configuration.Language.TRADITIONAL_CHINESE){
            ret = 6;
        }else if(lang == Configuration.Language.TURKISH){
            ret = 7;
        }else if(lang == Configuration.Language.ARABIC){
            ret = 8;
        }else if(lang == Configuration.Language.FRENCH){
            ret = 9;
        }else if(lang == Configuration.Language.ITALIAN){
            ret = 10;
        }else if(lang == Configuration.Language.GERMAN){
            ret = 11;
        }else if(lang == Configuration.Language.SPANISH){
            ret = 12;
        }else if(lang == Configuration.Language.PORTUGUESE){
            ret = 13;
        }else if(lang == Configuration.Language.INDONESIAN){
            ret = 14;
        }else if(lang == Configuration.Language.RUSSIAN){
            ret = 15;
        }
        return ret;
    }

    /**
     * Inverse of nm_configuration_getLanguage: 3 selects ENGLISH, and codes outside 0 to 15 become
     * NONE. Any change to one table must be made in the other.
     */
    public static void nm_configuration_setLanguage(int lang){
        Configuration.Language language = Configuration.Language.NONE;
        if(lang == 0) {
            language = Configuration.Language.NONE;
        }else if(lang == 1){
            language = Configuration.Language.KOREAN;
        }else if(lang == 2){
            language = Configuration.Language.JAPANESE;
        }else if(lang == 3){
            language = Configuration.Language.ENGLISH;
        }else if(lang == 4){
            language = Configuration.Language.THAI;
        }else if(lang == 5){
            language = Configuration.Language.SIMPLIFIED_CHINESE;
        }else if(lang == 6){
            language = Configuration.Language.TRADITIONAL_CHINESE;
        }else if(lang == 7){
            language = Configuration.Language.TURKISH;
        }else if(lang == 8){
            language = Configuration.Language.ARABIC;
        }else if(lang == 9){
            language = Configuration.Language.FRENCH;
        }else if(lang == 10){
            language = Configuration.Language.ITALIAN;
        }else if(lang == 11){
            language = Configuration.Language.GERMAN;
        }else if(lang == 12){
            language = Configuration.Language.SPANISH;
        }else if(lang == 13){
            language = Configuration.Language.PORTUGUESE;
        }else if(lang == 14){
            language = Configuration.Language.INDONESIAN;
        }else if(lang == 15){
            language = Configuration.Language.RUSSIAN;
        }
        // The context is set after the code has been mapped but before the store is written.
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setLanguage(language);
    }


    public static String nm_configuration_getCustomLanguage(){
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getCustomLanguage();
    }

    public static void nm_configuration_setCustomLanguage(String lang){
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setCustomLanguage(lang);
    }

    public static boolean nm_configuration_getUsePush() {
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getUsePush();
    }

    public static void nm_configuration_setUsePush(boolean usePush) {
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setUsePush(usePush);
    }

    public static boolean nm_configuration_getUseFixedPlayerID() {
        Configuration.setContext(UnityPlayer.currentActivity);
        return Configuration.getUseFixedPlayerID();
    }

    public static void nm_configuration_setUseFixedPlayerID(boolean useFixedPlayerID) {
        Configuration.setContext(UnityPlayer.currentActivity);
        Configuration.setUseFixedPlayerID(useFixedPlayerID);
    }

    /**
     * Takes the flag and returns at once without using it.
     */
    public static void nm_configuration_setUseChannelConnectionModified(boolean use) { }

    /**
     * The OTP settings read and write static fields on Session directly, without a context. A
     * value set here is shared by every later use in the process.
     */
    public static int nm_configuration_getOTPLength(){
        return Session.OTP_LENGTH;
    }

    /**
     * The length is stored as given; no range check is made here.
     */
    public static void nm_configuration_setOTPLength(int otpLength) {
        Session.OTP_LENGTH = otpLength;
    }

    public static int nm_configuration_getOTPLifeCycle(){
        return Session.OTP_LIFE_CYCLE;
    }

    /**
     * Stored without validation, like the OTP length.
     */
    public static void nm_configuration_setOTPLifeCycle(int otpLifeCycle) {
        Session.OTP_LIFE_CYCLE = otpLifeCycle;
    }

    public static int nm_configuration_getOTPHistoryPeriod(){
        return Session.OTP_HISTORY_PERIOD;
    }

    /**
     * Stored without validation, like the other OTP settings.
     */
    public static void nm_configuration_setOTPHistoryPeriod(int otpHistoryPeriod) {
        Session.OTP_HISTORY_PERIOD = otpHistoryPeriod;
    }

    /**
     * Reads and writes a public static field on Configuration rather than going through the
     * setContext pattern.
     */
    public static boolean nm_configuration_getIsHiddenNoticeTitleBar(){
        return Configuration.IS_HIDDEN_NOTICE_TITLE_BAR;
    }

    public static void nm_configuration_setIsHiddenNoticeTitleBar(boolean isHiddenNoticeTitleBar) {
        Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = isHiddenNoticeTitleBar;
    }

    /**
     * The localized level getter and setter also skip setContext and pass the string through
     * unchanged.
     */
    public static String nm_configuration_getLocalizedLevel(){
        return Configuration.getLocalizedLevel();
    }

    public static void nm_configuration_setLocalizedLevel(String localizedLevel) {
        Configuration.setLocalizedLevel(localizedLevel);
    }

    /**
     * The number selects the cipher as in getCipherType, so 1 uses AES_128_CBC and any other value
     * RC4_40. The text is returned directly, not through a callback.
     */
    public static String nm_cipher_encrypt(String cleartext, int number) {
        Session session = Session.getInstance();
        Cipher cipher = session.getCipherData(getCipherType(number));
        return cipher.encrypt(cleartext);
    }

    /**
     * Uses the same number-to-cipher mapping as nm_cipher_encrypt.
     */
    public static String nm_cipher_decrypt(String encrypted, int number) {
        Session session = Session.getInstance();
        Cipher cipher = session.getCipherData(getCipherType(number));
        return cipher.decrypt(encrypted);
    }

    /**
     * All ShowViewListener bridges send the handler followed by an event code: 0 opened, 1 closed,
     * 2 failed, 3 rewarded. One view can therefore produce several messages under the same
     * callback name and handler.
     */
    static public void nm_uiview_showNoticeView(int nLocation, final int handlerNum) {
        Log.i(TAG, "nm_uiview_showNoticeView");

        // The location number is passed to the SDK unchanged.
        UiView.showNoticeView(nLocation, new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
            }
        });
    }

    /**
     * Same event codes as the notice view, sent under nm_uiview_showPromotionView_callback.
     */
    static public void nm_uiview_showPromotionView(int nLocation, final int handlerNum) {
        Log.i(TAG, "nm_uiview_showPromotionView");

        UiView.showPromotionView(nLocation, new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showPromotionView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showPromotionView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showPromotionView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showPromotionView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
            }
        });
    }

    /**
     * Takes no location; event codes 0 to 3 as for the other views.
     */
    static public void nm_uiview_showCouponView(final int handlerNum) {
        Log.i(TAG, "nm_uiview_showCouponView");

        UiView.showCouponView(new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
            }
        });
    }

    static public void nm_uiview_showCustomerSupportView(int nPage, final int handlerNum) {
        Log.i(TAG, "nm_uiview_showCustomerSupportView");

        // Page codes: 1 FAQ, 2 Inquiry, 3 Guide, 4 InquiryHistory; 0 and any other number open
        // Home.
        UiView.CustomerSupportPage page = UiView.CustomerSupportPage.Home;
        if(nPage == 1) {
            page = UiView.CustomerSupportPage.FAQ;
        }
        else if(nPage == 2) {
            page = UiView.CustomerSupportPage.Inquiry;
        }
        else if(nPage == 3) {
            page = UiView.CustomerSupportPage.Guide;
        }
        else if(nPage == 4) {
            page = UiView.CustomerSupportPage.InquiryHistory;
        }

        UiView.showCustomerSupportView(page, new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
            }
        });
    }

    /**
     * Same four event codes, sent under nm_uiview_showGameReviewView_callback.
     */
    static public void nm_uiview_showGameReviewView(final int handlerNum) {
        Log.i(TAG, "nm_uiview_showGameReviewView");

        UiView.showGameReviewView(new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
            }
        });
    }

    /**
     * The close-game reply holds only the handler number, with no result and no event code.
     */
    public static void nm_uiview_showExitViewWithCloseGameListener(String gameLinkUrl, final int handlerNum) {
        Log.i(TAG, "nm_uiview_showExitView");
        final UiView.CloseGameListener callback = new UiView.CloseGameListener() {
            @Override
            public void onGameClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);

                Log.i(TAG, "nm_uiview_showExitView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showExitView_callback", res.toString());
            }
        };
        UiView.showExitView(gameLinkUrl, callback);
    }

    /**
     * Shows the same exit view with no listener, so Unity receives no message from it.
     */
    public static void nm_uiview_showExitView(String gameLinkUrl) {
        Log.i(TAG, "nm_uiview_showExitView");
        UiView.showExitView(gameLinkUrl);
    }

    public static void nm_uiview_requestRewardViewData(String jsonRewardCodeArray, final int handlerNum) {
        Log.i(TAG, "nm_uiview_requestRewardViewData");

        // Stays null when the argument is empty or is not a JSON array, and null is then passed to
        // the SDK. The list is an unchecked cast of Utils.toList output, so element types are not
        // checked here.
        List<String> rewardCodeList = null;
        if(!TextUtils.isEmpty(jsonRewardCodeArray)){
            try {
                JSONArray array = new JSONArray(jsonRewardCodeArray);
                rewardCodeList = (List<String>) (List) Utils.toList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Calls the SDK method as it is spelled, reqeustRewardViewData.
        UiView.reqeustRewardViewData(rewardCodeList, new UiView.RequestRewardViewDataListener() {
            @Override
            public void onReceived(Result result, List<UiView.RewardViewData> rewardViewDataList) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Reply: handler, result, count, then for each entry its reward code, game name,
                // description and item image URL as four length-prefixed strings. An empty list
                // gives count 0.
                if(rewardViewDataList != null && rewardViewDataList.size() > 0) {
                    addIntValue(res, rewardViewDataList.size());
                    for ( UiView.RewardViewData rewardViewData : rewardViewDataList ) {
                        addStringValue(res, rewardViewData.getRewardCode());
                        addStringValue(res, rewardViewData.getGameName());
                        addStringValue(res, rewardViewData.getRewardDescription());
                        addStringValue(res, rewardViewData.getItemImageUrl());
                    }
                } else {
                    addIntValue(res, 0);
                }
                Log.i(TAG, "nm_uiview_requestRewardViewData_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_requestRewardViewData_callback", res.toString());
            }
        });
    }

    public static void nm_uiview_showRewardView(String jsonRewardCodeArray, final int handlerNum) {
        Log.i(TAG, "nm_uiview_showRewardView");

        // Parsed the same way as in nm_uiview_requestRewardViewData: empty or invalid JSON leaves
        // the list null.
        List<String> rewardCodeList = null;
        if(!TextUtils.isEmpty(jsonRewardCodeArray)){
            try {
                JSONArray array = new JSONArray(jsonRewardCodeArray);
                rewardCodeList = (List<String>) (List) Utils.toList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        UiView.showRewardView(rewardCodeList, new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
            }
        });
    }

    /**
     * Same four event codes, sent under nm_uiview_showFreeChargeView_callback.
     */
    public static void nm_uiview_showFreeChargeView(final int handlerNum) {
        Log.i(TAG, "nm_uiview_showFreeChargeView");

        UiView.showFreeChargeView(new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showFreeChargeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showFreeChargeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showFreeChargeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showFreeChargeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
            }
        });
    }

    public static void nm_uiview_hideQuickMenuView() {
        Log.i(TAG, "nm_uiview_hideQuickMenuView");
        UiView.hideQuickMenuView();
    }

    /**
     * Collects Unity's quick-menu settings into one QuickMenuOptions object. Sizes and percentages
     * are passed through as plain ints without checks.
     */
    public static void nm_uiview_showQuickMenuView(int viewType, int width, int height, int positionXPercent, int positionYPercent, final String cafeID, final String fanPageURL, final String fanPageID, boolean enabledNoticeView, boolean enabledCafeView, boolean enabledMoreGamesView, boolean enabledFanPageView, boolean enabledCustomerSupport, final int handlerNum) {
        Log.i(TAG, "nm_uiview_showQuickMenuView");
        UiView.QuickMenutype type;
        // Direction codes 0 to 3 map to the four menu types. Any other value is logged as an error
        // and replaced by TOP_TO_BOTTOM, so the menu still opens.
        if(viewType == 0) {
            type = UiView.QuickMenutype.TOP_TO_BOTTOM ;
        } else if(1 == viewType) {
            type = UiView.QuickMenutype.RIGHT_TO_LEFT ;
        } else if(2 == viewType) {
            type = UiView.QuickMenutype.BOTTOM_TO_TOP;
        } else if(3 == viewType) {
            type = UiView.QuickMenutype.LEFT_TO_RIGHT;
        } else {
            Log.e(TAG, "viewType is wrong value " + viewType);
            type = UiView.QuickMenutype.TOP_TO_BOTTOM;
            Log.w(TAG, "set quickMenutype TOP_TO_BOTTOM");
        }

        // The arguments follow the constructor's parameter order, which must match the order Unity
        // uses for this method.
        UiView.QuickMenuOptions quickMenuOptions = new UiView.QuickMenuOptions(type, width, height, positionXPercent, positionYPercent, cafeID, fanPageURL, fanPageID, enabledNoticeView, enabledCafeView, enabledMoreGamesView, enabledFanPageView,enabledCustomerSupport);

        UiView.ShowViewListener showViewListener = new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                // Messages go to nm_uiview_showQuickMenuView_callback with the usual event codes 0
                // to 3.
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
            }
        };

        UiView.showQuickMenuView(quickMenuOptions, showViewListener);
    }

    /**
     * The cafe ID is passed through; events use codes 0 to 3 under
     * nm_uiview_showCafeView_callback.
     */
    static public void nm_uiview_showCafeView(String cafeId, final int handlerNum) {
        Log.i(TAG, "nm_uiview_showCafeView");

        UiView.showCafeView(cafeId, new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
            }
        });
    }


    static public void nm_uiview_showFanPageView(String facebookFanPageID, String facebookFanPageUrl) {
        Log.i(TAG, "nm_uiview_showFanPageView");
    }

    /**
     * Same event codes, sent under nm_uiview_showTermsOfServiceView_callback.
     */
    static public void nm_uiview_showTermsOfServiceView(final int handlerNum) {
        Log.i(TAG, "nm_uiview_showTermsOfServiceView");

        UiView.showTermsOfServiceView(new UiView.ShowViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
            }
        });
    }

    static public void nm_uiview_show(int nLocation, final int handlerNum) {
        Log.i(TAG, "nm_uiView_show");

        // location 15001 from Unity stands for the custom shop
        nLocation = nLocation == 15001 ? CustomShop.CUSTOM_SHOP : nLocation;
        // Uses UIView from com.zalvovan, a different type from the UiView used above, with its own
        // UIViewListener. The replies keep the same 0 to 3 event codes.
        UIView.show(nLocation, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 0);
                Log.i(TAG, "nm_uiview_show_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_show_callback", res.toString());
            }

            @Override
            public void onClosed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 1);
                Log.i(TAG, "nm_uiview_show_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_show_callback", res.toString());
            }

            @Override
            public void onFailed() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 2);
                Log.i(TAG, "nm_uiview_show_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_show_callback", res.toString());
            }

            @Override
            public void onRewarded() {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addIntValue(res, 3);
                Log.i(TAG, "nm_uiview_show_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_show_callback", res.toString());
            }
        });
    }

    /**
     * The virtual-ad bridges forward directly and send nothing back to Unity.
     */
    public static void nm_virtualad_dismiss() {
        Log.i(TAG, "nm_virtual_ad_dismiss");
        VirtualAdvertising.dismiss();
    }

    public static void nm_virtualad_setEnabled(boolean enable) {
        Log.i(TAG, "nm_virtual_ad_setEnabled");
        VirtualAdvertising.setEnabled(enable);
    }

    /**
     * The nickname is passed through unchanged, with no reply.
     */
    public static void nm_customShop_setNickname(String nickname) {
        Log.i(TAG, "nm_customShop_setNickname");
        CustomShop.setNickname(nickname);
    }

    /**
     * The reply holds the handler, the result (through the com.zalvovan.Result overload) and the
     * badge count as an int.
     */
    public static void nm_customShop_requestBadgeCount(final int handlerNum) {
        Log.i(TAG, "nm_customShop_requestBadgeCount");

        CustomShop.requestBadgeCount(new CustomShop.BadgeCountCallback() {
            @Override
            public void onResponse(com.zalvovan.Result result, int badgeCount) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                addIntValue(res, badgeCount);
                Log.i(TAG, "nm_customShop_requestBadgeCount_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_customShop_requestBadgeCount_callback", res.toString());
            }
        });
    }

    /**
     * Single-method callback that receives a net.zalvovan Result. It is the parameter type of
     * nm_kakao_setKakaoBuddy.
     */
    public static interface SetKakaoBuddyListener {
        public void onSet(Result result);
    }

    public static void nm_push_sendPushNotification(String message, String jsonplayerIDArray, final int handlerNum) {
        Log.i(TAG, "nm_push_sendPushNotification");

        // A JSON array of player IDs; an empty or invalid argument leaves the list null, and null
        // is what the SDK receives.
        List<String> playerIDList = null;
        if(!TextUtils.isEmpty(jsonplayerIDArray)){
            try {
                JSONArray array = new JSONArray(jsonplayerIDArray);
                playerIDList = (List<String>) (List) Utils.toList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The reply holds only the handler and the result.
        Push.sendPushNotification(message, playerIDList, new Push.SendPushNotificationListener() {
            @Override
            public void onSend(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_push_sendPushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_sendPushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_push_sendPushNotificationWithNotificationID(String message, int notificationID, String jsonplayerIDArray, final int handlerNum) {
        Log.i(TAG, "nm_push_sendPushNotificationWithNotificationID.  notificationID  : " + notificationID);

        List<String> playerIDList = null;
        if(!TextUtils.isEmpty(jsonplayerIDArray)){
            try {
                JSONArray array = new JSONArray(jsonplayerIDArray);
                playerIDList = (List<String>) (List) Utils.toList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Replies go to the same callback name as the plain send, so Unity tells the two apart
        // only by handler number.
        Push.sendPushNotification(message, notificationID, playerIDList, new Push.SendPushNotificationListener() {
            @Override
            public void onSend(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_push_sendPushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_sendPushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_push_setUsePushNotification(boolean use, final int handlerNum) {
        Log.i(TAG, "nm_push_setUsePushNotification");

        // The reply is the handler and the result, under nm_push_setUsePushNotification_callback.
        Push.setUsePushNotification(use, new Push.SetUsePushNotificationListener() {
            @Override
            public void onSet(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_push_setUsePushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setUsePushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_push_setUsePushNotificationWithNotificationID(boolean use, int notificationID, final int handlerNum) {
        Log.i(TAG, "nm_push_setUsePushNotificationWithNotificationID.  notificationID  : " + notificationID);

        // Shares the callback name with the version that takes no ID.
        Push.setUsePushNotification(use, notificationID, new Push.SetUsePushNotificationListener() {
            @Override
            public void onSet(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_push_setUsePushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setUsePushNotification_callback", res.toString());
            }
        });

    }

    public static void nm_push_getUsePushNotification(final int handlerNum) {
        Log.i(TAG, "nm_push_getUsePushNotification");

        // Reply: handler, result, then the flag written as "true$" or "false$".
        Push.getUsePushNotification(new Push.GetUsePushNotificationListener() {
            @Override
            public void onGet(Result result, boolean use) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                addBooleanValue(res, use);
                Log.i(TAG, "nm_push_getUsePushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getUsePushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_push_getUsePushNotificationList(final int handlerNum) {
        Log.i(TAG, "nm_push_getUsePushNotification");

        Push.getUsePushNotificationList(new Push.GetUsePushNotificationListListener() {
            @Override
            public void onGet(Result result, List<Push.UsePush> usePushList) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Reply: handler, result, count, then an ID and flag pair per entry. IDs 3 on and
                // 5 off give "2$3$true$5$false$"; an empty or null list gives "0$".
                if(usePushList != null && usePushList.size() > 0) {
                    addIntValue(res, usePushList.size());
                    for (Push.UsePush usePush : usePushList) {
                        addIntValue(res, usePush.getNotificationID());
                        addBooleanValue(res, usePush.isUse());
                    }
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_push_getUsePushNotificationList_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getUsePushNotificationList_callback", res.toString());
            }
        });
    }

    public static int nm_push_setLocalNotification(int triggerSeconds, String message, int notificationID, String soundFileName, String jsonExtras) {
        Log.i(TAG, "nm_push_setLocalNotification");

        // Extras arrive as a JSON object string. An empty or invalid string leaves the map null
        // before it reaches the SDK.
        Map<String, Object> extras = null;
        if(!TextUtils.isEmpty(jsonExtras)){
            try {
                JSONObject jsonExtrasDataObj = new JSONObject(jsonExtras);
                extras = Utils.toMap(jsonExtrasDataObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns whatever int Push.setLocalNotification produces, directly to Unity.
        return Push.setLocalNotification(triggerSeconds, message, notificationID, soundFileName, extras);

    }

    public static boolean nm_push_cancelLocalNotification(int localPushID) {
        Log.i(TAG, "nm_push_cancleLocalNotification");

        // The boolean from Push is returned to Unity unchanged.
        return Push.cancelLocalNotification(localPushID);
    }

    public static void nm_push_setAllowPushNotification(int notice, int game, int nightNotice, final int handlerNum) {
        Log.i(TAG, "nm_push_setAllowPushNotification");

        // Each of the three codes maps on its own: 1 ON, 2 OFF, anything else NONE. For example
        // (1, 2, 0) sets notice ON, game OFF and night notice NONE.
        Push.AllowPushNotification noticeOnOff = getAllowPushNotification(notice);
        Push.AllowPushNotification gameOnOff = getAllowPushNotification(game);
        Push.AllowPushNotification nightNoticeOnOff = getAllowPushNotification(nightNotice);

        Push.setAllowPushNotification(noticeOnOff, gameOnOff, nightNoticeOnOff, new Push.SetAllowPushNotificationListener() {
            @Override
            public void onSet(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_push_setAllowPushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setAllowPushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_push_getAllowPushNotification(final int handlerNum) {
        Log.i(TAG, "nm_push_getAllowPushNotification");

        Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
            @Override
            public void onGet(Result result, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                addIntValue(res,getAllowPushNotificationNum(notice));
                addIntValue(res,getAllowPushNotificationNum(game));
                addIntValue(res,getAllowPushNotificationNum(nightNotice));

                Log.i(TAG, "nm_push_getAllowPushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getAllowPushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_push_setWorldsAllowPushNotification(String jsonWorldAllows, final int handlerNum) {
        // The full JSON argument is written to the log.
        Log.i(TAG, "nm_push_setWorldsAllowPushNotification : "+ jsonWorldAllows);
        List<Push.WorldAllowPushNotification> worldAllowPushNotificationList = null;
        if(!TextUtils.isEmpty(jsonWorldAllows)){
            try {
                JSONArray jsonArray = new JSONArray(jsonWorldAllows);

                // The list is created before the loop. If a JSONException occurs partway, the
                // entries already parsed are still sent, while a parse failure of the array itself
                // leaves null.
                worldAllowPushNotificationList = new ArrayList<>();

                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    // Input keys are capitalised: WorldID, Notice, Game and NightNotice. An entry
                    // {"WorldID":"w1","Notice":1,"Game":2,"NightNotice":0} becomes ON, OFF and
                    // NONE for world w1.
                    String worldID = jsonObject.getString("WorldID");
                    Push.AllowPushNotification notice = getAllowPushNotification(jsonObject.getInt("Notice"));
                    Push.AllowPushNotification game = getAllowPushNotification(jsonObject.getInt("Game"));
                    Push.AllowPushNotification nightNotice = getAllowPushNotification(jsonObject.getInt("NightNotice"));

                    Push.WorldAllowPushNotification worldAllow = new Push.WorldAllowPushNotification(worldID, notice, game, nightNotice);

                    worldAllowPushNotificationList.add(worldAllow);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        Push.setWorldsAllowPushNotification(worldAllowPushNotificationList, new Push.SetWorldsAllowPushNotificationListener() {
            @Override
            public void onSet(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_push_setWorldsAllowPushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setWorldsAllowPushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_push_getWorldsAllowPushNotification(final int handlerNum) {
        Log.i(TAG, "nm_push_getWorldsAllowPushNotification");

        Push.getWorldsAllowPushNotification(new Push.GetWorldsAllowPushNotificationListener() {
            @Override
            public void onGet(Result result, List<Push.WorldAllowPushNotification> worldAllowPushNotificationList) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // The reply JSON uses lower-case keys (worldID, notice, game, nightNotice), unlike
                // the capitalised keys the setter reads. Codes are 0, 1 or 2, and a null or empty
                // list sends count 0 with no JSON token.
                if(worldAllowPushNotificationList != null && worldAllowPushNotificationList.size() > 0) {
                    addIntValue(res, worldAllowPushNotificationList.size());
                    JSONArray jsonWorldAllows = new JSONArray();
                    for(Push.WorldAllowPushNotification worldAllowPushNotification: worldAllowPushNotificationList) {
                        JSONObject worldAllow = new JSONObject();
                        try {
                            worldAllow.put("worldID", worldAllowPushNotification.getWorldID());
                            worldAllow.put("notice", getAllowPushNotificationNum(worldAllowPushNotification.getNotice()));
                            worldAllow.put("game", getAllowPushNotificationNum(worldAllowPushNotification.getGame()));
                            worldAllow.put("nightNotice", getAllowPushNotificationNum(worldAllowPushNotification.getNightNotice()));

                            jsonWorldAllows.put(worldAllow);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    addStringValue(res, jsonWorldAllows.toString());
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_push_getWorldsAllowPushNotification_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getWorldsAllowPushNotification_callback", res.toString());
            }
        });
    }

    public static void nm_facebook_addpermissions(String permissionsArray) {
        Log.i(TAG, "nm_facebook_addpermissions");

        // An empty or invalid JSON argument leaves the permission list null, and the SDK receives
        // null.
        List<String> permissions = null;
        if(!TextUtils.isEmpty(permissionsArray)){
            try {
                JSONArray array = new JSONArray(permissionsArray);
                permissions = (List<String>) (List) Utils.toList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Facebook.addPermissions(permissions);
    }

    public static void nm_facebook_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_facebook_requestMyProfile");

        Facebook.requestMyProfile(new Facebook.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, Facebook.FacebookProfile profile) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // When no profile is returned, three empty strings ("0$$" each) are written, so
                // the reply always has the same number of tokens.
                if (profile != null) {
                    addStringValue(res, profile.getPlayerID());
                    addStringValue(res, profile.getFacebookID());
                    addStringValue(res, profile.getName());
                } else {
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addStringValue(res, null);
                }
                Log.i(TAG, "nm_facebook_requestMyProfile_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_requestMyProfile_callback", res.toString());
            }
        });
    }

    public static void nm_facebook_requestFriends(final int handlerNum) {
        Log.i(TAG, "nm_facebook_requestFriends");

        Facebook.requestFriends(new Facebook.RequestFriendsListener() {
            @Override
            public void onReceived(Result result, List<Facebook.FacebookProfile> friends) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Friends travel as a count plus one JSON array string with playerID, facebookID
                // and name. With no friends only "0$" follows the result.
                if (friends != null && friends.size() > 0) {
                    addIntValue(res, friends.size());
                    JSONArray json = new JSONArray();
                    for (Facebook.FacebookProfile profile : friends) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("playerID", profile.getPlayerID());
                            obj.put("facebookID", profile.getFacebookID());
                            obj.put("name", profile.getName());
                            json.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, json.toString());
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_facebook_requestFriends_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_requestFriends_callback", res.toString());
            }
        });
    }


    public static void nm_facebook_inviteFriends(String message, String title, final int handlerNum) {
        Log.i(TAG, "nm_facebook_inviteFriends");

        Facebook.inviteFriends(message, title, new Facebook.InviteFriendsListener() {
            @Override
            public void onInvite(Result result, List<String> inviteFacebookIDs) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Each invited ID becomes an object {"facebookID": id} in the JSON array; when
                // none are invited the count is 0 and no JSON follows.
                if (inviteFacebookIDs != null && inviteFacebookIDs.size() > 0) {
                    addIntValue(res, inviteFacebookIDs.size());
                    JSONArray json = new JSONArray();
                    for (String facebookID : inviteFacebookIDs) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("facebookID", facebookID);
                            json.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, json.toString());
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_facebook_inviteFriends_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_inviteFriends_callback", res.toString());
            }
        });
    }

    public static void nm_facebook_requestInviters(final int handlerNum) {
        Log.i(TAG, "nm_facebook_requestInviters");

        Facebook.requestInviters(new Facebook.RequestInvitersListener() {
            @Override
            public void onReceived(Result result, List<Facebook.FacebookProfile> inviters) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Same layout and keys as the friends reply.
                if (inviters != null && inviters.size() > 0) {
                    addIntValue(res, inviters.size());
                    JSONArray json = new JSONArray();
                    for (Facebook.FacebookProfile profile : inviters) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("playerID", profile.getPlayerID());
                            obj.put("facebookID", profile.getFacebookID());
                            obj.put("name", profile.getName());
                            json.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, json.toString());
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_facebook_requestInviters_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_requestInviters_callback", res.toString());
            }
        });
    }

    public static void nm_facebook_deleteInviters(String jsonplayerIDArray, final int handlerNum) {
        Log.i(TAG, "nm_facebook_deleteInviters");

        // Parsed like the other ID lists: empty or invalid JSON gives null.
        List<String> playerIDList = null;
        if(!TextUtils.isEmpty(jsonplayerIDArray)){
            try {
                JSONArray array = new JSONArray(jsonplayerIDArray);
                playerIDList = (List<String>) (List) Utils.toList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Facebook.deleteInviters(playerIDList, new Facebook.DeleteInvitersListener() {
            @Override
            public void onDelete(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);

                Log.i(TAG, "nm_facebook_deleteInviters_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_deleteInviters_callback", res.toString());
            }
        });
    }

    public static void nm_facebook_postPhoto(String message, String imageFilePath, final int handlerNum) {
        Log.i(TAG, "nm_facebook_postPhoto message:" + message + ", imageFilePath:" + imageFilePath);

        // The image is decoded into a Bitmap before posting. If the file cannot be opened or
        // decoded, bitmap stays null and the post is still attempted with it.
        FileInputStream in =null;
        Bitmap bitmap = null;

        try {
            in = new FileInputStream(imageFilePath);
            BufferedInputStream buf = new BufferedInputStream(in);
            bitmap = BitmapFactory.decodeStream(buf);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the file stream releases the file in every case. The buffered wrapper holds
            // no other resource.
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
        }

        Facebook.postPhoto(message, bitmap, new Facebook.PostPhotoListener() {
            @Override
            public void onPost(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_facebook_postPhoto_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_postPhoto_callback", res.toString());
            }
        });
    }

    /**
     * Passes all six text fields through unchanged; the reply is the handler and the result.
     */
    public static void nm_facebook_postStatusUpdate(String message, String name, String picture, String link, String caption, String description, final int handlerNum) {
        Log.i(TAG, "nm_facebook_postStatusUpdate");

        Facebook.postStatusUpdate(message, name, picture, link, caption, description, new Facebook.PostStatusUpdateListener() {
            @Override
            public void onPost(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                Log.i(TAG, "nm_facebook_postStatusUpdate_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_postStatusUpdate_callback", res.toString());
            }
        });
    }

    public static void nm_facebook_postStatusUpdateWithName(String name, String picture, String link, String caption, String description, String jsonExtras, final int handlerNum) {
        Log.i(TAG, "nm_facebook_postStatusUpdate");

        // Extras are parsed from a JSON object, and the map is cast unchecked to String values. An
        // empty or invalid argument gives null.
        Map<String, String> extras = null;
        if(!TextUtils.isEmpty(jsonExtras)){
            try {
                JSONObject jsonObject = new JSONObject(jsonExtras);
                extras = (Map<String, String>) (Map) Utils.toMap(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Facebook.postStatusUpdate(name, picture, link, caption, description, extras, new Facebook.PostStatusUpdateListener() {
            @Override
            public void onPost(Result result) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Uses the same callback name as nm_facebook_postStatusUpdate, so only the handler
                // number tells the two apart.
                Log.i(TAG, "nm_facebook_postStatusUpdate_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_postStatusUpdate_callback", res.toString());
            }
        });
    }

    public static void nm_kakao_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_kakao_requestMyProfile");
    }

    public static void nm_kakao_requestFriends(final int handlerNum) {
        Log.i(TAG, "nm_kakao_requestFriends");
    }

    private static void  nm_kakao_setKakaoBuddy(final SetKakaoBuddyListener listener) {
    }

    public static void nm_kakao_sendMessage(String kakaoID, String templateID, String executeURL, String jsonTagDic, final int handlerNum) {
        Log.i(TAG, "nm_kakao_sendMessage kakaoID:" + kakaoID + ", templateID:" + templateID + ", executeURL:" + executeURL + ", jsonTagDic:" + jsonTagDic);
    }

    public static void nm_kakao_sendMessageWithBitmap(String kakaoID, String templateID, String imageFilePath, String executeURL, String jsonTagDic, final int handlerNum) {
        Log.i(TAG, "nm_kakao_sendMessageWithBitmap kakaoID:" + kakaoID + ", templateID:" + templateID + ", imageFilePath:" + imageFilePath + ", executeURL:" + executeURL + ", jsonTagDic:" + jsonTagDic);
    }

    public static void nm_kakao_postStory_v1(String imageFilePath, String message, String executeURL, final int handlerNum) {
        Log.i(TAG, "nm_kakao_postStory_v1 imageFilePath:" + imageFilePath+", message:" + message+", executeURL:" + executeURL);
    }

    public static void nm_kakao_postStory_v2(String templateID, String content, final int handlerNum) {
        Log.i(TAG, "nm_kakao_postStory_v2 templateID:" + templateID);
    }

    public static void nm_kakao_unregister(final int handlerNum) {
        Log.i(TAG, "nm_kakao_unregister handlerNum:" + handlerNum);
        kakaoBuddy = null;
    }

    public static void nm_naver_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_naver_requestMyProfile");
    }

    public static void nm_googlePlus_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_googlePlus_requestMyProfile");

        GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, GooglePlus.GooglePlusProfile googlePlusProfile) {
                StringBuilder res =new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);

                // A null profile is written as four empty strings and the OTHER gender value,
                // keeping the token count the same as a real profile.
                if(googlePlusProfile != null) {
                    addStringValue(res, googlePlusProfile.getPlayerID());
                    addStringValue(res, googlePlusProfile.getGooglePlusID());
                    addStringValue(res, googlePlusProfile.getNickname());
                    addStringValue(res, googlePlusProfile.getProfileImageURL());
                    addIntValue(res, googlePlusProfile.getGender().getValue());
                }else{
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addIntValue(res, Profile.Gender.OTHER.getValue());
                }

                Log.i(TAG, "nm_googlePlus_requestMyProfile_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_googlePlus_requestMyProfile_callback", res.toString());
            }
        });
    }

    public static void nm_googlePlus_requestFriends(final int handlerNum) {
        Log.i(TAG, "nm_googlePlus_requestFriends");

        GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener() {
            @Override
            public void onReceived(Result result, List<GooglePlus.GooglePlusProfile> appBuddyList, List<GooglePlus.GooglePlusProfile> buddyList) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Two sections follow the result, first the app friends, then all friends. Each is
                // a count plus a JSON array with playerID, googlePlusID, nickname, profileImageURL
                // and a numeric gender, or just "0$" when empty.
                if (appBuddyList != null && appBuddyList.size() > 0) {
                    addIntValue(res, appBuddyList.size());
                    JSONArray json = new JSONArray();
                    for (GooglePlus.GooglePlusProfile profile : appBuddyList) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("playerID", profile.getPlayerID());
                            obj.put("googlePlusID", profile.getGooglePlusID());
                            obj.put("nickname", profile.getNickname());
                            obj.put("profileImageURL", profile.getProfileImageURL());
                            obj.put("gender", profile.getGender().getValue());
                            json.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, json.toString());
                } else {
                    addIntValue(res, 0);
                }
                if(buddyList != null && buddyList.size() > 0) {
                    addIntValue(res, buddyList.size());
                    JSONArray json = new JSONArray();
                    for (GooglePlus.GooglePlusProfile profile : buddyList) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("playerID", profile.getPlayerID());
                            obj.put("googlePlusID", profile.getGooglePlusID());
                            obj.put("nickname", profile.getNickname());
                            obj.put("profileImageURL", profile.getProfileImageURL());
                            obj.put("gender", profile.getGender().getValue());
                            json.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, json.toString());
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_googlePlus_requestFriends_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_googlePlus_requestFriends_callback", res.toString());
            }
        });
    }

    public static void nm_everyZalvovan_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_everyZalvovan_requestMyProfile");

        EveryZalvovan.requestMyProfile(new EveryZalvovan.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile) {
                StringBuilder res =new StringBuilder();
                addIntValue(res, handlerNum);
                // com.zalvovan.Result goes through its own addResultValue overload, with the same
                // encoding.
                addResultValue(res, result);

                // Six strings per profile: player ID, EveryZalvovan ID, nickname, image URL,
                // thumbnail URL and status message. A null profile gives six empty strings.
                if(everyZalvovanProfile != null) {
                    addStringValue(res, everyZalvovanProfile.getPlayerID());
                    addStringValue(res, everyZalvovanProfile.getEveryZalvovanID());
                    addStringValue(res, everyZalvovanProfile.getNickname());
                    addStringValue(res, everyZalvovanProfile.getProfileImageURL());
                    addStringValue(res, everyZalvovanProfile.getProfileThumbnailImageURL());
                    addStringValue(res, everyZalvovanProfile.getStatusMessage());
                }else{
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addStringValue(res, null);
                    addStringValue(res, null);
                }

                Log.i(TAG, "nm_everyZalvovan_requestMyProfile_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_everyZalvovan_requestMyProfile_callback", res.toString());
            }
        });
    }

    public static void nm_everyZalvovan_requestFriends(final int handlerNum) {
        Log.i(TAG, "nm_everyZalvovan_requestFriends");

        EveryZalvovan.requestFriends(new EveryZalvovan.RequestFriendsListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<EveryZalvovan.EveryZalvovanProfile> appBuddyList, List<EveryZalvovan.EveryZalvovanProfile> buddyList) {
                StringBuilder res = new StringBuilder();
                addIntValue(res, handlerNum);
                addResultValue(res, result);
                // Two count-plus-JSON sections as in the GooglePlus friends reply, with keys
                // playerID, everyZalvovanID, nickname, profileImageURL, profileThumbnailImageURL
                // and statusMessage.
                if (appBuddyList != null && appBuddyList.size() > 0) {
                    addIntValue(res, appBuddyList.size());
                    JSONArray json = new JSONArray();
                    for (EveryZalvovan.EveryZalvovanProfile profile : appBuddyList) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("playerID", profile.getPlayerID());
                            obj.put("everyZalvovanID", profile.getEveryZalvovanID());
                            obj.put("nickname", profile.getNickname());
                            obj.put("profileImageURL", profile.getProfileImageURL());
                            obj.put("profileThumbnailImageURL", profile.getProfileThumbnailImageURL());
                            obj.put("statusMessage", profile.getStatusMessage());
                            json.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, json.toString());
                } else {
                    addIntValue(res, 0);
                }
                if(buddyList != null && buddyList.size() > 0) {
                    addIntValue(res, buddyList.size());
                    JSONArray json = new JSONArray();
                    for (EveryZalvovan.EveryZalvovanProfile profile : buddyList) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("playerID", profile.getPlayerID());
                            obj.put("everyZalvovanID", profile.getEveryZalvovanID());
                            obj.put("nickname", profile.getNickname());
                            obj.put("profileImageURL", profile.getProfileImageURL());
                            obj.put("profileThumbnailImageURL", profile.getProfileThumbnailImageURL());
                            obj.put("statusMessage", profile.getStatusMessage());
                            json.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addStringValue(res, json.toString());
                } else {
                    addIntValue(res, 0);
                }

                Log.i(TAG, "nm_everyZalvovan_requestFriends_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_everyZalvovan_requestFriends_callback", res.toString());
            }
        });
    }

    public static void nm_qq_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_qq_requestMyProfile");
    }

    public static void nm_qq_requestFriends(final int handlerNum) {
        Log.i(TAG, "nm_qq_requestFriends");
    }

    public static void nm_weChat_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_weChat_requestMyProfile");
    }

    public static void nm_weChat_requestFriends(final int handlerNum) {
        Log.i(TAG, "nm_weChat_requestFriends");
    }

    public static String nm_msdk_getPayToken() {
        Log.i(TAG, "nm_msdk_getPayToken");
        return null;
    }

    public static String nm_msdk_getPfKey() {
        Log.i(TAG, "nm_msdk_getPfKey");
        return null;
    }

    public static String nm_msdk_getPf(String gameCustomInfo) {
        Log.i(TAG, "nm_msdk_getPf");
        return null;
    }

    public static void nm_twitter_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nm_twitter_requestMyProfile");
    }

    public static void nm_log_sendGameLog(int logID, int detailID, String pcSeq, String jsonLogDataDic) {
        Log.i(TAG, "nm_log_sendGameLog");

        // The log data is a JSON object string converted to a map. If it is empty or invalid, the
        // map stays null and the log is still sent.
        Map<String, Object> logDataDic = null;
        if(!TextUtils.isEmpty(jsonLogDataDic)) {
            try {
                JSONObject jsonLogDataObj = new JSONObject(jsonLogDataDic);
                logDataDic = Utils.toMap(jsonLogDataObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.sendGameLog(logID, detailID, pcSeq, logDataDic);
    }

    public static String nm_util_getTimeZone() {
        Log.i(TAG, "nm_utils_getTimeZone");

        // Returned directly from Utils without a callback.
        return Utils.getTimeZone();
    }

    public static String nm_util_getNMDeviceKey() {
        Log.i(TAG, "nm_utils_getNMDeviceKey");
        // The device key is returned directly and is not written to the log.
        return Utils.getNMDeviceKey();
    }

    public static void nm_appEvents_setDeepLinkDelegate(final int handlerNum) {
        Log.i(TAG, "nm_appEvents_setDeepLinkDelegate");
        // Registers a listener that stays in place. Each deep link it receives is sent to Unity as
        // the handler plus the URI as a length-prefixed string.
        AppEvents.setDeepLinkListener(new AppEvents.DeepLinkListener() {
            @Override
            public void onDeepLink(Uri uri) {
                StringBuilder res =new StringBuilder();
                addIntValue(res, handlerNum);
                addStringValue(res, uri.toString());
                Log.i(TAG, "nm_appEvents_setDeepLinkListener_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_appEvents_setDeepLinkListener_callback", res.toString());
            }
        });
    }

    public static void nm_appEvents_setRewardDelegate(final int handlerNum) {
        Log.i(TAG, "nm_appEvents_setRewardDelegate");
        // Each reward event sends only the handler number under
        // nm_appEvents_setRewardListener_callback.
        AppEvents.setRewardListener(new AppEvents.RewardListener() {
            @Override
            public void onRewarded() {
                StringBuilder res =new StringBuilder();
                addIntValue(res, handlerNum);
                Log.i(TAG, "nm_appEvents_setRewardListener_callback : " + res.toString());
                UnityPlayer.UnitySendMessage(_cbGameObject, "nm_appEvents_setRewardListener_callback", res.toString());
            }
        });

    }
}
