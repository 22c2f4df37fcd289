package com.dranotia.ctt.transportImpl.conduits;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

/**
 * <p/>
 * 
 * Description:
 * 
 * Accessor class that implements the conduits.Accessor interface. Used to
 * extract the Protocol type from a ConduitsMessage message
 * 
 */

public class SendDeviceProtoSelectAccessor implements Accessor {
	/**
	 * This method is used to extract the Protocol type from a Message message
	 * 
	 * @param Visitor :
	 *            visitor object calling the accessor
	 * @return Object the DeviceData Protocol type of the message
	 */
	public Object getDispatchKey(Visitor v) {
		MessageTransporter mt = (MessageTransporter) v;
		// Routes by the protocol of the message's device data; this needs _mdata to be set, so the
		// Messenger-only constructor does not qualify.
		return ((ConduitsMessage) (mt.getMessage())).getDeviceData()
				.getProtocol();
	}
}
