package com.dranotia.lst.negotiation.server;

import com.dranotia.lst.negotiation.NegotiationException;

/**
 * One step of the negotiation. Each step works on the session and may set the next state.
 */
interface NegotiationState {
	
	/**
	 * Accepts negotiation session
	 * 
	 * @param session - negotiation session
	 */
	void accept( NegotiationSession session ) throws NegotiationException;
	
}
