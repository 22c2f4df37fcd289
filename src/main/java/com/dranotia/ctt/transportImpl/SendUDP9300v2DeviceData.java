package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.SendDeviceData;
import com.dranotia.ctt.transport.TransportAddress;
import com.dranotia.ctt.transport.TransportException;
import com.dranotia.ctt.transport.UDP9300v2DeviceData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import logging.Severity;
import logging.log;

/**
 * Outgoing UDP 9300 v2 device data.
 *
 * Builds the send packets for a device.
 */

public class SendUDP9300v2DeviceData extends UDP9300v2DeviceData
    implements   SendDeviceData
{
    /**
     * Constructor for SendUDP9300v2DeviceData.
     *
     * @param deviceId        device id set by the user
     * @param npaAddress      NetProfi address (port number set in this).
     * @param rid             Request id
     */
    public SendUDP9300v2DeviceData(   String              deviceId,
                                      TransportAddress    npaAddress,
                                      short               rid )
    {
        // set device id
        _deviceID = new String( deviceId );
        // The address object is kept by reference, but the port is copied once, so later port
        // changes on it do not reach the header.
        _address = npaAddress;

        // set version
        _version = 0;

        // set port-number from tcpipaddress
        _portNumber = npaAddress.getPortNumber();

        _requestID = rid;

        // set packet type -- unused by 9300 v2
        _packetType = (byte) 0;
    }

    /**
     *  Build the TCPIP send packet for this device data.
     *  In this nPA version, the user data is passed in real time.
     *  This allows the some of the header data to be filled
     *  in after the management data is added to the data payload.
     *
     *  @param sdata: The management data supplied by the management subroutine.
     *  @return      The customer data packet.
     */
    public byte[] prepareForSend( byte[] sdata, short channelId )
    {
        return addHeader( sdata, channelId );
    }

    public byte[] prepareForLstSend( byte[] sdata, short channelId )
    {
        // This should never get called
        log.write("transport", Severity.ERROR, "Invalid " +
             "SendUDP9300v2DeviceData: Unexpected call to prepareForLstSend()");
        // Only the plain form is supported; the wrapped path logs the call and then throws, so
        // callers must route this type through prepareForSend.
        throw new TransportException("Invalid State! Unexpected call to sendData()");
    }
    /**
     *  Build the TCPIP send packet for this device data.
     *  In this nPA version, the user data is passed in real time.
     *  This allows the some of the header data to be filled
     *  in after the management data is added to the data payload.
     *
     *  @param sdata: The management data supplied by the management subroutine.
     *  @return      The customer data packet.
     */
    private byte[] addHeader( byte[] sdata, short channelId )
    {
        // The header is 7 bytes: version, the fixed byte 5, port, 2-byte request ID and 2-byte
        // channel ID; sdata must not be null.
        ByteArrayOutputStream bos =
            new ByteArrayOutputStream(7 + sdata.length);

        DataOutputStream dos = new DataOutputStream(bos);

        try
        {
            dos.writeByte(_version);
            // The fixed type byte 5 goes here; _packetType is not written in this header.
            dos.writeByte(5);
            dos.writeByte(_portNumber);

            dos.writeShort(_requestID);
            dos.writeShort(channelId);
            dos.write( sdata);
        }
        catch (Exception e)
        {
            // Nothing to do
        }

        return bos.toByteArray();
    }

    /**
     * Sets the length of the packet in the header.
     *
     * This is not needed by udp transport.
     * @param len the length to set
     */
    public void setPacketLength(int len)
    {
       // just return
    }

    @Override
    public void setSndTimeout (int seconds)
    {
       // just return
    }

    public int getMaxNumberPacketRetries()
    {
        // Zero retries: a lost UDP 9300 v2 packet is never resent at this level.
        return 0;
    }

    public String getSndTimeoutRetries()
    {
        return new String("");
    }

    public void setSndTimeoutRetries (String retries)
    {
        // just return.
    }
}  // end of SendUDP9300v2DeviceData class
