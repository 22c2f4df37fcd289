package com.dranotia.ctt.transport;

/**
 * Interface specification for objects that incode all the variable data associated with
 * values and settings associated with network communication with the printer.  Specifically
 * this is used for storing information about a particular communication protocol used to 
 * communicate with the printer.  More than one protocol can be used for a particular Device Object.
 * 
 *
 */
public interface DeviceData
{
    /**
     * Gets the largest transport level packet allowed by this data transfer protocol.
     */
    public int getMaxPacketLength();
    
    /**
     * Gets the transport address of the printer, regardless of the transfer protocol in use.
     */
    public TransportAddress getAddress();
    
    /**
     * Gets the identifier for the printer, such as the TCP/IP address or the network node MAC.
     */
    public String getDeviceID();
    
    /**
     * Gets the request id that should be included in the next request sent on this data transfer protocol.
     */
    public short  getRequestID();

    /**
     * Gets the channel id, if any, that is associated with this transport protocol.
     * @return the channel id
     */
    public short getChannelID();
    
    /**
     * Sets the channel id.
     * @param channelID the channel id
     */
    public void setChannelID(short channelID);
    
    /**
     * Gets the port number that will be included in the next packet sent on this data transfer protocol.
     * @return the port number
     */
    public short getPortNumber();
    
    /**
     * Gets the sending timeout associated with this data transfer protocol.
     * @return the sending timeout
     * @throws Exception
     */
	public int getSndTimeout() throws Exception;
    
	/**
	 * Sets the sending timeout associated with this data transfer protocol.
	 * @param timeout the timeout
	 * @throws Exception
	 */
	public void setSndTimeout(int timeout) throws Exception;
	
	/**
	 * Gets the timeout associated with listening for a response on this data transfer protocol.
	 * @return the timeout
	 */
	public int getRcvTimeout();
	
    /**
     * Gets the number of times of timeout waiting for device response.
     *
     * @return the number of times of timeout waiting for device response
     */
    public String getRcvTimeoutRetries();
    
    /**
     * Returns the retry setting for send timeouts as a string, in the same form as the receive
     * retry setting.
     */
    public String getSndTimeoutRetries();
	
    
	/**
	 * Sets the timeout associated with listening for a response on this data transfer protocol.
	 * @param timeout the timeout
	 */
	public void setRcvTimeout(int timeout);
		
	
	/**
	 * Can this data transfer protocol support multi-packet requests?
	 * @return true if this data transfer protocol supports multi-packet requests
	 */
	public boolean supportsMultiPacketRequests();
	
    /**
     * Indicates whether or not this DeviceData represents a printer alert.
     */
    public boolean isAlert();
    
    /**
     * Sets the Device ID.
     * @param id the ID
     */
    public void setDeviceID(String id);
    
    /**
     * Gets a string designator for the data transfer protocol represented by this DeviceData.
     * @return the protocol designator string.
     */
    public String getProtocol();
    
    /**
     * Gets a string representation of this object
     * @return a description of this object
     */
    public String toString();
}
