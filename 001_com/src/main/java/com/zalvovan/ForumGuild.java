package com.zalvovan;

/**
 * The forum's guild, player and character calls. Each answers its listener (which may be null)
 * with a Result.
 */
public class ForumGuild {

    /**
     * Whether the community has news for the character, and how many.
     */
    public static void isNews(ForumCommunityType forumCommunityType, String characterId, IsNewsListener listener) {
    }

    /**
     * Posts an article on the guild's board.
     */
    public static void createGuildArticle(String guildId, ForumArticleParameter forumArticleParameter, CreateArticleListener listener) {
    }

    /**
     * Registers the player with the forum.
     */
    public static void createGamePlayer(ForumPlayerParameter forumPlayerParameter, CreateGamePlayerListener listener) {
    }

    /**
     * Updates the player's forum data.
     */
    public static void updateGamePlayer(ForumPlayerParameter forumPlayerParameter, UpdateGamePlayerListener listener) {
    }

    /**
     * Asks for the player's forum data.
     */
    public static void requestGamePlayer(RequestGamePlayerListener listener) {
    }

    /**
     * Adds a character to its guild.
     */
    public static void createGuildMember(ForumCharacterParameter forumCharacterParameter, int guildMemberCount, CreateGuildMemberListener listener) {
    }

    /**
     * Removes a character from a guild.
     */
    public static void withdrawGuildMember(String guildId, String characterId, int guildMemberCount, WithdrawUserListener listener) {
    }

    /**
     * Whether the guild has a forum.
     */
    public static void checkGuildExistence(String guildId, CheckGuildExistenceListener listener) {
    }

    /**
     * Creates a guild's forum.
     */
    public static void createGuild(ForumGuildParameter forumGuildParameter, CreateGuildListener listener) {
    }

    /**
     * Updates a guild's forum data.
     */
    public static void updateGuild(ForumGuildParameter forumGuildParameter, UpdateGuildInfoListener listener) {
    }

    /**
     * Closes a guild's forum.
     */
    public static void closeGuild(String guildId, String characterId, CloseGuildListener listener) {
    }

    /**
     * Registers a character with the forum.
     */
    public static void createGameCharacter(ForumCharacterParameter forumCharacterParameter, CreateGameCharacterListener listener) {
    }

    /**
     * Updates a character's forum data.
     */
    public static void updateGameCharacter(ForumCharacterParameter forumCharacterParameter, UpdateGameCharacterListener listener) {
    }

    /**
     * Removes a character from the forum.
     */
    public static void deleteGameCharacter(String characterId, DeleteGameCharacterListener listener) {
    }

    /**
     * Asks for a character's forum data.
     */
    public static void requestGameCharacter(String characterId, RequestGameCharacterListener listener) {
    }

    /**
     * Asks for the ID of the game's official forum.
     */
    public static void officialCafeId(OfficialCafeIdListener listener) {
    }

    public interface IsNewsListener {
        void onReceived(Result result, int count, boolean isNews);
    }

    public interface CreateArticleListener {
        void onReceived(Result result, long articleId, long bbsId);
    }

    public interface CreateGamePlayerListener {
        void onReceived(Result result);
    }

    public interface UpdateGamePlayerListener {
        void onReceived(Result result);
    }

    public interface RequestGamePlayerListener {
        void onReceived(Result result, ForumPlayerParameter player);
    }

    public interface CreateGuildMemberListener {
        void onReceived(Result result);
    }

    public interface WithdrawUserListener {
        void onReceived(Result result);
    }

    public interface CheckGuildExistenceListener {
        void onReceived(Result result, boolean isGuild);
    }

    public interface CreateGuildListener {
        void onReceived(Result result);
    }

    public interface UpdateGuildInfoListener {
        void onReceived(Result result);
    }

    public interface CloseGuildListener {
        void onReceived(Result result);
    }

    public interface CreateGameCharacterListener {
        void onReceived(Result result);
    }

    public interface UpdateGameCharacterListener {
        void onReceived(Result result);
    }

    public interface DeleteGameCharacterListener {
        void onReceived(Result result);
    }

    public interface RequestGameCharacterListener {
        void onReceived(Result result, ForumCharacterParameter character);
    }

    public interface OfficialCafeIdListener {
        void onReceived(Result result, String cafeId);
    }
}
