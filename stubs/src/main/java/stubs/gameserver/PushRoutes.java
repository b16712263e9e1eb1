package stubs.gameserver;

/** The game server's answers for push settings and messages. */
class PushRoutes {
    static void register(GameServer server) {
    }
}
