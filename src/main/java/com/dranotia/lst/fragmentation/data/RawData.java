package com.dranotia.lst.fragmentation.data;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.FragmentationException;

import java.nio.ByteBuffer;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Payload data that is split into fragments to send and put back together from received fragments.
 */
public class RawData extends UDPData implements LSTConstant
{
    private static final Logger LOGGER = Logger.getLogger(RawData.class);
    
	private final int _dataType = UDPDataFactory.RAW_DATA;
	private PacketVector _sendPackets = new PacketVector(4);
	private Hashtable _receivedPackets = new Hashtable();
	private boolean _requestComplete = false;
	private boolean _responseComplete = false;
	private boolean _lastPacketReceived = false;
	private short _lastFragmentNumber = 1;

	public RawData(byte[] data)
	{
		super(data);
	}

	public int getDataType()
	{
		return _dataType;
	}
    
	/**
	 * Splits the data into fragments of at most packetSize bytes including the transport header.
	 */
	public void initializeRequest(int packetSize, int processId)
		throws FragmentationException
	{
		if( FRAGMENTATION_DATA_LOGGING )
		{
		    LOGGER.debug("initializeRequest() - in RawData->initializeRequest()");
		}
		_sendPackets.clear();

		byte[] data = getData();
		_sendPackets.setMaximumNumberOutstandingPackets(MAXIMUM_TRANSMIT_PACKET);

		// Example: packetSize 512 with a header of 12 gives 500 bytes per fragment; 1250 bytes
		// becomes 2 full fragments plus a last one of 250. When the length divides evenly, the
		// last fragment is full size.
		int packetDataSize = packetSize - TRANSPORT_HEADER_LENGTH;
		// The count is a short, so more than 32767 fragments overflows.
		short numberOfPackets = (short)(data.length / packetDataSize);
		int remainder = data.length % packetDataSize;

		if( remainder != 0 || data.length == 0 )
		{
			numberOfPackets++;
		}
		else
		{
			remainder = packetDataSize;
		}
    
		for( short i = 1; i < numberOfPackets; i++ )
		{
			if( FRAGMENTATION_DATA_LOGGING )
			{
			    LOGGER.debug("initializeRequest() - Packet[" + i + "]");
			}
			byte[] rawDataPacket = new byte[packetDataSize];
			System.arraycopy(data, (i - 1) * packetDataSize, rawDataPacket, 0, rawDataPacket.length);

			PacketControlInfo pci = new PacketControlInfo();
			pci.setFragmentNumber(i);
			pci.setCurrentRetry(0);
			pci.setData(preparePacketData(processId, rawDataPacket, i, (short)packetDataSize, data.length, false));
			_sendPackets.put(i, pci);
		}

		// The last fragment is built separately so its sequence number can be sent negated; empty
		// data gives one empty last fragment.
		byte[] rawDataPacket = new byte[remainder];
		if( FRAGMENTATION_DATA_LOGGING )
		{
		    LOGGER.debug("initializeRequest() - Packet["+numberOfPackets+"]");
		}
		System.arraycopy(data, (numberOfPackets - 1) * packetDataSize, rawDataPacket, 0, rawDataPacket.length);

		PacketControlInfo pci = new PacketControlInfo();
		pci.setFragmentNumber(numberOfPackets);
		pci.setCurrentRetry(0);
        pci.setData(preparePacketData(processId, rawDataPacket, numberOfPackets, (short)remainder, data.length, true));
		_sendPackets.put(numberOfPackets, pci);
	}

	public PacketControlInfo getNextRequestPacket()
	{
		return (PacketControlInfo)_sendPackets.next();
	}

	public PacketControlInfo getSpecifiedRequestPacket(int fragmentNumber)
	{
		return (PacketControlInfo)_sendPackets.get(fragmentNumber);
	}

	public int getNumberOfPackets()
	{
        assert _sendPackets != null;
		return _sendPackets.size();
	}

	public void removeRequestPacket(int fragmentNumber)
	{
		_sendPackets.remove(fragmentNumber);

		if( _sendPackets.isEmpty() )
		{
			_requestComplete = true;
		}
	}
    
	public boolean requestComplete()
	{
		return _requestComplete;
	}

