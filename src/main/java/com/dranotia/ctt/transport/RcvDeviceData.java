package com.dranotia.ctt.transport;

/**
 * Interface specification that a particular received DeviceData object must 
 * implement when it wants to have acknowledgements associated with faulty packets or
 * WAN traversed multi-packet data treated a special way.  Once a RcvDeviceData is asked whether
 * it should be acknowledged, the MessageDispatcher that the incoming packet is dispatched
 * through publishes an acknowledgement on the reply address given against the original destination
 * address for the packet.
 * 
 *
 */
public interface RcvDeviceData
	extends DeviceData
{
	/**
	 * Gets the management protocol-specific data contained in this DeviceData object.
	 */
	public byte[] getMgmtProtoData();
	
	/**
	 * Gets the management protocol used for this DeviceData.
	 */
	public String getMgmtProtocol();
	
	/**
	 * Gets the sequence number of the packet contained by this Device Data.
	 */
	public short getSequenceNumber();
	
	/**
	 * Indicates whether this object represents the last packet of a data stream.
	 */
	public boolean isLastPacket();
	
	/**
	 * Sets this device data's device ID.  Some protocols take a portion of a packet to identify
	 * different devices and the deviceIDs aren't available from the packet headers in those
	 * protocols.
	 * @param id the device's ID
	 */
	public void setDeviceID(String id);
	
	/**
	 * Gets the acknowledgement data for this device data.
	 */
	public byte[] getAckData();

	/**
	 * Indicates whether or not this DeviceData represents a packet that should be acknowledged.
	 */
	public boolean shouldAck();
	
	/**
	 * Gets the address from which acknowledgement should be sent
	 */
	public TransportAddress getAckAddress();
	
	/**
	 * Indicates whether multi-packet DSAs are enabled
	 */
	public boolean supportsMultiPacketDsa();
}
