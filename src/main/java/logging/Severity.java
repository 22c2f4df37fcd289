package logging;

/**
 * Severity of a log message, from the most severe (CRITICAL) to the least (INFORMATION).
 * The writer logs a message when its severity is at least as severe as the current level.
 */
public enum Severity {
    /**
     * Declaration order is the severity order used by compareTo, so reordering changes which
     * messages pass.
     */
    CRITICAL, ERROR, WARNING, INFORMATION;

    /** the level's name as it appears in the log file ("Severity:     ERROR") */
    public String getLevelString() {
        return name();
    }
}
