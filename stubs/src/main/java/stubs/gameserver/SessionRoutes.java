package stubs.gameserver;

/** The game server's answers for sign-in, cipher keys and OTP. */
class SessionRoutes {
    static void register(GameServer server) {
    }
}
