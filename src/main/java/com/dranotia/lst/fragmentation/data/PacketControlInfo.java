package com.dranotia.lst.fragmentation.data;

/**
 * Per-fragment send state: the framed bytes and a retry count for retransmission.
 */
public class PacketControlInfo
{
	private int _currentRetry;
	private byte[] _data;
	private short _fragmentNum;

	/**
	 * @return byte[]
	 */
	public byte[] getData()
	{
		// Copied on the way in and out so callers cannot change the buffer that gets
		// retransmitted.
		return _data.clone();
	}

	/**
	 * Sets the data.
	 * @param data The data to set
	 */
	public void setData(byte[] data)
	{
		_data = data.clone();
	}

	public int getCurrentRetry()
	{
		return _currentRetry;
	}
    
	public void incrementCurrentRetry()
	{
		_currentRetry++;
	}

	public void setCurrentRetry(int currentRetry)
	{
		_currentRetry = currentRetry;
	}

	public void resetCurrentRetry()
	{
		setCurrentRetry(0);
	}

	/**
	 * Returns the fragmentNumber.
	 * @return short
	 */
	public short getFragmentNumber()
	{
		return _fragmentNum;
	}

	/**
	 * Sets the fragmentNumber.
	 * @param fragmentNumber The fragmentNumber to set
	 */
	public void setFragmentNumber(short fragmentNumber)
	{
		_fragmentNum = fragmentNumber;
	}
}
