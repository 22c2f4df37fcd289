package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.fragmentation.FragmentationContext;
import com.dranotia.lst.fragmentation.data.UDPData;

import conduits.Messenger;

/**
 * Class for datagram messages travelling in the receive direction
 */
public class ReceiveMessage extends ConduitsMessage
{
    /** variable to hold received data */
    private byte[] _rcvData;

    /**
     * Constructor for Message.
     */
    public ReceiveMessage(Messenger msgr)
    {
        super(msgr);
    }

    /**
     * Constructor for Message.
     */
    public ReceiveMessage()
    {
        super();
    }

    /** Constructor for Message */
    public ReceiveMessage(UDPData data, FragmentationContext context, int graphID)
    {
        // This constructor marks the message as receive data and records the graph id that the ack
        // path later reads back.
        super(data, context);
        setIsSendData(false);
        _graphID = graphID;
    }

    /** getter for receive data */
    public byte[] getRcvData()
    {
        // Both accessors clone, so callers never share the stored array. Calling the getter before
        // any data is set throws a NullPointerException.
        return _rcvData.clone();
    }

    /** setter for receive data */
    public void setRcvData(byte[] rcvData)
    {
        _rcvData = rcvData.clone();
    }
}
