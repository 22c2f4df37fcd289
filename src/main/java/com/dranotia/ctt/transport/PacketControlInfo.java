/*
 * Mutable holder pairing one packet's bytes with its sequence number and a retry counter that
 * callers increment or reset, with no validation or bounds.
 */
package com.dranotia.ctt.transport;

public class PacketControlInfo
{
    private int _seqNum;
    private int _currentRetry;
    /**
     * Stored by reference, so setData and getData do not copy the array.
     */
    private byte _data[];
    
    public byte[] getData()
    {
        return _data;
    }

    public void setData(byte[] data)
    {
        _data = data;
    }

    public int getCurrentRetry()
    {
        return _currentRetry;
    }

    public void incrementCurrentRetry()
    {
        _currentRetry++;
    }

    public void setCurrentRetry(int i)
    {
        _currentRetry = i;
    }

    public int getSequenceNumber()
    {
        return _seqNum;
    }

    public void setSequenceNumber(int i)
    {
        _seqNum = i;
    }

}
