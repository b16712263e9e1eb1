package stubs.gameserver;

/** The game server's answers for channel binding, friends and inviters. */
class ChannelRoutes {
    static void register(GameServer server) {
    }
}
