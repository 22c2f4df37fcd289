package device.discovery.ip;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/** What this host's network interfaces say about an address. */
final class NetworkTopology {
    /** True when the address (an IPv4 address as an int) is the broadcast address of one of this host's networks. */
    static boolean isBroadcastAddress(int address) {
        try {
            // Each interface can carry several addresses, and any one whose broadcast matches ends
            // the search.
            for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
                for (InterfaceAddress a : ((NetworkInterface) e.nextElement()).getInterfaceAddresses()) {
                    if (a.getBroadcast() != null && java.nio.ByteBuffer.wrap(a.getBroadcast().getAddress()).getInt() == address) {
                        return true;
                    }
                }
            }
        } catch (java.net.SocketException e) {
            // no interfaces to ask: no address is known as a broadcast address
        }
        return false;
    }

    private NetworkTopology() {}
}
