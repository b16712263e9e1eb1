package stubs.gameserver;

/** The game server's answers for notices, rewards, badge counts and ads. */
class ViewRoutes {
    static void register(GameServer server) {
    }
}
