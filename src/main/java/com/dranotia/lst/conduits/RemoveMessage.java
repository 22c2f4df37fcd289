/*
 * Control message naming which message number to remove; SendControlState fills the number from a
 * received or failed message and sends it to side B.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.data.LSTData;

import conduits.Messenger;

public class RemoveMessage extends ConduitsMessage {

    /**
     * Stays -1 until setRemoveMessageNumber is called.
     */
    private int _removeMessageNumber = -1;

    /**
     * Constructor
     */
    public RemoveMessage(Messenger messenger) {
        super(messenger);
    }

    public RemoveMessage() {
    }

    public RemoveMessage(LSTData data, LSTContext context) {
        super(data, context);
        setIsSendData(true);
    }

    public int getRemoveMessageNumber() {
        return _removeMessageNumber;
    }

    public void setRemoveMessageNumber(int messageNumber) {
        _removeMessageNumber = messageNumber;
    }
}
