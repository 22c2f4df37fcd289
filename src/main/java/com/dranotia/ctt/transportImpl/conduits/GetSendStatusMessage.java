package com.dranotia.ctt.transportImpl.conduits;

import conduits.Message;

/**
 * <p/>
 * 
 * Description:
 * 
 * Message used by API to get send status
 * 
 */

class GetSendStatusMessage extends Message {
}
