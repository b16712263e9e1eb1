package net.zalvovan;

/**
 * The sign-in channels that a player can connect to the game's player ID.
 */
public enum Channel {
    EveryZalvovan,
    Facebook,
    Kakao,
    GooglePlus,
    AppleGameCenter,
    Naver,
    QQ,
    WeChat,
    CO,
    Twitter
}
