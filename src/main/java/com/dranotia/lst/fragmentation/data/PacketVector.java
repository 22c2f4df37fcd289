/*
 * A Hashtable of packets keyed by fragment number that hands them out in ascending order from 1.
 * It caps how many are sent before remove reports them done.
 */
package com.dranotia.lst.fragmentation.data;

import java.util.Hashtable;

public class PacketVector extends Hashtable
{
	private int _maxOutstandingPkts = 1;
	private int _numOutstandingPkts = 0;
	private int _sendFragmentNumber = 1;

	public PacketVector()
	{
		super();
	}

	public PacketVector(int initialSize)
	{
		super(initialSize);
	}

	public void setMaximumNumberOutstandingPackets(int maxOutstandingPackets)
	{
		_maxOutstandingPkts = maxOutstandingPackets;
	}

	/**
	 * Returns the next packet to send, or null when too many packets are outstanding
	 * or no further packet exists.
	 */
	public Object next()
	{
		if( _numOutstandingPkts >= _maxOutstandingPkts )
		{
			return null;
		}

		// A missing fragment stops progress: the cursor moves only when a packet exists at its
		// number.
		Object obj = get(_sendFragmentNumber);

		if( obj != null )
		{
			_sendFragmentNumber++;
			_numOutstandingPkts++;
		}
		return obj;  
	}

	public Object get(int key)
	{
		return super.get(new Integer(key));
	}

	public Object put(int key,
			          Object value)
	{
		return super.put(new Integer(key), value);
	}

	public Object remove(int key)
	{
		// Every remove frees one send slot, whether or not the key was present.
		_numOutstandingPkts--;
		return super.remove(new Integer(key));
	}
}
