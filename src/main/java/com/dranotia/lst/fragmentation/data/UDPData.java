package com.dranotia.lst.fragmentation.data;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.FragmentationException;

import org.apache.log4j.Logger;

/**
 * Common fragment state; subclasses decide the wire format and data type.
 */
public abstract class UDPData
{
    private static final Logger LOGGER = Logger.getLogger(UDPData.class);
    
	private byte[] _data = null;
	private short _fragmentNumber = 1;
	private boolean _isLastPacket = false; // flag for last segmented packet.
	private boolean _isSinglePacket = false;  // for a single packet
	private int _totalDataLength; // total data to transfer
	private short _dataLength; // length of this packet.

	/**
	 * UDPData constructor
	 */
	public UDPData(byte[] data)
	{
		setData(data);
	}
    
	/**
	 * UDPData constructor
	 */
	public UDPData()
	{
		setData(null);
	}

	/**
	 * Returns a copy of the data.
	 * @return 
	 * _data.clone()
	 */
	public byte[] getData()
	{
		// Callers always get a copy; this throws if no data has been set.
		return _data.clone();
	}

	/**
	 * Sets the data.
	 * @param data The data to set
	 */
	public void setData(byte[] data)
	{
		// Null is allowed and stored as is; any other array is copied so the caller's array can
		// change freely.
		_data = (data == null) ? null : data.clone();
	}

	/**
	 * Returns the data type.
	 * @return int
	 */
	public abstract int getDataType();

	/**
	 * Returns the fragmentNumber.
	 * @return short
	 */
	public short getFragmentNumber()
	{
		return _fragmentNumber;
	}

	/**
	 * Sets the fragmentNumber.
	 * @param fragmentNumber The fragmentNumber to set
	 */
	public void setFragmentNumber(short fragmentNumber)
	{
		_fragmentNumber = fragmentNumber;
	}

	/**
	 * Returns the _isLastPacket.
	 * @return boolean
	 */
	public boolean isLastPacket()
	{
		return _isLastPacket;
	}

	/**
	 * Sets the _isLastPacket.
	 * @param _isLastPacket The _isLastPacket to set
	 */
	public void setIsLastPacket(boolean _isLastPacket)
	{
		this._isLastPacket = _isLastPacket;
	}

	public boolean isSinglePacket()
	{
		return _isSinglePacket;
	}

	public void setIsSinglePacket(boolean isSinglePacket)
	{
		_isSinglePacket = isSinglePacket;
	}

	/**
	 * Returns the _totalDataLength.
	 * @return int
	 */
	public int getTotalDataLength()
	{
		return _totalDataLength;
	}

	/**
	 * Sets the _totalDataLength.
	 * @param bytes The _totalDataLength to set
	 */
	public void setTotalDataLength(int bytes)
	{
		_totalDataLength = bytes;
	}

	/**
	 * Returns the _dataLength.
	 * @return short
	 */
	public short getDataLength()
	{
		return _dataLength;
	}

	/**
	 * Sets the _dataLength.
	 * @param _dataLength The _dataLength to set
	 */
	public void setDataLength(short _dataLength)
	{
		this._dataLength = _dataLength;
	}

	/**
	 * Builds the outgoing packet; subclasses supply the actual format.
	 */
	public byte[] preparePacketData(int processId,
							        byte[] payload,
							        short fseq,
							        short packetSize,
							        int totalDataLength,
							        boolean flag)
		throws FragmentationException
	{
		if( LSTConstant.FRAGMENTATION_DATA_LOGGING )
		{
		    LOGGER.debug("preparePacketData() - Problem in UDPData->preparePacketData()");
		}
		// Subclasses that send data must override this; the base version always fails.
		throw new FragmentationException("Problem in UDPData->preparePacketData()");
	}
}
