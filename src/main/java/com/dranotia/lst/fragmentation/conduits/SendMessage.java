package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.fragmentation.FragmentationContext;
import com.dranotia.lst.fragmentation.data.UDPData;

import conduits.Messenger;

/**
 * Class for datagram messages travelling in the send direction
 */
public class SendMessage extends ConduitsMessage
{
    /** variable to hold the data */
    private byte[] _sendData;

    /**
     * Constructor for Message.
     * 
     * @param msgr Messenger
     */
    public SendMessage(Messenger msgr)
    {
        super(msgr);
    }

    /** Constructor for Message. */
    public SendMessage()
    {
        super();
    }

    /** Constructor for Message */
    public SendMessage(UDPData data, FragmentationContext context, int graphID)
    {
        super(data, context);
        _graphID = graphID;
        // This marks the message as send data, the opposite of ReceiveMessage.
        setIsSendData(true);
    }

    /** getter for the data */
    public byte[] getSendData()
    {
        // The getter throws a NullPointerException if no data has been set, and the setter throws
        // on null. Both copy the array.
        return _sendData.clone();
    }

    /** setter for the send data */
    public void setSendData(byte[] sendData)
    {
        _sendData = sendData.clone();
    }

}
