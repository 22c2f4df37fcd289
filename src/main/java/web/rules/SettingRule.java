package web.rules;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

import util.Parameter;

/**
 * Rules of the client's server connection settings (ConduitAux): X answers the server parameter
 * named here as an integer; ChangeX(value) sets it and writes the runtime parameter file.
 */
public class SettingRule extends OperationElem {
    private final String _key;

    public SettingRule(ListElem args) {
        _key = args.getChild(0).stringValue();
    }

    public Element eval(Element target, ListElem args) {
        // With no argument the rule answers the value, or 0 when unset. With one argument it
        // changes the value.
        if (args.getNumChildren() == 0)
            return new IntegerElem(Parameter.get(_key, 0));
        Parameter.set(_key, args.getChild(0).intValue());
        // Every change is written to the parameter file at once.
        Parameter.persist();
        return NullElem.getInstance();
    }
}