	/**
	 * Adds a DataPacket to the response.
	 * When all fragments of the request have been received, response data is built from the
	 * fragments and held in an object. Clients retrieve the response through the getData() method.
	 *  
	 * @param packetData the packet being added
	 * @param fragmentNumber the packet fragment sequence number
	 * @param isLastPacket true if this is the last packet in the sequence
	 */
	public void addResponsePacket(byte[] packetData,
			                      short fragmentNumber,
                                  boolean isLastPacket)
	{
		if( FRAGMENTATION_DATA_LOGGING )
		{
		    LOGGER.debug("addResponsePacket() - in RawData->addResponsePacket()");
		}
       
		_responseComplete = false;
        // A lone last fragment numbered 1 is the whole message, so it is stored directly without
        // buffering.
        if(isLastPacket && fragmentNumber ==1)
        {
            _responseComplete=true;
            setData(packetData);
            return;
        }
		if( _receivedPackets == null )
		{
			_receivedPackets = new Hashtable();
			_lastPacketReceived = false;
		}

		// Keyed by number, so a duplicate fragment replaces the earlier one and does not raise the
		// count.
		_receivedPackets.put(new Short(fragmentNumber), packetData);

		if( isLastPacket )
		{
			_lastPacketReceived = true;
			_lastFragmentNumber = fragmentNumber;

			// Complete only when the count equals the highest number, which assumes fragments 1..n
			// each arrived once.
			if( _receivedPackets.size() == fragmentNumber )
			{
				_responseComplete = true;
			}
		}
		else
		{
			// Handles the last fragment arriving before earlier ones.
			if( _lastPacketReceived && (_receivedPackets.size() == _lastFragmentNumber) )
			{
				_responseComplete = true;
			}
		}

		if( _responseComplete )
		{
			rePacketize();
			_receivedPackets = null;
		}
	}

	public boolean responseComplete()
	{
		return _responseComplete;
	}

	/**
	 * Rebuild the response from the DataPackets.
	 */
	private void rePacketize()
	{
		if( FRAGMENTATION_DATA_LOGGING )
		{
		    LOGGER.debug("rePacketize() - in RawData->rePacketize()");
		}
		long receivedLength = 0;
		for( short i = 1; i <= _receivedPackets.size(); i++ )
		{
			byte[] fragment = (byte[])_receivedPackets.get(new Short(i));
			if( fragment != null )
			{
				receivedLength += fragment.length;
			}
		}

		int totalDataLength = getTotalDataLength();
		// Guards the allocation: a negative total, or one larger than the bytes received, is
		// clamped to what actually arrived.
		if( totalDataLength < 0 || totalDataLength > receivedLength )
		{
			totalDataLength = (int)Math.min(receivedLength, Integer.MAX_VALUE);
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(totalDataLength);

		try
		{
			// Copies fragments in number order; overflow past the clamped size or a missing
			// fragment is logged and the response is not marked complete.
			for( short i = 1; i <= _receivedPackets.size(); i++ )
			{
				byteBuffer.put((byte[])_receivedPackets.get(new Short(i)));
			}
		}
		catch( Exception x )
		{
			LOGGER.error("rePacketize()", x);
			_responseComplete = false;
			return;
		}

		setData(byteBuffer.array());
		_receivedPackets = null;
	}
    
	/* all the data to be send will be of the following form
	 * +----------------------------------------------------------------+
	 * |message Id| sequence no.| packetSize | total datasize           |
	 * |4bytes    | 2bytes      |  2bytes    |  4bytes                  |
	 * +----------------------------------------------------------------+
	 * The sequence number of the last packet is sent negated.
	 */
	public byte[] preparePacketData(int processId,
									byte[] payload,
							        short fseq,
							        short packetSize,
							        int totalDataLength,
							        boolean flag)
		throws FragmentationException
	{
		ByteBuffer byteBuffer = ByteBuffer.allocate(payload.length + FRAGMENT_HEADER_LENGTH);

		try
		{
			if( flag == true )
			{
				// Negation marks the last fragment for the receiver; -1 means a single-packet
				// message.
				fseq = (short)(0 - fseq);
			}
			byteBuffer.putInt(processId);
			byteBuffer.putShort(fseq);
			byteBuffer.putShort(packetSize);
			byteBuffer.putInt(totalDataLength);
			byteBuffer.put(payload);
		}
		catch( Exception x )
		{
			throw new FragmentationException("Problems in preparation of outgoing fragments.");
		}
		return byteBuffer.array();
	}
}
