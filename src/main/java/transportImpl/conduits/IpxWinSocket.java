package transportImpl.conduits;

/**
 * The native IPX socket. The Java runtime has no IPX sockets, so it can never be opened here
 * and the IPX discovery stays off.
 */
public final class IpxWinSocket {
    /**
     * Always false and keeps no state, so every call gives the same answer.
     */
    public static boolean init() {
        return false;
    }

    private IpxWinSocket() {}
}
