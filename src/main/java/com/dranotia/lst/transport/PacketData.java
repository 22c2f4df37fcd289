package com.dranotia.lst.transport;

import com.dranotia.lst.LSTConstant;

import java.net.InetAddress;

/**
 * Packet Data
 */
public class PacketData {

	public PacketData( byte[] data, InetAddress address ) {
		// Copies in and out, so neither callers nor the packet can change each other's bytes.
		_data = data.clone();
		_address = address;
	}
	
	/**
	 * The appID defaults to NPA_APP_ID when the two-argument constructor is used.
	 */
	public PacketData( byte[] data, InetAddress address, int appID ) {
		_data = data.clone();
		_address = address;
		_appID = appID;
	}
	
	/**
	 * Get data
	 * 
	 * @return data
	 */
	public byte[] getData() {
		return _data.clone();
	}
	
	/**
	 * Get address
	 * 
	 * @return address
	 */
	public InetAddress getAddress() {
		return _address;
	}
	
	/**
	 * Get Maximum Transmission Unit 
	 * 
	 * @return mtu
	 */
	public int getMtu() {
		return _mtu;
	}
	
	/**
	 * Set Maximum Transmission Unit
	 * 
	 * @param mtu
	 */
	public void setMtu( int mtu ) {
		_mtu = mtu;
	}
	
	/**
	 * Get application id
	 * 
	 * @return application id
	 */
	public int getAppID() {
		return _appID;
	}	
	
	/**
	 * Throws NullPointerException when the address is null.
	 */
	public String toString() {
		return "PacketData (" + _address.getHostAddress() + ") app="+_appID;
	}

	private int _mtu;	
	private final byte[] _data;	
	private final InetAddress _address;
	private int _appID = LSTConstant.NPA_APP_ID;		
	
}
