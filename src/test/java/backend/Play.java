package backend;

/** For tests only: what Play tells the backend once a purchase is paid. */
public class Play {

    /** The Play purchase with this token was paid. */
    public static void paid(Server server, String token) {
        synchronized (server) {
            server.money.paid.add(token);
        }
    }
}
