/*
 * Wraps a UDP DatagramSocket so async callers can reach it through the AsyncResourceInfo
 * interface.
 */
package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.AsyncResourceInfo;

import java.net.DatagramSocket;

/**
 * The AsyncResourceInfo implementation for UDP protocol communications.
 */
public class UdpAsyncResourceInfo implements AsyncResourceInfo
{
    DatagramSocket _asyncSocket;

    /**
     * Package-private; stores the given socket as is, without copying or opening it.
     */
    UdpAsyncResourceInfo(DatagramSocket socket)
    {
        _asyncSocket = socket;
    }
    
    public DatagramSocket getAsyncSocket()
    {
        return _asyncSocket;
    }
}
