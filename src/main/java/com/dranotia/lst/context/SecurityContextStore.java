/*
 * Keeps one process-wide map from SecurityParameters to SecurityContext. createSecurityContext
 * fetches or creates an entry, runs setup under the context's own lock if it has not completed,
 * and counts the LST context. On CommunicationException it drops the entry and rethrows. An
 * existing entry is reused only when the setting lst.negotation.allowSecurityContextReuse is true;
 * otherwise each call replaces the entry for equal parameters with a fresh context.
 */
package com.dranotia.lst.context;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import util.Parameter;

public final class SecurityContextStore {
  private static final Logger LOGGER = Logger.getLogger(SecurityContextStore.class);
  private static final SecurityContextStore _instance = new SecurityContextStore();

  /**
   * Concurrent map, so unsynchronized reads such as getSecurityContext and size are allowed; keys
   * match by SecurityParameters equals and hashCode.
   */
  private Map<SecurityParameters, SecurityContext> _securityContextMap = new ConcurrentHashMap<SecurityParameters, SecurityContext>();

  private SecurityContextStore() {
  }

  public int getSecurityContextStoreMapSize() {
    return _securityContextMap.size();
  }

  public Collection<SecurityContext> getSecurityContexts() {
    // A read-only view backed by the map, so later additions and removals show through it.
    return Collections.unmodifiableCollection(_securityContextMap.values());
  }

  /**
   * The ConcurrentHashMap key set tolerates removal during iteration without
   * ConcurrentModificationException.
   */
  public void deleteAllSecurityContexts() {
    for (SecurityParameters aSecurityParameter : _securityContextMap.keySet()) {
      deleteSecurityContextWithoutCheck(aSecurityParameter);
    }
  }

  public SecurityContext createSecurityContext( LSTContext lstContext ) throws CommunicationException {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("createSecurityContext() - in SecurityContextStore.createSecurityContext()"); //$NON-NLS-1$

    SecurityContext securityContext = null;
    LSTParameters lstParameters = lstContext.getLSTParameters();
    securityContext = getValidLSTSecurityContext(lstParameters.getSecurityParameters());

    // Locking the shared context makes a second caller on a reused context wait, then see setup
    // completed and only add its reference.
    synchronized (securityContext) {
      try {
        if (!securityContext.setupCompleted()) {

          securityContext.setup(lstParameters);
        }
        securityContext.addLSTContext(lstContext);
      } catch (CommunicationException communicationException) {
        // The reference is not counted because addLSTContext comes after setup; the next call
        // builds a new context.
        deleteSecurityContextWithoutCheck(lstParameters.getSecurityParameters());
        throw communicationException;
      }
    }
    return securityContext;
  }

  /**
   * Holds the store lock, like getValidLSTSecurityContext and addSecurityContext. A missing key is
   * only logged with a Throwable for its stack trace, and no exception is raised.
   */
  synchronized void deleteSecurityContextWithoutCheck( SecurityParameters securityParameters ) {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("deleteSecurityContextWithoutCheck() - in SecurityContextStore.deleteSecurityContextWithoutCheck()"); //$NON-NLS-1$

    SecurityContext securityContext = _securityContextMap.remove(securityParameters);
    if (securityContext == null) {
      LOGGER.warn("Could not delete security context...no context found with these parameter: " +  //$NON-NLS-1$
          securityParameters, new Throwable());
    }
  }

  /**
   * Synchronized so the lookup and the put cannot interleave with other store-locked calls for the
   * same key.
   */
  private synchronized SecurityContext getValidLSTSecurityContext( SecurityParameters securityParameters ) {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("getValidLSTSecurityContext() - in SecurityContextStore.getValidLSTSecurityContext()"); //$NON-NLS-1$

    SecurityContext securityContext = null;

    if (Parameter.get("lst.negotation.allowSecurityContextReuse", false)) { //$NON-NLS-1$

      securityContext = getSecurityContext(securityParameters);
    }

    if (securityContext == null) {
      securityContext = new SecurityContext();
      _securityContextMap.put(securityParameters, securityContext);
    }

    assert (securityContext != null);
    return securityContext;
  }

  /**
   * Unsynchronized lookup; returns null when no entry matches.
   */
  public SecurityContext getSecurityContext( SecurityParameters securityParameters ) {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("getSecurityContext() - in SecurityContextStore.getSecurityContext()"); //$NON-NLS-1$

    SecurityContext securityContext = _securityContextMap.get(securityParameters);
    if (LSTConstant.CONTEXT_LOGGING) {
      if (securityContext == null) {
        LOGGER.info("getSecurityContext() - in SecurityContextStore.getSecurityContext(): securityContext == null"); //$NON-NLS-1$
      } else {
        LOGGER.info("getSecurityContext() - in SecurityContextStore.getSecurityContext(): securityContext != null"); //$NON-NLS-1$
      }
    }
    return securityContext;
  }

  public synchronized void addSecurityContext( SecurityContext securityContext ) {
    if (LSTConstant.CONTEXT_LOGGING) LOGGER.info("addSecurityContext() - in SecurityContextStore.addSecurityContext()"); //$NON-NLS-1$

    // A context built without parameters and never set up gives null here; ConcurrentHashMap.put
    // rejects a null key with NullPointerException.
    SecurityParameters securityParameters = securityContext.getSecurityParameters();
    assert (securityParameters != null);
    _securityContextMap.put(securityParameters, securityContext);
  }

  public static SecurityContextStore getInstance() {
    return _instance;
  }
}
