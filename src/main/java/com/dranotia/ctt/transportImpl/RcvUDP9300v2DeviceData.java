/*
 * Decodes a UDP 9300 v2 datagram with an 11-byte header and an NPA payload. A non-zero ack number
 * marks the packet as an alert, and only alerts are acknowledged. The two-byte ack number is sent
 * to the sender's host on port 9301.
 */
package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.RcvDeviceData;
import com.dranotia.ctt.transport.TransportAddress;
import com.dranotia.ctt.transport.UDP9300v2DeviceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RcvUDP9300v2DeviceData extends UDP9300v2DeviceData implements RcvDeviceData
{    
	short _ackNum;
	short _seqNum;
	byte[] _NPAData;
	
    public RcvUDP9300v2DeviceData(byte[] data, TransportAddress addr)
    {
        _address = addr;
        // The header carries no packet type, so the type is fixed to 1 before parsing.
        _packetType = 1;
        ByteArrayInputStream baStr = new ByteArrayInputStream(data);
		DataInputStream byteStr = new DataInputStream(baStr);

		// The 11 bytes are version, one skipped byte, ack number (2), sequence number (2), port
		// (1), request ID (2) and channel ID (2).
		_NPAData = new byte[ Math.max(0, data.length - 11) ];
		
		try
		{
			_version = byteStr.readByte();
			byteStr.readByte();
			_ackNum = byteStr.readShort();
			_seqNum = byteStr.readShort();
			_portNumber = byteStr.readByte();
			_requestID = byteStr.readShort();
			_channelID = byteStr.readShort();
			byteStr.readFully(_NPAData);
			byteStr.close();
		}
		catch (Exception e)
		{
		}
    }
    
    public short getSequenceNumber()
	{
		return _seqNum;
	}
    
    public boolean isLastPacket()
	{
		return (_NPAData.length < 4 || (_NPAData[3] & 0x20) == 0x00) ? true : false;
	}
    
    public byte[] getAckData()
	{
		ByteArrayOutputStream	baStr = null;
		DataOutputStream		byteStr = null;
		
		try
		{
			baStr = new ByteArrayOutputStream(2);
			byteStr = new DataOutputStream( baStr );
			// The ack carries only the two-byte ack number, with no header.
			byteStr.writeShort(_ackNum);
			
		}
		catch( Exception e )
		{
			return null;
		}
		return baStr.toByteArray();
	}
    
    public TransportAddress getAckAddress()
	{
    	try
		{
    		// The address is cloned so the received address keeps its port. A non-TcpipAddress
    		// throws ClassCastException, which is caught and makes this method return null.
    		TcpipAddress	addr = (TcpipAddress)((TcpipAddress)_address).clone();
    		addr.setIPPortNumber( 9301 );
    		return addr;
		}
    	catch( Exception e )
		{
			return null;
		}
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
	 * Ack only alerts.
	 * 
	 *  Subclasses may override and implement specific behavior.
	 */
	public boolean shouldAck()
	{
		return isAlert();
	}

	@Override
	public boolean isAlert()
	{
		// Overrides the packet-type test, because _packetType is always 1 here.
		return ( _ackNum != 0 );
	}

	/**
	 * Default implementation. Subclasses should override for specific behavior.
	 */
	public boolean supportsMultiPacketDsa()
	{
		return false;
	}

	/**
	 * Default implementation. Subclasses may override and implement specific
	 * behavior.
	 */
	public String getSndTimeoutRetries()
	{
		return "";
	}

}
