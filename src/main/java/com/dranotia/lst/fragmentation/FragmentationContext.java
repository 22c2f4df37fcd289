package com.dranotia.lst.fragmentation;

import java.net.InetAddress;

/**
 * Contains the current state of the fragmentation subsystem. For example, the
 * maximum transmission unit and network address for communication.
 *
 */
public class FragmentationContext
{
	/* The maximum transmission unit for this fragmenter context */
	private int _mtu;

	/* The address associated with this fragment */
	private InetAddress _address;
	
    /**
     * Constructor Takes a maximum transmission unit for the current context. A
     * context must be associated with a specific MTU.
     *
     * @param mtu
     * @param address
     */
	public FragmentationContext(int mtu, InetAddress address)
	{
		// The context only stores what it is given; no range check is made on the MTU and a null
		// address is accepted here, though DeviceAccessor later dereferences it.
		_mtu = mtu;
		_address = address;
	}

    /**
     * A method that returns the outgoing maximum transmission unit.
     *
     * @return  the mtu
     */
	public int getMtu()
	{
		return _mtu;
	}
	
    /**
     * Gets the network address associated with this fragmentation data.
     * 
     * @return InetAddress
     */
	public InetAddress getAddress()
	{
		return _address;
	}
}
