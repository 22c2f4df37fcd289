package com.dranotia.lst.negotiation;

import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.SecurityContext;

/**
 * Handles creation of NegotatiationSessions.
 *
 */
public interface ClientNegotiationSessionFactory {

    /**
     * Creates the NegotiationSession object.
     *
     * @param securityContext the security context to use.
     * @param lstParameters   the LST Parameters to use.
     * @return the NegotiationSession object ready to run the negotiation state machine.
     * @throws NegotiationException if an exception occurs.
     */
    NegotiationSession createSession(final SecurityContext securityContext, final LSTParameters lstParameters) throws NegotiationException;
}
