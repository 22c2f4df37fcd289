package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.SendDeviceData;
import com.dranotia.ctt.transport.TransportAddress;
import com.dranotia.ctt.transport.XmlntDeviceData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import util.Parameter;

/**
 * Outgoing XML-NT device data.
 *
 * Builds the XML-NT and wrapped send packets for a device.
 */

public class SendXmlntDeviceData extends XmlntDeviceData
    implements   SendDeviceData
{
    /**
     * The logger.
     */
    private static final Logger LOGGER = Logger.getLogger(SendXmlntDeviceData.class);

    /**
     * Maximum number of packets outstanding.  Configurable through
     * the parameter 'transport.XMLNT.maxOutstandingPkts'
     */
    protected int _maxOutstandingPkts =
        Integer.parseInt(Parameter.get("transport.XMLNT.maxOutstandingPkts", "5"));

    /**
     * Maximum number of retries per packet.   Configurable through
     * the parameter 'transport.XMLNT.maxPktRetries'
     */
	protected int _maxPktRetries =
	    Integer.parseInt(Parameter.get("transport.XMLNT.maxPktRetries", "2"));

	/**
	 * Constructor for SendXmlntDeviceData.
	 * @param deviceType      device type set by the user
	 * @param xmlntAddress    XML-NT address (port number set in this).
	 * @param rid             Request id
	 */
	public SendXmlntDeviceData(   String              deviceType,
			TransportAddress    xmlntAddress,
			short               rid )
	{
		// set device ID to device type
		_deviceID = new String( deviceType );
		// Port numbers are not read from this address; the XML-NT and wrapped headers carry no
		// port field.
		_address = xmlntAddress;

		// set version
		_version = 2;

		// set  wrapper version
		_wrapperVersion = 1;

		setCommandType( "QUERY");

		_requestID = rid;
	}

	/**
	 *  This method is not called.
	 */
	public byte[] prepareForSend( byte[] sdata, short channelId )
	{
		// The four-argument overload is the one used; this form returns null, so any caller of it
		// must handle a null packet.
		if (LOGGER.isEnabledFor(Level.ERROR)) {
			LOGGER.error("Unexpected call to prepareForSend() in SendXmlntDeviceData");
		}
		return null;
	}

	public byte[] prepareForLstSend( byte[] sdata, short channelId )
	{
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("in SendXmlntDeviceData->prepareForLstSend(()");
		}
		return addWrapperHeader( sdata, channelId );
	}

	/**
	 *  Build the XML-NT send packet for this device data.
	 *  In this nPA version, the user data is passed in real time.
	 *  This allows the some of the header data to be filled
	 *  in after the management data is added to the data payload.
	 *
	 *  @param sdata: The management data supplied by the management subroutine.
	 *  @return      The customer data packet.
	 */
	public byte[] prepareForSend( byte[] sdata, short channelId, short seqNum, boolean isLastPkt )
	{
		// The sequence number and last-packet flag come from the caller for each packet, since
		// they change within one message.
		return addHeader( sdata, channelId, seqNum, isLastPkt );
	}

	/**
	 *  Build the XML-NT send packet for this device data.
	 *  In this nPA version, the user data is passed in real time.
	 *  This allows the some of the header data to be filled
	 *  in after the management data is added to the data payload.
	 *
	 *  @param sdata: The management data supplied by the management subroutine.
	 *  @return      The customer data packet.
	 */
	private byte[] addHeader( byte[] sdata, short channelId, short seqNum, boolean isLastPkt )
	{
		// The 12-byte header matches what RcvXmlntDeviceData reads: version, type, bitfield,
		// reserved byte, reserved short, sequence, request ID, channel ID.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(12 + sdata.length);

		DataOutputStream dos = new DataOutputStream(bos);

		try
		{
			dos.writeByte(_version);
			dos.writeByte(_packetType);
			if (isLastPkt) {
				// The last packet clears bit 0, which is the same rule
				// RcvXmlntDeviceData.isLastPacket applies on receipt.
				dos.writeByte((byte)0);         // Last packet bitmask
			}
			else {
				dos.writeByte((byte)1);
			}

			dos.writeByte((byte)0);            // Reserved bitmask
			dos.writeShort((short)0);            // Reserved two bytes (as a short)

			dos.writeShort(seqNum);
			dos.writeShort(_requestID);
			dos.writeShort(channelId);
			dos.write( sdata);
		}
		catch (Exception e)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("The excpetion is thrown in addHeader() of SendXmlntDeviceData class.");
			}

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
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("in SendXmlntDeviceData->addWrapperHeader()");
		}
		// The header is 16 bytes; for a 100-byte payload the output is 116 bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(16 + sdata.length);

		DataOutputStream dos = new DataOutputStream(bos);

		try {
			// The leading int is the fixed value 12, not the total length; the true payload length
			// goes in the trailing int.
			dos.writeInt(12);
			dos.writeByte(_wrapperVersion);
			dos.writeByte(_packetType);
			dos.writeByte((byte)0);            // Device class
			dos.writeByte((byte)0);            // Device protocol

			dos.writeShort(_requestID);
			dos.writeShort(channelId);
			// This payload length is the last header field; the receiver reads it, then takes the
			// rest of the packet as data.
			dos.writeInt(sdata.length);
			dos.write( sdata);

		} catch (Exception e)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("Problem in SendXmlntDeviceData->addWrapperHeader()");
			}
		}
		return bos.toByteArray();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dranotia.ctt.transport.SendDeviceData#getMaxNumberPacketRetries()
	 */
	public int getMaxNumberPacketRetries() {
		// Read once from the parameter when the object is created; a non-numeric value makes
		// construction throw NumberFormatException.
		return _maxPktRetries;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dranotia.ctt.transport.SendDeviceData#getMaxNumberOutstandingPackets()
	 */
	public int getMaxNumberOutstandingPackets() {
		// Parsed like _maxPktRetries at construction, with a default of 5 outstanding packets.
		return _maxOutstandingPkts;
	}

	/**
	 * Get the timeouts.
	 *
	 * @return String - timeouts
	 */
	@Override
	public String getRcvTimeoutRetries()
	{
		return _rcvTimeoutRetries;
	}

	/**
	 * Get the timeouts.
	 *
	 * @return String - timeouts
	 */
	@Override
	public String getSndTimeoutRetries()
	{
		return _sndTimeoutRetries;
	}

}  // end of SendXmlntDeviceData class
