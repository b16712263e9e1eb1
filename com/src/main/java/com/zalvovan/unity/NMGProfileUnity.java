/*
 * Bridges profile calls into the Profile API. A character ID can be set directly, and tags can be
 * set or requested either for the player or for a given character ID. As in the forum bridge, a
 * handlerNum of 0 passes a null listener, and any other value is carried in the NMGMessage that
 * the listener sends through NMGUnityPlayer.sendMessage.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Profile;
import com.zalvovan.Profile.RequestMyTagListener;
import com.zalvovan.Profile.SetTagListener;
import com.zalvovan.Result;

import java.util.List;

/**
 * Static-only bridge. Each method logs its arguments, forwards them to one Profile call and, when
 * handlerNum is not 0, wraps the reply in a message.
 */
public class NMGProfileUnity {
    private static final String TAG = NMGProfileUnity.class.getSimpleName();
    public static final String VERSION = "1.0.0.4000";

    /* 캐릭터 아이디 전달용 메소드 */
    public static void nmg_profile_setCharacterID(String characterID) {
        Log.i(TAG, "nmg_profile_setCharacterID (characterID: " + characterID + ")");
        // Forwarded without a listener, so nothing is sent back and no handlerNum is taken.
        Profile.setCharacterID(characterID);
    }

    /* 태그 설정 request */
    public static void nmg_profile_setPlayerIDTag(String tag, final int handlerNum) {
        Log.i(TAG, "nmg_profile_setTag (tag: " + tag + ")");
        // 0 means no reply is wanted. Any other handlerNum is echoed in the message the listener
        // sends.
        if (handlerNum == 0) {
            Profile.setTag(tag, null);
        } else {
            Profile.setTag(tag, new SetTagListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Same as nmg_profile_setPlayerIDTag, but it uses the Profile.setTag overload that also takes
     * characterID. Its log line uses the shared name nmg_profile_setTag.
     */
    public static void nmg_profile_setCharacterIDTag(String tag, String characterID, final int handlerNum) {
        Log.i(TAG, "nmg_profile_setTag (tag: " + tag + ", characterID: " + characterID + ")");
        if (handlerNum == 0) {
            Profile.setTag(tag, characterID, null);
        } else {
            Profile.setTag(tag, characterID, new SetTagListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /* 태그 정보 요청 request */
    public static void nmg_profile_requestMyPlayerIDTag(final int handlerNum) {
        Log.i(TAG, "nmg_profile_requestMyTag");
        if (handlerNum == 0) {
            Profile.requestMyTag(null);
        } else {
            Profile.requestMyTag(new RequestMyTagListener() {
                @Override
                public void onReceived(Result result, List<String> tagList) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    // The tag list goes into the message as a List of strings under tagList,
                    // beside the Result.
                    msg.put("tagList", tagList);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Character-scoped version of nmg_profile_requestMyPlayerIDTag that passes characterID to the
     * requestMyTag overload. The reply has the same tagList shape.
     */
    public static void nmg_profile_requestMyCharacterIDTag(String characterID, final int handlerNum) {
        Log.i(TAG, "nmg_profile_requestMyTag (characterID: " + characterID + ")");
        if (handlerNum == 0) {
            Profile.requestMyTag(characterID, null);
        } else {
            Profile.requestMyTag(characterID, new RequestMyTagListener() {
                @Override
                public void onReceived(Result result, List<String> tagList) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    msg.put("tagList", tagList);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }
}
