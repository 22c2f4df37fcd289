package web.rules;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Enumeration;

import util.DebugImpl;

/**
 * Rule "Trace": the server's trace settings for the web console.
 * Arguments: getHost | setHost host | getPort (-1 = none) | setPort port |
 * getCategories (a list of [key, value, description]) | setCategory key value |
 * setCategories key value [key value ...].
 */
public class TraceRule extends OperationElem {

    /** The trace settings are static in DebugImpl, so any instance reaches them. */
    private static final DebugImpl _trace = new DebugImpl();

    public Element eval(Element target, ListElem args) throws ObjectStoreException {
        String op = args.getChild(0).stringValue();
        if (op.equals("getHost")) {
            // A missing host is shown as an empty string, and setHost turns an empty string back
            // into null, so the value round-trips.
            String host = _trace._getHost();
            return new StringElem(host == null ? "" : host);
        }
        if (op.equals("setHost")) {
            String host = args.getChild(1).stringValue();
            _trace._setHost(host.length() == 0 ? null : host);
        }
        else if (op.equals("getPort"))
            return new IntegerElem(_trace._getPort());
        else if (op.equals("setPort"))
            _trace._setPort(args.getChild(1).intValue());
        else if (op.equals("getCategories")) {
            ListElem keys = new ListElem();
            Enumeration e = _trace._enumerateKeysWithDesc();
            // The enumeration yields three items per key in turn: key, value and description.
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String value = (String)e.nextElement();
                Object desc = e.nextElement();
                keys.add(new ListElem().add(key).add(value).add(desc == null ? "" : desc.toString()));
            }
            return keys;
        }
        else if (op.equals("setCategory") || op.equals("setCategories")) {
            // Arguments are read as key/value pairs from index 1, and an unpaired trailing key is
            // ignored.
            for (int i = 1; i + 1 < args.getNumChildren(); i += 2)
                _trace._setTraceKey(args.getChild(i).stringValue(), args.getChild(i + 1).stringValue());
        }
        else
            throw new ObjectStoreException("Trace: unknown operation " + op);
        // setHost, setPort and the category setters all answer NullElem.
        return NullElem.getInstance();
    }
}
