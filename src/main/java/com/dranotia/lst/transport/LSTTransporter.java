package com.dranotia.lst.transport;

/**
 * LST Transporter 
 */
public interface LSTTransporter {

	/**
	 * Get transporter ID
	 * 
	 * @return transporter id
	 */
	public int getID();
	
}
