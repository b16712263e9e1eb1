package com.zalvovan;

/**
 * The forum community a request is about: the game's official community or a guild's.
 */
public enum ForumCommunityType {
    OFFICIAL, GUILD
}
