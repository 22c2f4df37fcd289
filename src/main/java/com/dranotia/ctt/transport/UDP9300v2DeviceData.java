package com.dranotia.ctt.transport;

import logging.Severity;
import logging.log;

import util.Parameter;

/**
 * This class holds device specific data required to talk to 9300 printers
 * by protocols encapsulated inside UDP packets. It is intended as a
 * superclass to provide common functionality.
 */
public abstract class UDP9300v2DeviceData implements DeviceData
{

    // Constants
    static final int PACKETTYPE_QUERY = 0;

    static final int PACKETTYPE_RESPONSE = 1;

    static final int PACKETTYPE_DSA = 2;

    static final String CMDQUERY = "QUERY";

    static final String CMDRESPONSE = "RESPONSE";

    static final String ALERT = "ALERT";

    // Instance variables
    protected String _deviceID;

    protected byte _version;

    protected byte _packetType;

    protected short _requestID;

    protected byte _portNumber;

    protected short _channelID;

    protected TransportAddress _address;

    // Receive timeout, read from the transport.UDP9300V2.timeout parameter
    protected int _timeout = Integer.parseInt( Parameter.get( "transport.UDP9300V2.timeout",
            "5" ) );

    protected String _rcvTimeouts;
    
    /**
     * Returns the transport address.
     * 
     * @return TransportAddress
     */
    public TransportAddress getAddress()
    {
        return _address;
    }

    /**
     * Returns the request id.
     * 
     * @return short
     */
    public short getRequestID()
    {
        return _requestID;
    }

    /**
     * Returns the UDP port number stored in a short.
     * 
     * @return short
     */
    public short getPortNumber()
    {
        return ( short ) _portNumber;
    }

    /* Accessor method for setting port number */
    public void setPortNumber( byte portNum )
    {
        _portNumber = portNum;
    }

    /**
     * Returns the max packet length size those packets sent to the printer can
     * be.
     * 
     * @return int
     */
    public int getMaxPacketLength()
    {
        return ( 500 );
    }

    /**
     * Returns the device id.
     * 
     * @return String
     */
    public String getDeviceID()
    {
        return _deviceID;
    }

    /**
     * Returns the channel id.
     * 
     * @return short
     */
    public short getChannelID()
    {
        return _channelID;
    }

    /**
     * Sets the channel id.
     * 
     * @param id
     */
    public void setChannelID( short id )
    {
        _channelID = id;
    }

    /**
     * Not supported with UDP
     */
    public int getSndTimeout() throws Exception
    {
        log.write( "transport",
                Severity.ERROR,
                "Unexpected call to getSndTimeout() in UDP9300v2DeviceData" );
        throw new Exception( "Send timeouts are not supported by UDP9300v2." );
    }

    /**
     * Not supported with UDP
     */
    public void setSndTimeout( int timeout ) throws Exception
    {
        throw new Exception( "Send timeouts are not supported by NPANT." );
    }

    /**
     * Returns the network receive timeout.
     * 
     * @return int
     */
    public int getRcvTimeout()
    {
        return _timeout;
    }

    /**
     * Sets the network receive timeout.
     * 
     * @param seconds
     */
    public void setRcvTimeout( int seconds )
    {
        _timeout = seconds;
    }

    
	public String getRcvTimeoutRetries() {
		return _rcvTimeouts;
	}

	public void setRcvTimeoutRetries(String rcvTimeouts) {
		this._rcvTimeouts = rcvTimeouts;
	}

    /** Currently all UDP implementations assume single packet IO only */
    public boolean supportsMultiPacketRequests()
    {
        return false;
    }

    /** Currently no such thing as an alert */
    public boolean isAlert()
    {
        return false;
    }

    /**
     * Sets the device ID
     * 
     * @param id
     */
    public void setDeviceID( String id )
    {
        _deviceID = id;
    }

	public String getProtocol() {
		return TransportConsts.IP9300V2;
	}

	/** Code to print out this instance */
	public String toString () {
	    return _deviceID + " " + _address.getDisplayString();
	}

}
