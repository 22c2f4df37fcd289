/*
 * Decides who builds a device's transport data. The protocol names SNMP, NPAV0 and LPAV0 give a
 * local AddressedDeviceData; every other name, and every packet passed without a protocol, goes to
 * the library's shared factory. AddressedDeviceData describes a single packet at a single address,
 * and its management protocol name (SNMP, NPA or LPA) is the key that ManagementDataFactory
 * dispatches on.
 */
package transport;

import com.dranotia.ctt.transport.RcvDeviceData;
import com.dranotia.ctt.transport.TransportAddress;

import util.Parameter;

/**
 * Device data of the older transport: SNMP over IP and NPA/LPA over IPX ("NPAV0", "LPAV0") are
 * made here; every other protocol is made by com.dranotia.ctt.transport.DeviceDataFactory.
 */
public final class DeviceDataFactory {
    private static final DeviceDataFactory _instance = new DeviceDataFactory();
    /**
     * Fetched once when the class loads; every delegated call shares it.
     */
    private static final com.dranotia.ctt.transport.DeviceDataFactory _ctt =
        com.dranotia.ctt.transport.DeviceDataFactory.getInstance();

    public static DeviceDataFactory getInstance() {
        return _instance;
    }

    public com.dranotia.ctt.transport.DeviceData newDeviceData(String protocol, String deviceID, TransportAddress address) {
        if (isOwnProtocol(protocol)) {
            return new AddressedDeviceData(protocol, deviceID, address, null);
        }
        return _ctt.newDeviceData(protocol, deviceID, address);
    }

    /**
     * With no protocol given, a packet is never handled locally.
     */
    public com.dranotia.ctt.transport.DeviceData newDeviceData(byte[] packetData, TransportAddress sourceAddress) {
        return _ctt.newDeviceData(packetData, sourceAddress);
    }

    public com.dranotia.ctt.transport.DeviceData newDeviceData(String protocol, byte[] packetData, TransportAddress sourceAddress) {
        if (isOwnProtocol(protocol)) {
            // A received packet brings no device ID, so the display string of its source address
            // is used as the ID.
            return new AddressedDeviceData(protocol, sourceAddress.getDisplayString(), sourceAddress, packetData);
        }
        return _ctt.newDeviceData(protocol, packetData, sourceAddress);
    }

    private static boolean isOwnProtocol(String protocol) {
        // Names must match exactly, case included; snmp in lower case goes to the library factory.
        return protocol.equals("SNMP") || protocol.equals("NPAV0") || protocol.equals("LPAV0");
    }

    /** A device reached at one address; the data received from it (one whole packet) if any. */
    private static final class AddressedDeviceData implements RcvDeviceData {
        private final String _protocol;
        private String _deviceID;
        private final TransportAddress _address;
        private final byte[] _data;
        private short _channelID;
        /**
         * Read once per instance with a default of 2; the setters change only this instance.
         */
        private int _sndTimeout = Parameter.get("transport.sndTimeout", 2);
        private int _rcvTimeout = Parameter.get("transport.rcvTimeout", 2);

        AddressedDeviceData(String protocol, String deviceID, TransportAddress address, byte[] data) {
            _protocol = protocol;
            _deviceID = deviceID;
            _address = address;
            _data = data;
        }

        /**
         * Fixed, whatever the protocol or address.
         */
        public int getMaxPacketLength() { return 1472; }
        public TransportAddress getAddress() { return _address; }
        public String getDeviceID() { return _deviceID; }
        public void setDeviceID(String id) { _deviceID = id; }
        public short getRequestID() { return 0; }
        public short getChannelID() { return _channelID; }
        public void setChannelID(short channelID) { _channelID = channelID; }
        public short getPortNumber() { return _address.getPortNumber(); }
        public int getSndTimeout() { return _sndTimeout; }
        public void setSndTimeout(int timeout) { _sndTimeout = timeout; }
        public int getRcvTimeout() { return _rcvTimeout; }
        public void setRcvTimeout(int timeout) { _rcvTimeout = timeout; }
        /**
         * These report the timeout values as text, not a separate retry count.
         */
        public String getRcvTimeoutRetries() { return String.valueOf(_rcvTimeout); }
        public String getSndTimeoutRetries() { return String.valueOf(_sndTimeout); }
        public boolean supportsMultiPacketRequests() { return false; }
        public boolean isAlert() { return false; }
        public String getProtocol() { return _protocol; }
        public byte[] getMgmtProtoData() { return _data; }
        /**
         * Drops the version suffix: NPAV0 gives NPA, LPAV0 gives LPA and SNMP stays SNMP, which
         * are the names ManagementDataFactory checks.
         */
        public String getMgmtProtocol() { return _protocol.startsWith("LPA") ? "LPA" : _protocol.startsWith("NPA") ? "NPA" : _protocol; }
        /**
         * Each instance stands for one whole packet: its sequence number is 0, it is the last
         * packet and it asks for no acknowledgement.
         */
        public short getSequenceNumber() { return 0; }
        public boolean isLastPacket() { return true; }
        public byte[] getAckData() { return null; }
        public boolean shouldAck() { return false; }
        public TransportAddress getAckAddress() { return _address; }
        public boolean supportsMultiPacketDsa() { return false; }
        public String toString() { return _protocol + " " + _address.getDisplayString(); }
    }
}
