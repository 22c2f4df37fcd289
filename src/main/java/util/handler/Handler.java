package util.handler;

/**
 * Receives the objects a HandlerList is notified with. In a chain of responsibility
 * (CorHandlerList) a return value of 1 means handled: the handlers after it are not called.
 */
public interface Handler {
    /**
     * Any value other than 1 lets a CorHandlerList go on to the next handler.
     */
    int handle(Object object);
}
