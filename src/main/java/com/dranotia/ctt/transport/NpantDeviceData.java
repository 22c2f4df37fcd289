package com.dranotia.ctt.transport;

import com.dranotia.ctt.util.Parameter;

/**
 * Shared NPANT transfer-protocol state; subclasses fill in the header fields for sending or from
 * received packets.
 */
public abstract class NpantDeviceData implements DeviceData
{
    // Possible NPANT packet types
    static final int PACKETTYPE_QUERY = 0;
    static final int PACKETTYPE_RESPONSE = 1;
    /**
     * _packetType holds one of these three values; only DSA makes isAlert() true.
     */
    static final int PACKETTYPE_DSA = 2;
    
    // Command Types
    static final String CMDQUERY = "QUERY";
    static final String CMDRESPONSE = "RESPONSE";
    static final String ALERT = "ALERT";
    
    protected String _deviceID;  // serial number of the device for this packet
    
    // Some protocol-specific NPANT packet information
    protected byte _version; // current version of the protocol
    protected byte _wrapperVersion; // current version of the protocol wrapper
    protected byte _packetType; // type of packet ie. async request..
    protected short _requestID; // requestID
    protected byte _portNumber;
    protected short _channelID;
    protected TransportAddress _address; // address this request is associated with
    /**
     * Read from configuration once per instance and defaults to 5; a non-numeric setting makes
     * construction throw NumberFormatException.
     */
    protected int _timeout = Integer.parseInt(Parameter.get("transport.NPANT.timeout", "5")); // time to wait
    /**
     * Stays null unless set, so callers must treat null as using the default retry settings.
     */
    protected String _rcvTimeouts; // use this if you want to set the timeout for each packet to different values
    
    /**
     * Set the command type for the ManagementData
     */
    public final void setCommandType(String cmdType)
    {        
        // Only QUERY and RESPONSE are recognised, ignoring case; any other string, including
        // ALERT, leaves _packetType unchanged.
        if (cmdType.equalsIgnoreCase(CMDQUERY))
        {
            _packetType = PACKETTYPE_QUERY;        
        }
        else if (cmdType.equalsIgnoreCase(CMDRESPONSE))
        {
            _packetType = PACKETTYPE_RESPONSE;        
        }
    }
        
    /**
     * Gets the address associated with this data transfer protocol.
     * @return the address
     */
    public TransportAddress getAddress()
    {
        return _address;
    }
    
    /**
     * Gets the current request ID for this protocol.
     * @return the request ID
     */
    public short getRequestID()
    {
        return _requestID;
    }

    /**
     * Gets the port number that will be sent with this protocol.
     * @return the port number
     */
    public short getPortNumber()
    {
        // The byte is sign-extended, so port values 128 to 255 come back as negative shorts.
        return (short) _portNumber;
    }
    
    /**
     * Sets the port number that will be sent with this protocol.
     * @param port the port number
     */
    public void setPortNumber(byte port)
    {
        _portNumber = port;
    }

    /**
     * Asks how big packets can get for this protocol.  NPANT packets are limited to
     * 500 bytes in length.
     */
    public int getMaxPacketLength()
    {
        // Fixed 500-byte limit for NPANT packets; callers split larger payloads into several
        // packets.
        return 500;
    }
    
    /**
     * Gets the device ID for this device data.
     * @return the device ID
     */
    public String getDeviceID()
    {
        return _deviceID;
    }
    
    /**
     * Gets the channel ID for this device data.
     * @return the channel ID
     */
    public short getChannelID()
    {
        return _channelID;
    }
    
    /**
     * Sets the channel ID for this device data.
     * @param id the channel ID
     */
    public void setChannelID(short id)
    {
        _channelID = id;
    }
    
    /**
     * NPANT doesn't support send timeouts.  Throws an exception.
     * @throws Exception indicates this protocol doesn't support send timeouts
     */
    public int getSndTimeout() throws Exception
    {
        // Callers must not rely on send timeouts with NPANT; both the getter and the setter always
        // throw.
        throw new Exception("Send timeouts are not supported by NPANT.");
    }
    
    /**
     * NPANT doesn't support send timeouts.  Throws an exception.
     * @param timeout the timeout to ignore
     * @throws Exception indicates this protocol doesn't support send timeouts
     */
    public void setSndTimeout(int timeout) throws Exception
    {
        throw new Exception("Send timeouts are not supported by NPANT.");
    }
    
    /**
     * Gets the receive timeout for a communication.
     * @return the timeout
     */
    public int getRcvTimeout()
    {
        return _timeout;
    }
    
    /**
     * Gets the number of times of timeout waiting for device response.
     * Must use only if you want to set it to something else than default settings
     *
     * @return the number of times of timeout waiting for device response
     */
    public String getRcvTimeoutRetries()
    {
        return _rcvTimeouts;
    }
    
    /**
     * Sets the receive timeout for a communication.
     * @param timeout the timeout
     */
    public void setRcvTimeout(int timeout)
    {
        _timeout = timeout;
    }
    
    /**
     * Sets the number of times of timeout waiting for device response.
     * Must use only if you want to set it to something else than default settings
     */
    public void setRcvTimeoutRetries(String rcvTimeouts)
    {
        _rcvTimeouts = rcvTimeouts;
    }
    
    /**
     * NPANT doesn't support concurrent packet requests for the same device.  Always returns false.
     */
    public boolean supportsMultiPacketRequests()
    {
        // Always false, so only one NPANT packet per device is outstanding at a time.
        return false;
    }
    
    /**
     * Gets whether this object represents an Alert.
     * @return true if this object represents an Alert; false otherwise.
     */
    public boolean isAlert()
    {
        return (_packetType == PACKETTYPE_DSA); 
    }
    
    /**
     * Inserts the device's ID into this object.
     * @param id the ID
     */
    public void setDeviceID(String id)
    {
        _deviceID = id;
    }
    
    /**
     * Gets a string designator for the data transfer protocol represented by this DeviceData.
     * @return the protocol designator string.
     */
    public String getProtocol()
    {
        return "NPANT";
    }
    
    public String toString()
    {
        // Throws NullPointerException if no address has been set.
        return _deviceID + " " + _address.getDisplayString();
    }
}
