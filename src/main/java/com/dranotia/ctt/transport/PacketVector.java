package com.dranotia.ctt.transport;

import java.util.Hashtable;

/**
 * Maintains a list of sequentially numbered packets and tracks whether or not the
 * packets have been initially sent, have been retried, or have timed out.
 *
 */
public class PacketVector extends Hashtable
{
    /**
     * Defaults to 1, which means a packet must be removed before the next one is released.
     */
    private int _maxOutstandingPkts = 1;
    private int _numOutstandingPkts = 0;
    private int _sendSequenceNumber = 0;

    /**
     * Creates a new PacketVector with default size and load factor.
     */
    public PacketVector()
    {
        super();
    }
    
    /**
     * Creates a new PacketVector with the given size and default load factor.
     * @param initialCapacity the initial capacity of the vector
     */
    public PacketVector(int initialCapacity)
    {
        super(initialCapacity);
    }
    
    public void setMaximumNumberOutstandingPackets(int maxPacketLimit)
    {
        _maxOutstandingPkts = maxPacketLimit;
    }

    public Object next()
    {
    	// Returns null both when the in-flight limit is reached and when there is no packet at the
    	// next sequence number, so a null result can mean either.
    	if(_numOutstandingPkts >= _maxOutstandingPkts)
    		return null;

    	// Keys must run 0, 1, 2 and so on without gaps; a missing key stops next() from going past
    	// it.
    	Object pkt = this.get(_sendSequenceNumber);
    	if (pkt != null) 
    	{
    		_sendSequenceNumber++;
    		_numOutstandingPkts++;
    	}
    	
    	return pkt;
    }

    public Object get(int key)
    {
        return super.get(new Integer(key));
    }

    public Object put(int key, Object value)
    {
    	return super.put(new Integer(key), value);
    }
    
    public Object remove(int key)
    {
    	// Decrements even if the key is absent, so removing the same packet twice undercounts and
    	// lets more packets through than the limit.
    	_numOutstandingPkts--;
    	
    	return super.remove(new Integer(key));
    }    
}
