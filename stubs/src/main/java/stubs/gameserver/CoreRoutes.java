package stubs.gameserver;

/** The game server's answers for constants (the GMC2 URL) and game logs. */
class CoreRoutes {
    static void register(GameServer server) {
    }
}
