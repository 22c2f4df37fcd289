/*
 * Decodes one received NPANT datagram into header fields and an NPA payload, from either a 12-byte
 * native header or a 16-byte header variant. The transport asks shouldAck, then builds the reply
 * from getAckData and sends it to getAckAddress. getMgmtProtoData hands the payload to the NPA
 * layer, and isLastPacket reads a continuation bit inside that payload. Parse errors are
 * swallowed, so fields that were not reached keep their default of zero.
 */
package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.NpantDeviceData;
import com.dranotia.ctt.transport.RcvDeviceData;
import com.dranotia.ctt.transport.TransportAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RcvNpantDeviceData extends NpantDeviceData implements RcvDeviceData
{    
	short _ackNum;
	short _seqNum;
	byte _bitfield;
	byte[] _NPAData;

	boolean _supportsMultiPacketDsa;
	
	
    /**
     * Header layout is version, type, bitfield, port (one byte each), then ack number, sequence
     * number, request ID and channel ID (two bytes each), 12 bytes in all.
     */
    public RcvNpantDeviceData(byte[] data, TransportAddress addr)
    {
        
        _address = addr;
        ByteArrayInputStream baStr = new ByteArrayInputStream(data);
		DataInputStream byteStr = new DataInputStream(baStr);

		// A 20-byte datagram gives an 8-byte payload; anything shorter than 12 bytes gives an
		// empty one, while the header reads stop at EOF.
		_NPAData = new byte[ Math.max(0, data.length - 12) ];
		
		try
		{

			_version = byteStr.readByte();
			_packetType = byteStr.readByte();
			_bitfield = byteStr.readByte();
			_portNumber = byteStr.readByte();
			_ackNum = byteStr.readShort();
			_seqNum = byteStr.readShort();
			_requestID = byteStr.readShort();
			_channelID = byteStr.readShort();

			byteStr.readFully(_NPAData);

			byteStr.close();

		}
		catch (Exception e)
		{

		}
	
		// Runs even when parsing failed, in which case _bitfield is 0 and multi-packet DSA support
		// reads as false.
		_supportsMultiPacketDsa = (_bitfield & 0x40) == 0x40;
    }

    // Constructor for data carrying a 16-byte 3gp header
    public RcvNpantDeviceData(byte[] data, TransportAddress addr, boolean is3gpHeader)
    {
        // The flag only selects this overload; the assert is checked only when assertions are
        // enabled.
        assert is3gpHeader;
        
        _address = addr;
        ByteArrayInputStream baStr = new ByteArrayInputStream(data);
		DataInputStream byteStr = new DataInputStream(baStr);

		// Layout: 4-byte magic, wrapper version, type, port, spare byte, request ID, channel ID
		// and a 4-byte length. The length field is skipped, and the payload size comes from the
		// array length.
		_NPAData = new byte[ Math.max(0, data.length - 16) ];
		
		try
		{
                byteStr.readInt(); // magic number
                _wrapperVersion = byteStr.readByte();
                _packetType = byteStr.readByte();
                _portNumber = byteStr.readByte();
                byteStr.readByte(); // spare byte
                _requestID = byteStr.readShort();
                _channelID = byteStr.readShort();
                byteStr.readInt(); // length field

    			// Fields this header lacks are fixed, so with _ackNum 0 and bit 0x80 clear,
    			// shouldAck returns true.
    			_version = 1;
    			_bitfield = 0;
    			_ackNum = 0;
    			_seqNum = 0;
    			   
    			byteStr.readFully(_NPAData);

    			byteStr.close();
		}
		catch (Exception e)
		{

		}
	
		_supportsMultiPacketDsa = false;
    }    
    
    public short getSequenceNumber()
	{
		return _seqNum;
	}
    
    public boolean isLastPacket()
	{
		// A payload under 4 bytes counts as last; otherwise bit 0x20 of payload byte 3 marks more
		// fragments, the same bit NpaManagementDataImpl.rePacketize clears when it joins
		// fragments.
		return (_NPAData.length < 4 || (_NPAData[3] & 0x20) == 0x00) ? true : false;
	}
    
    public byte[] getAckData()
	{
		// The 6-byte ack echoes the header's first four bytes with packet type forced to 3,
		// followed by the received ack number.
		ByteArrayOutputStream baStr = new ByteArrayOutputStream(6);
		DataOutputStream byteStr = new DataOutputStream(baStr);
		
		try
		{
			byteStr.writeByte(_version);
			byteStr.writeByte(3);
			byteStr.writeByte(_bitfield);
			byteStr.writeByte(_portNumber);
			byteStr.writeShort(_ackNum);
		}
		catch(Exception e)
		{
		}
		return baStr.toByteArray();
	}

    
    public byte[] getMgmtProtoData()
	{
    	return _NPAData;
	}
    
    
    public String getMgmtProtocol()
	{
    		return "NPA";
	}

	@Override
	public void setDeviceID(String deviceID)
	{
		_deviceID = deviceID;
	}

	/**
	 * Returns true when an ack number is set or the 0x80 flag is clear.
	 * 
	 *  Subclasses may override and implement specific behavior.
	 */
	public boolean shouldAck()
	{
		// Example: ack number 0 with bitfield 0x80 gives no ack, while ack number 5 gives an ack
		// whatever the bitfield.
		return ( ( _ackNum != 0) || ( (_bitfield & 0x80) == 0) );
	}

	/**
	 * Always return the address of the port from which the data came.
	 * 
	 *  Subclasses may override and implement specific behavior.
	 */
	public TransportAddress getAckAddress()
	{
		return getAddress();
	}

	/**
	 * Subclasses should override for specific behavior.
	 */
	public boolean supportsMultiPacketDsa()
	{
		return _supportsMultiPacketDsa;
	}

    public String getSndTimeoutRetries()
    {
       return "";
    }

}
