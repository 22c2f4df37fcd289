/*
 * Message for incoming data, routed to a state's rcvData; the data-and-context constructor marks
 * it as not send data.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.data.LSTData;

import conduits.Messenger;

public class ReceiveMessage extends ConduitsMessage {

    /**
     * Constructor
     */
    public ReceiveMessage(Messenger messenger) {
        super(messenger);
    }

    public ReceiveMessage() {
    }

    public ReceiveMessage(LSTData data, LSTContext context) {
        super(data, context);
        setIsSendData(false);
    }

    public byte[] getData() {
        // Requires LST data to be attached before this is called.
        return getLSTData().getData();
    }
}
