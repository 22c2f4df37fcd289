/*
 * Builds an acknowledgement as a bare fragment header with no payload. The receiving adapter
 * classifies any datagram exactly the header length as an acknowledgement.
 */
package com.dranotia.lst.fragmentation.data;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.FragmentationException;

import java.nio.ByteBuffer;

public class AckData extends UDPData implements LSTConstant
{
    /**
     * Protected rather than final, so a subclass can change the type that getDataType reports.
     */
    protected int _dataType = UDPDataFactory.ACK_DATA;

    public AckData( byte[] data )
    {
        super(data);
    }

    @Override
    public int getDataType()
    {
        return _dataType;
    }

    /*
     * all the ack data to be send will be of the following form
     * +-------------------------------------------------------------------+
     * |message Id|  sequence no.| packetSize | total datasize             |
     * |   4bytes  |   2bytes     |  2bytes    |  4bytes                    |
     * +-------------------------------------------------------------------+
     * 
     */
    @Override
    public byte[] preparePacketData( int messageId,
            						 byte[] rawPacketData,
                                     short fragmentNumber,
                                     short packetSize,
                                     int totalDataLength,
                                     boolean isLastPacket )
            throws FragmentationException
    {
        // Sized to the header alone; rawPacketData and isLastPacket are not used, and the fragment
        // number is written as given, never negated.
        ByteBuffer buffer = ByteBuffer.allocate(FRAGMENT_HEADER_LENGTH);
        buffer.putInt(messageId);
        buffer.putShort(fragmentNumber);
        // The size field is always zero, because an acknowledgement has no payload.
        buffer.putShort((short)0);
        buffer.putInt(totalDataLength);
        return buffer.array();
    }
}
