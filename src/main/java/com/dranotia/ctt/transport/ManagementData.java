package com.dranotia.ctt.transport;

import com.dranotia.lst.context.LSTContext;

/**
 * Interface specification for objects that represent network management data associated with a single
 * device.  It is associated with a single device but not a single protocol, so it represents a
 * device-protocol pair.  There can be more than one ManagementData for any given Device.  The 
 * association between ManagementData object and DeviceData object is a many to one relationship,
 * with many ManagementData objects associated with a single DeviceData object.
 * 
 *
 */
public interface ManagementData
{
    /**
     * Indicates that a ManagementData object is waiting to be sent on the network.
     */
    public static final String WAITING_TO_SEND = "WAITING TO SEND";
    
    /**
     * Indicates that the command contained by this ManagementData object is being prepared for sending.
     */
    public static final String PREPARING_COMMAND = "PREPARING COMMAND";
    
    /**
     * Indicates that a partial response has been received and is being processed.
     */
    public static final String RESPONSE_PARTIAL = "RESPONSE PARTIAL";
    
    /**
     * Indicates that a complete response has been received and is being processed.
     */
    public static final String RESPONSE_COMPLETE = "RESPONSE COMPLETE";
    
    /**
     * Indicates that no response was received to this object's command.
     */
    public static final String NO_RESPONSE_ERROR = "NO RESPONSE";
    
    /**
     * Indicates that the response received was not intended for us.
     */
    public static final String BAD_RESPONSE_ERROR = "BAD RESPONSE";
    
    /**
     * Indicates that the response is too big for the device to respond to.
     */
    public static final String RESPONSE_TOO_BIG_ERROR = "RESPONSE TOO BIG";
    
    /**
     * Indicates that  this ManagementData object is currently being processed.
     */
    public static final String PROCESSING_RESPONSES = "PROCESSING RESPONSES";
    
    /**
     * Sets the status for this ManagementData object.
     * @param s the status value
     */
    public void setStatus(String s);
    
    /**
     * Gets the status for this ManagementData object.
     * @return the status
     */
    public String getStatus();
        
    /**
     * Puts a String representation of the command this object represents into a byte array.
     * @return the command byte array
     */
    public byte[] toByteArray();
    
    /**
     * Tells whether device communication goes through LST.
     * @return true if the LST channel is used
     */

    public boolean useLstChannel();

    /**
     * Gets the protocol used for network communication with the device.
     * @return the protocol
     */
    
    public String getProtocol();
    
    /**
     * Gets an object to be associated with this ManagementData that represents data
     * of the implementor's choosing.  This can be used to correlate ManagementData on the
     * way into and out of processing queues. (reuse of an id!)
     * @return the data object
     */
    public Object getUserDefinedData();
    
    /**
     * Initializes this object's request ID.
     * @param requestID the request ID to use
     */
    public void initializeRequest(short requestID);
    
    /**
     * Gets the request ID for this object.
     * @return the request id
     */
    public short getRequestId();
    
    /**
     * Indicates whether this object has been sent and is awaiting partial or complete responses.
     * @return true if returns are expected; false otherwise
     */
    public boolean responseExpected();
    
    /**
     * Tells if request complete
     * @return true if expected returns received or timeout occured; false otherwise
     */
    public boolean requestComplete();
    
    /*
     * Tells if response complete
     * @return true if expected returns received; false otherwise
     */
    public boolean responseComplete();
    
    /**
     * Sets an object to be associated with this ManagementData that represents data
     * of the implementor's choosing.  This can be used to associate ManagementData 
     * outgoing packets with ManagementData incoming packets. (reuse of an id!)
     * @param userData the data object to use
     */
    public void setUserDefinedData(Object userData);
    
    /**
     * Adds a response packet to this ManagementData object.
     * @param packet the byte array of the response packet
     * @param sequenceNumber the sequence number of the response packet
     * @param isLastPacket indicates whether the given packet is the last one in this response.
     */
    public void addResponsePacket(byte[] packet, short sequenceNumber, boolean isLastPacket);    
    
    /**
     * Gets the next request packet to be sent.
     * @return the request packet information
     */
    public PacketControlInfo getNextRequestPacket();

    /**
     * Gets the next lstRequest packet to be sent.
     * @return the request packet information
     */
    public PacketControlInfo getLstNextRequestPacket();
    
    /**
     * Removes the given sequence number from the list of request packets.
     * @param sequenceNumber the sequence number to remove
     */
    public void removeRequestPacket(int sequenceNumber);    
        
    /**
     * Gets the specified request packet information.
     * @param sequenceNumber the sequence number to use
     * @return the PacketControlInfo
     */
    public PacketControlInfo getSpecifiedRequestPacket(int sequenceNumber);    
    
    /**
     * Sets the LstContext values
     * @param obj the object that contains LST info
     */
    public void setLstContext(LSTContext obj);
    
    /**
     * Gets the LstContext values
     * @return object that contains LST info
     */
    public LSTContext getLstContext();
    
    /**
     * Gets the device ID for this object.
     * @return the device ID
     */
    public String getDeviceID();
    
    /**
     * Sets the device ID for this object.
     * @param id the device ID to set
     */
    public void setDeviceID(String id);
    
    /**
     * Gets the ID of this object.
     * @return the ID
     */
    public int getId();         
        
    /**
     * Indicates the setting of this object's async request expectation.
     * @param asyncExpected a boolean indicating whether the object's async expectation
     * is set 
     */
    public void setAsyncDataExpected(boolean asyncExpected);        
 
    /**
     * Gets this object's async request expectation.
     * @return a boolean indicating whether the object's async expectation
     * is set 
     */
    public boolean asyncDataExpected();
    
    /**
     * Reinitializes the ManagementData's response data and status in preparation
     * for another request attempt.
     */
    public void initializeLstRequest(short requestID); 
    
    /**
     * Gets the device data of which this ManagementData is associated.
     * @return the device data of this object
     */    
    public DeviceData getDeviceData();
}
