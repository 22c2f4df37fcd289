/*
 * Handles received SLP datagrams: handle casts each object to SlpData, parses its bytes into an
 * SlpPacket and passes the packet, sender address and port to the subclass's handleSlp.
 * Separately, initRefinement reports an IP address as a potential device to the DiscoveryThrottle
 * under this handler's discovery task id, using properties from loadProperties and a callback that
 * discards the outcome.
 */
package net.sybetro;

import device.discovery.DiscoveryThrottle;

import java.util.Properties;

import util.CallBack;
import util.handler.Handler;

public abstract class SlpHandler implements Handler {

    /** Callback that ignores the outcome of reporting a potential device */
    private static final CallBack NULL_CALLBACK = new CallBack() {
        public void callBack(Object obj) {
            // Nothing to do
        }
    };

    /** Identifier of the 'DiscoveryTask' that reports the devices found by this handler */
    private final String _discoveryTaskId;

    private static final String TRACE_KEY = "device.discovery.slp";

    protected final void initRefinement(final String ipAddress) {
        final Properties dynamicProperties = loadProperties(ipAddress);
        DiscoveryThrottle.getInstance().reportPotentialDevice(dynamicProperties, _discoveryTaskId, NULL_CALLBACK);
    }

    /**
     * Subclasses may override this. Here every address gets the same fixed values, with only
     * ipAddress taken from the argument.
     */
    protected Properties loadProperties(final String ipAddress) {
        final Properties dynamicProperties = new Properties();
        dynamicProperties.put("readCommunityName", "public");
        dynamicProperties.put("writeCommunityName", "public");
        dynamicProperties.put("className", "LexPrintServer");
        dynamicProperties.put("transportProtocol", "IP");
        dynamicProperties.put("ipAddress", ipAddress);
        return dynamicProperties;
    }

    public final int handle(final Object obj) {

        // Any object other than SlpData fails here with a ClassCastException.
        final SlpData data = (SlpData)obj;
        final SlpPacket packet = new SlpPacket(data.getData());
        // The result comes straight from the subclass.
        return handleSlp(packet, data.getAddress(), data.getPort());
    }

    protected abstract int handleSlp(SlpPacket packet, String address, int port);

    public SlpHandler(final String discoveryTaskId) {
        _discoveryTaskId = discoveryTaskId;
    }
}
