package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.NpantDeviceData;
import com.dranotia.ctt.transport.SendDeviceData;
import com.dranotia.ctt.transport.TransportAddress;
import com.dranotia.lst.util.DeficientProtocolWrappedMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Outgoing NPA device data.
 *
 * Builds the NPA and LST wrapped send packets for a device.
 */

public final class SendNpantDeviceData extends NpantDeviceData
    implements   SendDeviceData
{
    // /////////////////////////////////////////////////////////////////////
    //  Static Data Members
    // /////////////////////////////////////////////////////////////////////
    private static final String TRACE_KEY = "transportImpl.lst";
    /**
     * Holds the address's secure port; only the wrapped form sends it, while the plain NPA header
     * sends _portNumber.
     */
    private byte _securePortNumber = 0;
    
    /**
     * Constructor for SendNpantDeviceData.
     * @param deviceType      device type set by the user
     * @param npaAddress      NetProfi address (port number set in this).
     * @param rid             Request id 
     */    
    public SendNpantDeviceData(   String              deviceType,
                                  TransportAddress    npaAddress,
                                  short                 rid )
    {
        // set device ID to device type
        _deviceID = new String( deviceType );
        // The address object is kept by reference, so later port changes on it affect this
        // instance.
        _address = npaAddress;
         //set version
         _version = 1;
        //set  wrapper version
        _wrapperVersion = 1;
        // only queries are sent
        setCommandType( "QUERY");
       //set port-number from the address (TcpipAddress defaults to 49).
         _portNumber = npaAddress.getPortNumber();   
         // Both ports are copied here, so a port changed on the address after construction does
         // not reach the headers built from it.
         _securePortNumber = npaAddress.getSecurePortNumber();

        _requestID = rid;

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
        // Builds the wrapped form through DeficientProtocolWrappedMessage, which is given the
        // secure port instead of the NPA port.
        return addWrapperHeader( sdata, channelId );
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
        // The header is 8 bytes: version, type, the fixed byte 64, port, 2-byte request ID and
        // 2-byte channel ID; sdata must not be null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8 + sdata.length);
        
        DataOutputStream dos = new DataOutputStream(bos);
        
        try {
        dos.writeByte(_version);
        
        dos.writeByte(_packetType);
        // This byte is always 64 for every packet this class builds.
        dos.writeByte(64);
        dos.writeByte(_portNumber);
        
        dos.writeShort(_requestID);
        dos.writeShort(channelId);      
            
        dos.write( sdata);
        } catch (Exception e) { // Nothing to do
        }
        return bos.toByteArray();
    }
    
    /**
     *  Build the TCPIP LST send packet for this device data.
     *  In this nPA version, the user data is passed in real time.
     *  This allows the some of the header data to be filled
     *  in after the management data is added to the data payload.
     *
     *  @param sdata: The management data supplied by the management subroutine.
     *  @return      The customer data packet.
     */
    private byte[] addWrapperHeader( byte[] sdata, short channelId )
    {
        DeficientProtocolWrappedMessage wm = new DeficientProtocolWrappedMessage();
        wm.setData( sdata );
        wm.setChannelId( channelId );
        wm.setPacketType( _packetType );
        wm.setWrapperVersion( _wrapperVersion);
        wm.setRequestId( _requestID );
        wm.setPort(_securePortNumber);

        return wm.getSendData();
    }
    
    /** 
     * Sets the length of the packet in the header
     * @param len the length to set
     */
    public void setPacketLength(int len) {
        // The NPA header carries no length field, so the requested length is ignored.
        return;
    }
    
    @Override
    public void setSndTimeout (int seconds) {
        return;
    }
    
    
    
    public int getMaxNumberPacketRetries() {
        // Zero retries: a lost NPA packet is never resent at this level.
        return 0;
    }
    
    public String getSndTimeoutRetries()  {
        // An empty retry list means no send timeouts are set.
        return new String("");
    }
    
    public void setSndTimeoutRetries (String retries)  {
        return;
    }

}  // end of SendNpantDeviceData class
