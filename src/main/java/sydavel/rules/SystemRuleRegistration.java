package sydavel.rules;

import core.OperationElem;

/**
 * A system rule that scripts register operations with ("atStartUp:" / "atShutDown:").
 */
public interface SystemRuleRegistration {
    /**
     * Takes one operation named by a script. What runs it, and when, is up to the implementation.
     */
    void register(OperationElem rule);
}
