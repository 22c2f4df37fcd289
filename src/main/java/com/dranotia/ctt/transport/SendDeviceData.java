package com.dranotia.ctt.transport;

/**
 * Interface specification that a particular DeviceData must implement 
 * if it is a DeviceData that will be used for communication with the printer by issuing requests.
 * For example, Npant data transfer protocol is used for tracking sequenceIDs and for handling 
 * retry counts for appropriate sequenceIDs that have not been responded by the device.
 * 
 */
 public interface SendDeviceData 
 	extends DeviceData
{
	
	/**
	 * Preparing the send packet with specific transfer protocol settings.
	 * If the protocol doesn't support manipulating a management protocol
	 * payload, then an valid empty byte array is returned.
	 * @param mgmtData
	 * @param requestID
	 * @return packet ready to send
	 */
	public byte[] prepareForSend(byte[] mgmtData, short requestID);
	
	
	/**
	 * Preparing the send packet with specific transfer protocol settings for LST.
	 * If the protocol doesn't support manipulating a management protocol
	 * payload, then an valid empty byte array is returned.
	 * @param mgmtData
	 * @param requestID
	 * @return packet data only ready to send to LST
	 */
	
	public byte[] prepareForLstSend(byte[] mgmtData, short requestID);
	
	/**
	 * Returns the maximum number of packet retries.
	 * @return max number of packet retries
	 */
	public int getMaxNumberPacketRetries();
	
	/**
	 * Sets the timeout associated with listening for a response on this data transfer protocol.
	 * @param timeout the timeout
	 */
	public void setRcvTimeout(int timeout);
    
    /**
     * Sets the number of times of timeout waiting for device response.
     * Must use only if you want to set it to something else than default settings
     * @param rcvTimeouts the timeout
     */
    public void setRcvTimeoutRetries(String rcvTimeouts);
    
    /**
     * Sets the number of times for timeout waiting for device acknowledgement.
     * Must use only if you want to set it to something else than default settings
     * @param sndTimeouts the timeout
     */
    public void setSndTimeoutRetries(String sndTimeouts);
    
    /**
     * Sets the sending timeout associated with this data transfer protocol.
     * @param timeout the timeout
     */
	public void setSndTimeout(int timeout);	
	
	/**
	 * Sets the maximum packet length, overriding the default.
	 * @param length the max length of a packet
	 */
	public void setPacketLength(int length);
}
