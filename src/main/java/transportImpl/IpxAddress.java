package transportImpl;

import com.dranotia.ctt.transport.TransportAddress;

/**
 * An IPX address: network number (8 hex digits), node (12 hex digits) and socket (4 hex
 * digits), shown as "network:node:socket". A node of all Fs is the broadcast node.
 */
public class IpxAddress implements TransportAddress {
    private final String _network, _node, _socket;
    /**
     * Both ports stay 0 until they are set.
     */
    private byte _port, _securePort;

    /**
     * The parts are kept upper-case, so the broadcast check ignores input case, e.g.
     * "ffffffffffff" counts as broadcast. Digit counts are not checked.
     */
    public IpxAddress(String network, String node, String socket) {
        _network = network.toUpperCase();
        _node = node.toUpperCase();
        _socket = socket.toUpperCase();
    }

    /** @param address "network:node:socket" */
    public IpxAddress(String address) {
        // The address is split at the first and last colon. Without any colon, substring throws
        // StringIndexOutOfBoundsException.
        this(address.substring(0, address.indexOf(':')),
             address.substring(address.indexOf(':') + 1, address.lastIndexOf(':')),
             address.substring(address.lastIndexOf(':') + 1));
    }

    public String getDisplayString() {
        return _network + ":" + _node + ":" + _socket;
    }

    public void setPortNumber(byte port) {
        _port = port;
    }

    public byte getPortNumber() {
        return _port;
    }

    public boolean isBroadcastAddress() {
        return _node.equals("FFFFFFFFFFFF");
    }

    public String getProtocol() {
        return "IPX";
    }

    public byte getSecurePortNumber() {
        return _securePort;
    }

    public void setSecurePortNumber(byte port) {
        _securePort = port;
    }
}
