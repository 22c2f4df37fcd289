package com.dranotia.lst.transport;

import com.dranotia.lst.LSTConstant;

/**
 * LST Transporter Factory 
 */
public class LSTTransporterFactory implements LSTConstant {

	/**
	 * Constructor 
	 */
	private LSTTransporterFactory() {
	}
	
	/**
	 * Create a transporter
	 * 
	 * @param transporterId
	 * @return LST Transporter
	 */
	public LSTTransporter createTransporter( int transporterId ) {
		// Only ID 2 is supported; any other ID gives null.
		LSTTransporter transporter = null;
		switch( transporterId ) {
			case UDP_ID: {
				transporter = UDPTransporter.getInstance();
				break;
			}
			default:
				break;
		}
		return transporter;
	}
	
	/**
	 * Get LST Transporter Factory
	 * 
	 * @return LST Transporter Factory
	 */
	public static LSTTransporterFactory getInstance() {
		return _instance;
	}
	
	private static final LSTTransporterFactory _instance = new LSTTransporterFactory();
	
}
