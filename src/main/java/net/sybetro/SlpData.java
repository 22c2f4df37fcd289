package net.sybetro;

/** One datagram received on the SLP port, with the address and port it came from. */
public final class SlpData {
    private final byte[] data;
    private final String address;
    private final int port;

    /**
     * The array is kept as given, not copied, so changes to it by the caller show through getData.
     */
    public SlpData(byte[] data, String address, int port) {
        this.data = data;
        this.address = address;
        this.port = port;
    }

    public byte[] getData() {
        return data;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
