/*
 * Holds the negotiated state kept for one SecurityParameters key: encryption and transport
 * contexts set from outside, a setup flag, and a count of the LST contexts using it. setup runs a
 * client negotiation session and sets the flag only if that session returns normally.
 * addLSTContext and removeLSTContext move the count, and the SecurityContextStore entry is dropped
 * once it falls below 1.
 */
package com.dranotia.lst.context;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.encryption.EncryptionContext;
import com.dranotia.lst.negotiation.NegotiationSession;
import com.dranotia.lst.negotiation.NegotiationSingletons;
import com.dranotia.lst.transport.TransportContext;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class SecurityContext {
  private static final Logger LOGGER = Logger.getLogger(SecurityContext.class);
  
  private SecurityParameters _securityParameters = null;

  private EncryptionContext _encryptionContext = null;

  private TransportContext _transportContext = null;

  /**
   * Only a count is kept, not the contexts themselves; atomic so concurrent add and remove calls
   * lose no updates.
   */
  private AtomicInteger _lstContextReferences = new AtomicInteger(0);

  private boolean _setupCompleted = false;

  public SecurityContext( SecurityParameters securityParameters ) {
    _securityParameters = securityParameters;
  }

  /**
   * Leaves the security parameters null until setup assigns them; SecurityContextStore builds
   * contexts this way.
   */
  public SecurityContext() {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("SecurityContext() - in SecurityContext.SecurityContext()"); //$NON-NLS-1$

  }

  public boolean setupCompleted() {
    return _setupCompleted;
  }

  /**
   * If the session throws CommunicationException, _setupCompleted keeps its previous value.
   */
  public void setup( LSTParameters lstParameters ) throws CommunicationException {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("setup() - in SecurityContext.setup()"); //$NON-NLS-1$

    _securityParameters = lstParameters.getSecurityParameters();
    NegotiationSession clientSession = NegotiationSingletons.CLIENT_SESSION_FACTORY.createSession(this, lstParameters);

    // The constant is scaled by 1000, so a value of 30 gives 30000.
    clientSession.setTimeout(LSTConstant.LST_NEGOTIATION_TIMEOUT * 1000);
    // run is called directly, so setup returns only once it does.
    clientSession.run();

    _setupCompleted = true;
  }

  public void renegotiate( LSTParameters lstParameters ) throws CommunicationException {
    // Cleared first so that a failed negotiation leaves the context marked incomplete.
    _setupCompleted = false;
    setup(lstParameters);
  }

  public SecurityParameters getSecurityParameters() {
    return _securityParameters;
  }

  public EncryptionContext getEncryptionContext() {
    return _encryptionContext;
  }

  public void setEncryptionContext( EncryptionContext encryptionContext ) {
    _encryptionContext = encryptionContext;
  }

  public TransportContext getTransportContext() {
    return _transportContext;
  }

  public void setTransportContext( TransportContext transportContext ) {
    _transportContext = transportContext;
  }

  public void addLSTContext( LSTContext lstContext ) {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("addLSTContext() - in SecurityContext.addLSTContext()"); //$NON-NLS-1$

    // Checked only with assertions enabled; otherwise a null argument is counted too.
    assert (lstContext != null);
    int references = _lstContextReferences.incrementAndGet();
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("\taddLSTContext() - references: " + references); //$NON-NLS-1$

  }

  public void removeAllLSTContext() {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("removeAllLSTContext() - in SecurityContext.removeAllLSTContext()"); //$NON-NLS-1$

    // Ignores the reference count, which keeps its value.
    SecurityContextStore.getInstance().deleteSecurityContextWithoutCheck(_securityParameters);
  }

  public void removeLSTContext( LSTContext lstContext ) {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("removeLSTContext() - in SecurityContext.removeLSTContext()"); //$NON-NLS-1$

    // A context bound to another SecurityContext is only logged, and the count is untouched.
    if (lstContext.getSecurityContext() == this) {
      int references = _lstContextReferences.decrementAndGet();
      LOGGER.info("\tReferences: " + references); //$NON-NLS-1$
      // Two adds give 2; the first remove leaves 1, and the second reaches 0 and deletes. Further
      // removes go negative and delete again, which the store only logs as a warning.
      if (references < 1) {
        LOGGER.info("context references are zero...deleting"); //$NON-NLS-1$
        SecurityContextStore.getInstance().deleteSecurityContextWithoutCheck(_securityParameters);
      }
    } else
      LOGGER.error("Tried to release reference to incorrect securityContext"); //$NON-NLS-1$
  }

  public void setSetupCompleted( boolean setupCompleted ) {
    _setupCompleted = setupCompleted;
  }
}
