package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.fragmentation.FragmentationContext;
import com.dranotia.lst.fragmentation.data.UDPData;

import conduits.Message;
import conduits.Messenger;

/**
 * Represents a message within the Fragmentation Conduits. Used to transfer
 * UDPData objects and the current fragmentation context.
 *
 */
public abstract class ConduitsMessage extends Message 
{
	/** has the current UDPData message */
	private UDPData _udpData = null;

	/** has the current fragmentation context */
	private FragmentationContext _fragmentContext = null;

	/** is the graphID for the current message */
	int _graphID;

	/**
	 * This flag defaults to false and is set only through setIsSendData.
	 */
	private boolean _isSendData;

	/**
	 * @param messenger
	 */
	public ConduitsMessage(Messenger messenger)
	{
		super(messenger);
	}
	
	/**
	 * Default constructor
	 */
	public ConduitsMessage()
	{
		super();
	}      

    /**
     * Constructor for this class. Sets up this class to contain the specified
     * UDPData and FragmentationContext.
     * 
     * @param data
     *            the current data
     * @param context
     *            the fragmentation context
     */
    public ConduitsMessage(UDPData data, FragmentationContext context)
    {
    	// This constructor uses the no-argument Message constructor implicitly, so no messenger is
    	// set here; callers must set one before scheduling.
    	_udpData = data;
    	_fragmentContext = context;
    }
    
    /**
     * Gets the fragmentContext.
     * @return Returns a FragmentationContext
     */
    public FragmentationContext getFragmentContext()
    {
    	return _fragmentContext;
    }

    /**
     * Sets the fragmentContext.
     * @param context The context to set.
     */
    public void setFragmentContext(FragmentationContext context)
    {
    	_fragmentContext = context;
    }

	/**
	 * Returns the UDPData object associated with this message.
	 * @return The UDPData to return.
	 */
	public UDPData getUdpData()
	{
		return _udpData;
	}

	/**
	 * Sets the UDPData object associated with this message.
	 * @param data The UDPData to set.
	 */
	public void setUdpData(UDPData data)
	{
		_udpData = data;
	}

	/**
	 * Gets the graphID.
	 * @return Returns a int
	 */
	public int getGraphID()
	{
		return _graphID;
	}

	/**
	 * Sets the graphID.
	 * @param id The graphID to set.
	 */
	public void setGraphID(int id)
	{
		_graphID = id;
	}

	/**
	 * Gets isSendData.
	 * @return Returns a boolean
	 */
	public boolean isSendData()
	{
		return _isSendData;
	}

	/**
	 * Sets isSendData.
	 * @param send The is send data to set.
	 */
	public void setIsSendData(boolean send)
	{
		_isSendData = send;
	}
}
