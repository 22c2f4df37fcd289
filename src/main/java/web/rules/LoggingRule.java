/*
 * Answers the web console's logging operations by matching the first argument against fixed
 * operation names and forwarding to the static log facade. Getters return a BooleanElem,
 * StringElem or ListElem at once, while setters fall through the if-else chain to the shared
 * NullElem return at the end. An IllegalArgumentException from the try block, such as an unknown
 * level or state name, is rethrown as an ObjectStoreException that names the operation.
 */
package web.rules;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Enumeration;

import logging.LogCatState;
import logging.Severity;
import logging.log;

/**
 * Rule "Logging": the server log's settings for the web console.
 * Arguments: isEnabled | setEnabled bool | getSeverity | setSeverity level | getPossibleLevels |
 * getCategories (a list of [name, on|off|deferred, description]) | setCategory name state |
 * setCategories name state [name state ...].
 */
public class LoggingRule extends OperationElem {

    public Element eval(Element target, ListElem args) throws ObjectStoreException {
        String op = args.getChild(0).stringValue();
        try {
            if (op.equals("isEnabled"))
                return new BooleanElem(log.isLoggingEnabled());
            if (op.equals("setEnabled")) {
                if (args.getChild(1).booleanValue())
                    log.enable();
                else
                    log.disable();
            }
            else if (op.equals("getSeverity")) {
                Severity s = log.currentSeverityLevel();
                // A null current level becomes the empty string, which is the same value
                // setSeverity treats as no change.
                return new StringElem(s == null ? "" : s.getLevelString());
            }
            else if (op.equals("setSeverity")) {
                // An empty level (none was shown) leaves the level as it is.
                String level = args.getChild(1).stringValue();
                // A non-empty level is upper-cased before the enum lookup, so lower-case input
                // from the console still matches; an unknown name ends up in the catch below.
                if (level.length() > 0)
                    log.setSeverityLevel(Severity.valueOf(level.toUpperCase()));
            }
            else if (op.equals("getPossibleLevels")) {
                ListElem levels = new ListElem();
                Severity[] all = Severity.values();
                for (int i = 0; i < all.length; i++)
                    levels.add(all[i].getLevelString());
                return levels;
            }
            else if (op.equals("getCategories")) {
                ListElem cats = new ListElem();
                Enumeration e = log.enumerateCategoriesWithDesc();
                // The enumeration yields flat triples of name, state and description, so each pass
                // consumes three elements; a null enumeration gives an empty list.
                while (e != null && e.hasMoreElements()) {
                    String name = (String)e.nextElement();
                    String state = e.nextElement().toString().toLowerCase();
                    Object desc = e.nextElement();
                    cats.add(new ListElem().add(name).add(state).add(desc == null ? "" : desc.toString()));
                }
                return cats;
            }
            else if (op.equals("setCategory") || op.equals("setCategories")) {
                // Arguments after the operation are read as name/state pairs; with [setCategories,
                // a, on, b] only a is set, because the trailing name has no state.
                for (int i = 1; i + 1 < args.getNumChildren(); i += 2)
                    log.setCategoryStatus(args.getChild(i).stringValue(),
                        LogCatState.valueOf(args.getChild(i + 1).stringValue().toUpperCase()));
            }
            else
                throw new ObjectStoreException("Logging: unknown operation " + op);
        }
        catch (IllegalArgumentException e) {
            throw new ObjectStoreException("Logging " + op + ": " + e.getMessage());
        }
        return NullElem.getInstance();
    }
}
