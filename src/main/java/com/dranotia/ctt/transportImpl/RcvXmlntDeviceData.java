package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.RcvDeviceData;
import com.dranotia.ctt.transport.TransportAddress;
import com.dranotia.ctt.transport.XmlntDeviceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Parses received XML-NT packets in either of two header layouts and builds the matching
 * acknowledgement; fields kept here are echoed back by getAckData.
 */
public class RcvXmlntDeviceData extends XmlntDeviceData
    implements RcvDeviceData
{
    short _seqNum;
    byte  _bitfield;
    byte  _reservedByte;
    short _reservedShort;
    byte[] _XMLData;
    
    /*
     * Creates the DeviceData for an XML-NT packet carrying the 16 byte
     * wrapper header instead of the 12 byte XML-NT header.
     */   
    public RcvXmlntDeviceData(byte[] data, TransportAddress addr, boolean xmlntFlag )
    {
        // The flag only picks this overload; its value is never used, and the assert's message
        // expression is a constant.
        assert xmlntFlag : true;
        
        _address = addr;
        // A packet shorter than 16 bytes makes the array size negative and throws before the try
        // block, so the caller sees a NegativeArraySizeException.
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        // The length of the packet is the length of the packet 
        // minus the length of the header.  (In theory.)
        _XMLData = new byte[data.length - 16];
        
        // Any read failure is swallowed, leaving later fields at their defaults and _XMLData
        // partly or wholly zero.
        try {
            // The first 4 bytes are the length
            int len = dis.readInt();
            // Header order here: 4-byte length, wrapper version, packet type, device class, device
            // protocol, request ID, channel ID, 4-byte payload length, giving 4+1+1+1+1+2+2+4 = 16
            // bytes.
            _wrapperVersion = dis.readByte();
            _packetType = dis.readByte();
            // not used
            byte deviceClass = dis.readByte();
            byte deviceProtocol = dis.readByte();
            // Not needed.  Currently in XMLNTDeviceData
            _requestID = dis.readShort();
            _channelID = dis.readShort();
            // These last four seem to be the length
            int reqLen = dis.readInt();
            
            // The following aren't in the wrapper header.
            // Just setting them so they have defined values.
            _version = 1;
            // Bit 0 clear means last packet, so a zero bitfield makes every wrapped packet report
            // itself as the last one.
            _bitfield = (byte)0x00;
            _seqNum = (short)0x0000;
            
            // We're ready for the XMLdata now
            dis.readFully(_XMLData);

            // Closing a stream over a byte array releases nothing; it only ends use of the reader.
            dis.close();
        } catch (Exception e)
        {
        }
    }
    
    /**
     * Constructor
     *
     * @param data - the NPA data with the management protocol data and header
     *               removed.
     * @param addr - addr from which data was received.
     */
    public RcvXmlntDeviceData(byte[] data, TransportAddress addr)
    {
        // A packet shorter than 12 bytes makes the array size negative and throws before the try
        // block.
        _address = addr;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        // The length of the packet is the length of the packet 
        // minus the length of the header.  (In theory.)
        _XMLData = new byte[data.length - 12];
        
        try {
            // Header order: version, type, bitfield, reserved byte, reserved short, sequence,
            // request ID, channel ID, so 1+1+1+1+2+2+2+2 = 12 bytes; the rest is XML.
            _version = dis.readByte();
            _packetType = dis.readByte();
            _bitfield = dis.readByte();
            _reservedByte = dis.readByte();
            _reservedShort = dis.readShort();
            _seqNum = dis.readShort();
            _requestID = dis.readShort();
            _channelID = dis.readShort();
            dis.readFully(_XMLData);

            dis.close();
        } catch (Exception e)
        {
        }
    }

    /**
     * Gets the sequence number field of the XML-NT packet header.
     *
     * @return short
     */
    public short getSequenceNumber()
    {
        return _seqNum;
    }

    /**
     * Indicates to the core that the DeviceData is the last packet of the
     * current management protocol message.
     *
     * @return boolean
     */
    public boolean isLastPacket()
    {
        boolean isLast;
        // Bit 0 set means more packets follow; for example, bitfield 0x01 gives false and 0x00 or
        // 0x02 gives true.
        short rv = (short)(_bitfield & 0x0001);

        if (rv == 0x0000) isLast = true;
        else isLast = false;

        return isLast;
    }

   /*
    * Builds the acknowledgement packet by echoing the received header;
    * packet type 2 is acknowledged with type 4, all others with type 3.
    */
    public byte[] getAckData()
    {
        // The ack is the 12-byte header alone with no payload, in the same field order the
        // two-argument constructor reads.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(12);	   
	    DataOutputStream dos = new DataOutputStream(bos);

	    try {
            dos.writeByte(_version);
        		// The bitfield, sequence and IDs are echoed unchanged so the sender can match the
        		// ack to its packet.
        		if(_packetType == 2) {
            		dos.writeByte(4);
        		} else {
            		dos.writeByte(3);
    			}
            dos.writeByte(_bitfield);
            dos.writeByte(_reservedByte);
            dos.writeShort(_reservedShort);
            dos.writeShort(_seqNum);
            dos.writeShort(_requestID);
            dos.writeShort(_channelID);
	    } catch (Exception e) {}

        return bos.toByteArray();
    }      
    
    /**
     * Gets the management protocol data from the DeviceData instance.
     *
     * @return - byte array with management protocol data.
     */
    public byte[] getMgmtProtoData()
    {
        return _XMLData;
    }

    /**
     * Gets the specific name of the management protocol being used by this
     * device.
     *
     * @return String - will be the appropriate protocol constant (i.e., "XML").
     */
    public String getMgmtProtocol()
    {
        return "XML";
    }
    
    /*
     * Added as a way to set the deviceID of this object after it's instantiated.
     */
     @Override
     public void setDeviceID ( String deviceId )
     {
         this._deviceID = deviceId;
     }
    
    /**
     * Tells if the DeviceProtocol wants the transport to send an Ack packet.
     *
     * @return boolean - indicates if an Ack packet should be sent.
     */
    public boolean shouldAck()
    {
    	boolean answer;
    	// Type 3 is the ack type written by getAckData, so acks are never acknowledged again;
    	// every other type, 4 included, is.
    	if (_packetType == 3) {
    		answer = false;
    	}
    	else { 
    		answer = true;
    	}
    	return answer;
    }

    /**
     * Tells the TransportListener what address to send Ack packet.
     *
     * @return TransportAddress
     */
    public TransportAddress getAckAddress()
    {
        return getAddress();
    }

    /**
     * Return an indication of whether or not this transport supports 
     * multi-packet data-stream-acknowledgement mode.
     * 
     * @return true if this transport supports DSA mode
     */
    public boolean supportsMultiPacketDsa()
    {
        return true;
    }
}
