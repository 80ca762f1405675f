/*
 * Lazily created single holder of a host and port; setServer overwrites both together, and clears
 * drops the instance so the next getInstance builds a fresh one with a null host and port 0.
 */
package game;

/**
 * The game server's address, as the server list gives it (ServerController.fetchServerList).
 * Network opens its socket to it.
 */
public final class Table {
    private static Table instance;

    public String host;

    public int port;

    static {
        Static.regClass(62);
        cinitclone();
    }

    public static Table getInstance() {
        if (instance == null) {
            instance = new Table();
        }
        return instance;
    }

    public final void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static void cinitclone() {
    }

    // Resets the static state of this class.
    public static void clears() {
        instance = null;
    }
}
