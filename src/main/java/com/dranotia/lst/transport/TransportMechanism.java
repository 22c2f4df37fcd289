package com.dranotia.lst.transport;

import com.dranotia.lst.LSTConstant;

/**
 * Transport Mechanism 
 */


public class TransportMechanism implements LSTConstant {
	
	/** how LST delivers messages to the device */
	public static final TransportMechanism BEST_EFFORT = new TransportMechanism();
	public static final TransportMechanism FIRE_AND_FORGET = new TransportMechanism();
	
	/**
	 * Get transport mechanism
	 * 
	 * @param value
	 * @return transport mechanism
	 */
	public static TransportMechanism getTransportMechanism( byte value ) {
		// Any byte other than BEST_EFFORT_BYTE maps to FIRE_AND_FORGET.
		TransportMechanism mechanism = FIRE_AND_FORGET;
		if ( value == BEST_EFFORT_BYTE ) {
			mechanism = BEST_EFFORT;
		}
		return mechanism;		
	}
	
}
