/*
 * Base of each negotiation step: accept performs the step on the session, and successState names
 * the state a subclass may move to next.
 */
package com.dranotia.lst.negotiation;

abstract class NegotiationState {
	private final NegotiationState successState;
	
	public abstract void accept(NegotiationSession handler) throws NegotiationException;
	
	public NegotiationState(NegotiationState successState) {
		this.successState = successState;
	}
	
	public NegotiationState getSuccessState() {
		return successState;
	}
}
