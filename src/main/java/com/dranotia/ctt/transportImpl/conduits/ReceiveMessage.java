package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.RcvDeviceData;

import conduits.Messenger;

/**
 * Messages built with a Messenger leave every field null or zero until set, and getRcvDevData then
 * returns null.
 */
public class ReceiveMessage extends ConduitsMessage {
    RcvDeviceData _rcvDevData;

    byte[] _rcvMgmtProtoData;

    short _seqNumber;

    boolean _isLastPacket;

    ManagementData _mdata;

    /**
     * constructs a ReceiveMessage object from the given RcvDeviceData object
     */
    public ReceiveMessage(RcvDeviceData rdd) {
        _rcvDevData = rdd;
        // Address and graph ID are copied so that graph-ID and address lookups work without
        // reaching into the device data.
        _address = _rcvDevData.getAddress();
        // The graph ID is taken from the channel ID, so responses route back to the graph that
        // sent the request.
        _graphID = _rcvDevData.getChannelID();
        _seqNumber = _rcvDevData.getSequenceNumber();
        _isLastPacket = _rcvDevData.isLastPacket();
        _rcvMgmtProtoData = _rcvDevData.getMgmtProtoData();
    }

    /**
     * constructs a ReceiveMessage object which travels the conduits graph with
     * the Messenger specified in msgr
     */
    public ReceiveMessage(Messenger msgr) {
        super(msgr);
    }

    /**
     * returns the RcvDeviceData object in this message
     */
    public RcvDeviceData getRcvDevData() {
        return _rcvDevData;
    }

    /**
     * returns the management protocol data in this message
     */
    public byte[] getRcvMgmtProtoData() {
        return _rcvMgmtProtoData;
    }

    /**
     * returns the sequence number field in this message
     */
    public short getSequenceNumber() {
        return _seqNumber;
    }

    /**
     * returns the true if this is the last packet of response
     */
    public boolean isLastPacket() {
        return _isLastPacket;
    }

    /**
     * sets the specified ManagementData object as the ManagementData for this
     * message
     */
    public void setManagementData(ManagementData mgmtData) {
        // Set only once a response is complete; before that, or for a stopped message, it stays
        // null.
        _mdata = mgmtData;
    }

    /**
     * returns the ManagementData object associated with this Message
     */
    public ManagementData getManagementData() {
        return _mdata;
    }
}// ReceiveMessage
