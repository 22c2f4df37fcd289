package com.dranotia.lst.transport;

import com.dranotia.lst.LSTConstant;

/**
 * UDP Transporter 
 */
public class UDPTransporter implements LSTTransporter, LSTConstant {

	public int getID() {
		return _id;
	}
	
	/**
	 * Get Instance of UDP Transporter 
	 * 
	 * @return the instance
	 */
	public static UDPTransporter getInstance() {
		return _instance;
	}

	/**
	 * Constructor 
	 */
	private UDPTransporter() {		
	}
		
	/**
	 * Must match the case in LSTTransporterFactory.createTransporter.
	 */
	private int _id = UDP_ID;
	
	private static final UDPTransporter _instance = new UDPTransporter();
	
	
}
