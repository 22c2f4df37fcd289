package web.rules;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.io.File;

import util.Parameter;

/**
 * Rule "Parameter": the server's settings for the web console.
 * Arguments: get key | getAll | set key value | setMulti key value [key value ...] | getAbsolutePath name.
 * A change is written to the runtime parameter file at once.
 */
public class ParameterRule extends OperationElem {

    public Element eval(Element target, ListElem args) throws ObjectStoreException {
        String op = args.getChild(0).stringValue();
        if (op.equals("get")) {
            String key = args.getChild(1).stringValue();
            String value = Parameter.get(key);
            // A missing key throws rather than answering an empty string.
            if (value == null)
                throw new ObjectStoreException("No parameter " + key);
            return new StringElem(value);
        }
        if (op.equals("getAll"))
            return Parameter.getAll();
        if (op.equals("set") || op.equals("setMulti")) {
            // Arguments are read as key/value pairs from index 1, and an unpaired trailing key is
            // ignored.
            for (int i = 1; i + 1 < args.getNumChildren(); i += 2)
                Parameter.set(args.getChild(i).stringValue(), args.getChild(i + 1).stringValue());
            // The file is written once, after all pairs have been set.
            Parameter.persist();
            return NullElem.getInstance();
        }
        // A relative name is resolved against the server process's working directory.
        if (op.equals("getAbsolutePath"))
            return new StringElem(new File(args.getChild(1).stringValue()).getAbsolutePath());
        throw new ObjectStoreException("Parameter: unknown operation " + op);
    }
}
