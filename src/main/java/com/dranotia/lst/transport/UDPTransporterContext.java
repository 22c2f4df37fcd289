package com.dranotia.lst.transport;

/**
 * UDP Transporter Context 
 */
public class UDPTransporterContext implements TransporterContext {

	/**
	 * Constructor
	 * 
	 * @param mtu
	 */
	public UDPTransporterContext( int mtu ) {
		_mtu = mtu;
	}
	
	/**
	 * Get maximum transmission unit 
	 * 
	 * @return the mtu
	 */
	public int getMTU() {
		return _mtu;
	}
	
	/**
	 * Set maximum transmission unit 
	 * 
	 * @param mtu - the mtu to set
	 */
	public void setMTU( int mtu ){
		_mtu = mtu;
	}
	
	public LSTTransporter getLSTTransporter(){
		return _lstTransporter;
	}
	
	private final LSTTransporter _lstTransporter = UDPTransporter.getInstance();
	
	private int _mtu = 0;
	
}
