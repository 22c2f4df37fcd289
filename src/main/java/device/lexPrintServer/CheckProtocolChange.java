package device.lexPrintServer;

import core.Element;

import java.util.Enumeration;

/** Which transport protocols (IP, IPX) a print server is reached over. */
final class CheckProtocolChange {
    /** True when the device's default address (its first) goes over the protocol. */
    static boolean isCurrentTransport(Element device, String protocol) {
        // Only the first address is compared; other addresses over the protocol do not count.
        return device.getChild("addresses").getChild(0).getChild("transportProtocol").stringValue().equals(protocol);
    }

    /** True when the device has a transport address of another protocol. */
    static boolean alternateTransportAvailable(Element device, String protocol) {
        // Child names of transportAddresses are protocol names; a map holding only the given
        // protocol, or nothing, gives false.
        for (Enumeration e = device.getChild("transportAddresses").getChildNames(); e.hasMoreElements();) {
            if (!protocol.equals(e.nextElement())) {
                return true;
            }
        }
        return false;
    }

    private CheckProtocolChange() {}
}
