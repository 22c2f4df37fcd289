package device.discovery;

import core.ObjectStoreException;

/**
 * Thrown to indicate the production is complete.
 */
public final class ProductionCompleteException extends ObjectStoreException {

  /**
   * Carries no message.
   */
  public ProductionCompleteException() {}

  public ProductionCompleteException(String message) {
    super(message);
  }
}
