package com.zalvovan.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the nmg_ bridge's answers to Unity. The game's receiver object is GAME_OBJECT, and every
 * answer goes to its METHOD, which routes it by the handlerNum in the message.
 */
public class NMGUnityPlayer {
    public static final String GAME_OBJECT = "NMGUnityPlayer";
    public static final String METHOD = "nmg_callback";

    public static void sendMessage(NMGMessage message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
    }
}
