package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.PacketControlInfo;
import com.dranotia.ctt.transport.SendDeviceData;
import com.dranotia.lst.context.LSTContext;

/**
 * Holds one request as a single PacketControlInfo, so at most one packet is outstanding at a time.
 */
public abstract class ManagementDataImpl implements ManagementData
{
    private static final String TRACE_KEY = "transportImpl.lst";
    
    protected DeviceData _deviceData;
    protected byte[] _buffer;
    protected String _protocol;
    protected PacketControlInfo _pktCtrl;
    protected boolean _asyncExpected = false;
    protected Object _userDefinedData = null;
    protected boolean _requestComplete;
    protected boolean _responseComplete;
    protected String _status;
    
    private static int _lastId = 0;
    /**
     * Ids come from an unsynchronized static counter, so instances created at the same moment on
     * different threads can get the same id.
     */
    private int _id = _lastId++;
    private LSTContext _lstContext = null;
    
    public boolean asyncDataExpected()
    {
        return _asyncExpected;
    }

    public DeviceData getDeviceData()
    {
        return _deviceData;
    }
    
    public String getDeviceID()
	{
		return _deviceData.getDeviceID();
	}
    
    public int getId()
    {
    		return _id;
    }

    public final LSTContext getLstContext()
	{
		return _lstContext;
	}
    
    /**
     * Returns the pending packet once, then null until the request is initialized again.
     */
    public PacketControlInfo getNextRequestPacket()
    {
        PacketControlInfo p = null;
        if (_pktCtrl != null)
        {
            /*
             * Return a new PacketControlInfo that is a copy of the current packet.
             * The ManagementDataImpl is set up to hold a single PacketControlInfo.
             * If a GET request fits in a single packet and the original PacketControlInfo is
             * returned, the request data held in the ManagementDataImpl could be set twice,
             * because the level above will think it should re-send the request.
             */
            p = new PacketControlInfo();
            // The copy keeps the sequence number and retry count so that a resend matches the
            // original packet.
            p.setSequenceNumber(_pktCtrl.getSequenceNumber());
            p.setCurrentRetry(_pktCtrl.getCurrentRetry());
            byte[] buffer = _pktCtrl.getData();
            byte[] newBuffer = new byte[buffer.length];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            p.setData(newBuffer);
            // Clearing here makes the next call return null, which tells the caller the request
            // has no more packets.
            _pktCtrl = null;
        }
        
        return p;
    }

    public PacketControlInfo getLstNextRequestPacket()
    {
        PacketControlInfo p = null;
        if (_pktCtrl != null)
        {
            /*
             * Return a new PacketControlInfo that is a copy of the current packet.
             * The ManagementDataImpl is set up to hold a single PacketControlInfo.
             * If a GET request fits in a single packet and the original PacketControlInfo is
             * returned, the request data held in the ManagementDataImpl could be set twice,
             * because the level above will think it should re-send the request.
             */
            p = new PacketControlInfo();
            p.setSequenceNumber(_pktCtrl.getSequenceNumber());
            p.setCurrentRetry(_pktCtrl.getCurrentRetry());
            byte[] buffer = _pktCtrl.getData();
            byte[] newBuffer = new byte[buffer.length];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            p.setData(newBuffer);
            _pktCtrl = null;
        }
        
        return p;
    }
    
    public String getProtocol()
    {
        return _protocol;
    }

    public short getRequestId()
    {
        return this.getDeviceData().getRequestID();
    }

    /**
     * The sequence number is ignored; the one held packet, possibly null, is returned.
     */
    public PacketControlInfo getSpecifiedRequestPacket(int sequenceNumber)
    {
        return _pktCtrl;
    }
    
    public String getStatus()
    {
        return _status;
    }

    public Object getUserDefinedData()
    {
        return _userDefinedData;
    }

    /**
     * Same as initializeRequest but framed through prepareForLstSend. The device data must
     * implement SendDeviceData or the cast throws.
     */
    public void initializeLstRequest(short requestId)
    {
        _pktCtrl = new PacketControlInfo();
        _pktCtrl.setSequenceNumber((short) 0);
        _pktCtrl.setCurrentRetry(0);
        // toByteArray runs before framing, so a subclass must have finished writing its payload
        // before this call.
        _pktCtrl.setData(((SendDeviceData)_deviceData).prepareForLstSend(toByteArray(), requestId));
    }
    
    /**
     * Resets to a single packet with sequence 0 and no retries, replacing any packet still
     * pending.
     */
    public void initializeRequest(short requestId)
    {
        _pktCtrl = new PacketControlInfo();
        _pktCtrl.setSequenceNumber((short) 0);
        _pktCtrl.setCurrentRetry(0);
        _pktCtrl.setData(((SendDeviceData)_deviceData).prepareForSend(toByteArray(), requestId));
    }
    
    public void removeRequestPacket(int sequenceNumber)
    {
        _pktCtrl = null;
    }
    
    public boolean requestComplete()
    {
        return _requestComplete;
    }
    
    public boolean responseComplete()
    {
        return _responseComplete;
    }

    public void setAsyncDataExpected(boolean asyncExpected)
    {
        _asyncExpected = asyncExpected;
    }
    
    public void setDeviceID(String devID)
    {
        _deviceData.setDeviceID(devID);
    }

    public final void setLstContext(LSTContext lstContext)
    {
        _lstContext = lstContext;
    }
    
    public void setStatus(String status)
    {
        _status = status;
    }
    
    public void setUserDefinedData(Object userDefinedData)
    {
        _userDefinedData = userDefinedData;
    }

    /**
     * An LST context set to anything other than null routes the request over the LST channel.
     */
    public boolean useLstChannel()
    {
    		return _lstContext != null;
    }
}
