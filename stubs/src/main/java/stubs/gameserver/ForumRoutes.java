package stubs.gameserver;

/** The game server's answers for forum guilds, players, characters and profile tags. */
class ForumRoutes {
    static void register(GameServer server) {
    }
}
