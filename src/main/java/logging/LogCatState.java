package logging;

/**
 * State of a log category: logged, not logged, or deferred to the system category.
 */
public enum LogCatState {
    /**
     * DEFERRED has no on or off setting of its own.
     */
    ON, OFF, DEFERRED
}
