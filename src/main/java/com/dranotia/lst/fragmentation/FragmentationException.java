package com.dranotia.lst.fragmentation;

import com.dranotia.lst.CommunicationException;

/**
 * Thrown when problems occur during the fragmentation process.
 *
 */
public class FragmentationException extends CommunicationException
{
    /**
	 * Standard Constructor
	 * 
	 * @param msg
	 */
	public FragmentationException(String msg)
	{
		// The message is passed unchanged to CommunicationException.
		super(msg);
	}
}
