package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.DeviceData;

import conduits.Messenger;

/**
 * <p/>
 * 
 * Description:
 * 
 * Message class that implements the conduits.Message class. Used from receiving
 * management protocol conduits communication
 * 
 */
public class RemoveAsyncGraphMessage extends ConduitsMessage {
    DeviceData _devData;

    /**
     * constructor takes the DeviceData object as a parameter
     */
    public RemoveAsyncGraphMessage(DeviceData dd) {
        // The device data given here is stored but never read by the messenger.
        _devData = dd;
        // This marks the message as not a send command for IsSendCmdAccessor routing.
        setIsSendCommand(false);
    }

    /**
     * constructor that takes the Messenger object parameter
     */
    public RemoveAsyncGraphMessage(Messenger msgr) {
        super(msgr);
    }

    /**
     * returns the Devicedata object associated with the message
     */
    public DeviceData getDeviceData() {
        return _devData;
    }
}
