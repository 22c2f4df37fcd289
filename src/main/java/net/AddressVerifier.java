/*
 * Maps a request string to a shared address verifier and defines the typed constants that
 * verifiers report. Callers get a verifier through getAddress, then call validate to reject a bad
 * address or getAddressType to classify one.
 */
package net;

public abstract class AddressVerifier {

    private static final String IP_REQUEST = "IP";
    private static final String IPX_REQUEST = "IPX";

    /**
     * Both verifiers are built when this class initializes, so IpAddress reads and compiles its
     * regexes then, and any Error it throws surfaces on first use of this class.
     */
    private static final AddressVerifier IP_ADDRESS_VALIDATOR = new IpAddress();
    private static final AddressVerifier IPX_ADDRESS_VALIDATOR = new IpxAddress();

    public abstract void validate(String address);

    public abstract Type getAddressType(String address);

    /**
     * A null or unmatched request, including lower-case "ip", throws IllegalArgumentException.
     */
    public static AddressVerifier getAddress(String request) {
        if (IP_REQUEST.equals(request))
            return IP_ADDRESS_VALIDATOR;
        else
            if (IPX_REQUEST.equals(request))
                return IPX_ADDRESS_VALIDATOR;
        else
            throw new IllegalArgumentException("Unknown validator requested: " + request);

    }

    public static final class Type extends util.Enum {
        public static final Type IP_SINGLE = new Type("IP_SINGLE");
        public static final Type HOSTNAME = new Type("HOSTNAME");
        public static final Type IP_NETMASK = new Type("IP_NETMASK");
        public static final Type IP_CIDR = new Type("IP_CIDR");
        public static final Type IP_RANGE = new Type("IP_RANGE");

        public static final Type IPX_NETWORK = new Type("NETWORK");
        public static final Type IPX_NODE = new Type("NODE");
        public static final Type IPX_NET_NODE = new Type("NET_NODE");
        public static final Type UNKNOWN = new Type("Unknown");

        protected Type(String name) { super(name);}
    }

}
