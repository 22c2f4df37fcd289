/*
 * Abstract base that holds one device's XMLNT transport settings: its ID, address, packet type,
 * request and channel IDs, and the send/receive timeouts, packet length and retry strings.
 * Timeouts and packet length start from configuration parameters and can be overridden by the
 * setters; the retry strings stay null until set. Subclasses fill the header fields, and
 * setCommandType and isAlert read or write the same _packetType byte.
 */
package com.dranotia.ctt.transport;

import com.dranotia.ctt.util.Parameter;

public abstract class XmlntDeviceData implements DeviceData
{
    protected static final int PACKETTYPE_QUERY = 0;
	protected static final int PACKETTYPE_RESPONSE = 1;
	protected static final int PACKETTYPE_DSA = 2;
	protected static final int PACKETTYPE_ACK = 3;
	protected static final int PACKETTYPE_DSA_ACK = 4;
	
	private static final String CMDQUERY = "QUERY";
	private static final String CMDRESPONSE = "RESPONSE";
	private static final String ALERT = "ALERT";
	private static final String ACK = "ACK";
	private static final String DSA_ACK = "DSA_ACK";
	

	protected String _deviceID;
	protected byte _version;
	protected byte _wrapperVersion;
	protected byte _packetType;
	protected short _requestID;
	protected short _channelID;
	protected TransportAddress _address;
	
	/**
	 * Read from Parameter once per instance at construction; a non-numeric configured value makes
	 * Integer.parseInt throw NumberFormatException from the constructor.
	 */
	protected int _rcvTimeout = Integer.parseInt(Parameter.get("transport.XMLNT.rcvTimeout", "7"));
    protected int _sndTimeout = Integer.parseInt(Parameter.get("transport.XMLNT.sndTimeout", "5"));
    protected int _maxPktLen  = Integer.parseInt(Parameter.get("transport.XMLNT.pktLength", "1024"));

    protected String _rcvTimeoutRetries;
    protected String _sndTimeoutRetries;
	
	public void setCommandType ( String cmdType ) 
	{
		// Matching ignores case, and only QUERY and RESPONSE change _packetType; any other string
		// leaves it unchanged, and a null cmdType throws NullPointerException.
		if (cmdType.equalsIgnoreCase(CMDQUERY))
			_packetType = (byte)PACKETTYPE_QUERY;
		else if (cmdType.equalsIgnoreCase(CMDRESPONSE))
			_packetType = (byte)PACKETTYPE_RESPONSE;   
	}
	
    public TransportAddress getAddress()
    {
        return _address;
    }

    public short getRequestID()
    {
        return _requestID;
    }

    public short getPortNumber()
    {
        // Constant for every instance; it does not depend on _address.
        return 49;
    }
    
    public int getMaxPacketLength()
    {
    	return _maxPktLen;
    }

    public String getDeviceID()
	{
		return _deviceID;
	}

	public short getChannelID()
	{
		return 	_channelID;
	}
	
	public void setChannelID(short chnId)
	{
		_channelID=chnId;
	}

	public int getSndTimeout() throws Exception
	{
		return _sndTimeout;
	}
	
	public int getRcvTimeout()
	{
		return _rcvTimeout;
	}
	
	public String getRcvTimeoutRetries()
	{
		return _rcvTimeoutRetries;
	}
	
    public String getSndTimeoutRetries()
    {
        return _sndTimeoutRetries;
    }

    /**
     * Function call to set receive timeout which is specified in seconds
     */
	public void setRcvTimeout(int timeout)
	{
		_rcvTimeout = timeout;
	}

	/**
     * Function call to set send timeout which is specified in seconds
     */
	public void setSndTimeout(int timeout)
	{
		_sndTimeout = timeout;
	}
	
	/**
     * Function call to set maximum packet length
     */
	public void setPacketLength(int length)
	{
		_maxPktLen = length;
	}

	public void setRcvTimeoutRetries(String val)
	{
		_rcvTimeoutRetries = val;
	}
	
	public void setSndTimeoutRetries(String val)
	{
		_sndTimeoutRetries = val;
	}

	public boolean supportsMultiPacketRequests()
    {
        return true;
    }
    
    public boolean isAlert()
    {
        // setCommandType can only produce QUERY (0) or RESPONSE (1), so this is true only when a
        // subclass stored the DSA value 2.
        return _packetType == PACKETTYPE_DSA;
    }

    public void setDeviceID( String devID )
	{
		_deviceID = devID;
	}
    
 
    public String getProtocol()
    {
        return "XMLNT";
    }
    
    @Override
    public String toString()
	{
		// Throws NullPointerException if no address has been set; a null device ID prints as
		// "null".
		return _deviceID + " " + _address.getDisplayString();
	}

}
