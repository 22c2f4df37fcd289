/*
 * The first evaluation of this startup rule parses the startup.rules resource through the
 * ParseFileStream rule. A rule handed to register is not stored but evaluated at once with null
 * arguments, and a failure is logged rather than thrown.
 */
package sydavel.rules;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;

import logging.Severity;
import logging.log;

public class SystemStartUpRule extends OperationElem implements SystemRuleRegistration {

    private static final String _ruleName = "startup.rules";
    private boolean _processedRules = false;

    public Element eval(Element parent, ListElem args) {
        if (!_processedRules) {
            ObjectStore.callRule("ParseFileStream", new ListElem().add(_ruleName));
            // The flag is set only after callRule returns, so a failure there leaves the file to
            // be parsed again on the next eval.
            _processedRules = true;
        }

        return NullElem.getInstance();
    }

    public void register(OperationElem rule) {

        try {
            rule.eval(null, null);
            log.write("sydavel", Severity.INFORMATION,
                    "SydaVel SystemStartupDownRule: Registered startup rule- "
                    + "\"" + rule + "\"");
        } catch (Exception exc) {
            log.write("sydavel", Severity.ERROR,
                    "SydaVel SystemStartupDownRule: Error calling startup rule- "
                    + "\"" + rule + "\"  *** " + exc.toString() + " ***");
        }


    }
}
