package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.TransportAddress;

import conduits.Messenger;

/**
 * <p/>
 * 
 * Description:
 * 
 * Message class that implements the conduits.Message class. Used from sending
 * management protocol conduits communication
 * 
 */
public class SendMessage extends ConduitsMessage {
	byte[] _sendData;
	Object _userData = null;

	/**
	 * constructor which takes the ManagementData object and the graph ID
	 * as parameters
	 */
	public SendMessage(ManagementData mdata, short graphID) {
		_mdata = mdata;
		_graphID = graphID;
		// The ManagementData must already carry device data, or this throws a
		// NullPointerException.
		_address = _mdata.getDeviceData().getAddress();
		setIsSendCommand(true);
	}

	/**
	 * constructor that takes the Messenger object parameter
	 */
	public SendMessage(Messenger msgr) {
		super(msgr);
	}

	/**
	 * returns the ManagementData object associated with message
	 */
	public ManagementData getManagementData() {
		return _mdata;
	}

	/**
	 * returns the sendData
	 */
	public byte[] getSendData() {
		return _sendData;
	}

	/**
	 * sets the sendData for the message
	 */
	public void setSendData(byte[] sendData) {
		_sendData = sendData;
	}

	/**
	 * retrieve arbitrary data as specified by user
	 */
	public Object getUserData() {
		return _userData;
	}

	/**
	 * set arbitrary data specified by user
	 */
	public void setUserData(Object obj) {
		_userData = obj;
	}

	/**
	 * returns the address of the device the data goes to
	 */
	public TransportAddress getAddress() {
		return _mdata.getDeviceData().getAddress();
	}
}
