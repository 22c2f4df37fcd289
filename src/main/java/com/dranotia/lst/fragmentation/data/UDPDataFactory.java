/*
 * Maps a type code to the matching UDPData subclass, through one shared instance.
 */
package com.dranotia.lst.fragmentation.data;

import com.dranotia.lst.fragmentation.FragmentationException;

public class UDPDataFactory
{
	private final static UDPDataFactory _instance
    	        					= new UDPDataFactory();

	public final static int RAW_DATA = 0;
	public final static int ACK_DATA = 1;

	/**
	 * UDPDataFactory constructor
	 */

	private UDPDataFactory()
	{
		super();
	}

	/**
	 * Any code other than RAW_DATA or ACK_DATA throws FragmentationException; the data array is
	 * passed to the constructor as is.
	 */
	public UDPData createData(byte[] data, int dataType)
    	throws FragmentationException
	{
		UDPData product = null;

		if( dataType == RAW_DATA )
		{
			product = new RawData(data);
		}
		else if( dataType == ACK_DATA )
		{
			product = new AckData(data);
		}
		else
		{
			throw new FragmentationException("UDPDataFactory: no such" +
											 " data type: " + dataType);
		}

		return product;
	}

	public static UDPDataFactory getInstance()
	{
		return _instance;
	}
}
