/*
 * The first evaluation of this shutdown rule parses the shutdown.rules resource through the
 * ParseFileStream rule. Every evaluation then runs each rule handed to register, in registration
 * order. A failing rule is logged and the rest still run.
 */
package sydavel.rules;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;

import java.util.Enumeration;
import java.util.Vector;

import logging.Severity;
import logging.log;

public class SystemShutDownRule extends OperationElem implements SystemRuleRegistration {

    private static final String _ruleName = "shutdown.rules";

    private boolean _processedRules = false;
    private Vector _persistedRules = new Vector();

    public Element eval(Element parent, ListElem args) {
        if (!_processedRules) {
            ObjectStore.callRule("ParseFileStream", new ListElem().add(_ruleName));
            // The flag is set only after callRule returns, so if callRule throws, the next eval
            // tries the file again.
            _processedRules = true;
        }

        Enumeration it = _persistedRules.elements();
        // Rules stay registered, so each later eval runs all of them again with null arguments.
        while (it.hasMoreElements()) {
            Element rule = (Element) it.nextElement();
            try {
                rule.eval(null, null);
                log.write("sydavel", Severity.INFORMATION,
                        "SydaVel SystemShutDownRule: Registered startdown rule- "
                        + "\"" + rule + "\"");
            } catch (Exception exc) {
                log.write("sydavel", Severity.ERROR,
                        "SydaVel SystemShutDownRule: Error calling shutdown rule- "
                        + "\"" + rule + "\"  *** " + exc.toString() + " ***");
            }
        }

        return NullElem.getInstance();
    }

    public void register(OperationElem rule) {
        _persistedRules.addElement(rule);
    }
}
