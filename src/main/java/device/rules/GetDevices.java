/*
 * Lists the object store names of the deviceFactory.devices entries, keeping a device only when
 * matches evaluates the filter to true for it. matches runs a stack: plain tokens are pushed as
 * strings, each comparison pops a value and a path and pushes a Boolean, and each join pops two
 * Booleans. hasValue follows the path one step at a time and tries every child at "*".
 */
package device.rules;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Rule "GetDevices": the object store names of the managed devices (deviceFactory.devices),
 * optionally only those matching a filter given in postfix order: "path" "value" "==" (or "!=")
 * compares the device values at the path ("getAddresses.*.hostName": * stands for every
 * element) with the value; "||" and "&&" join the two results before them.
 */
public final class GetDevices extends OperationElem {
    public Element eval(Element root, ListElem args) {
        ListElem result = new ListElem();
        for (ElementIterator i = ObjectStore.getAttribute("deviceFactory.devices").iterator(); i.hasNext();) {
            Element device = i.next();
            // A null or empty filter keeps every device.
            if (args == null || args.getNumChildren() == 0 || matches(device, args)) {
                result.add(new StringElem(ObjectStore.getName(device)));
            }
        }
        return result;
    }

    private static boolean matches(Element device, ListElem filter) {
        Stack stack = new Stack();
        for (ElementIterator i = filter.iterator(); i.hasNext();) {
            String token = i.next().stringValue();
            if (token.equals("==") || token.equals("!=")) {
                // The value comes off first because it was pushed last; for "name" "lp1" "==" this
                // pops "lp1", then "name".
                String value = (String) stack.pop();
                boolean found = hasValue(device, new StringTokenizer((String) stack.pop(), "."), value);
                // With "!=", token.equals("==") is false, so true is pushed only when no value was
                // found.
                stack.push(Boolean.valueOf(token.equals("==") == found));
            } else if (token.equals("||") || token.equals("&&")) {
                // The right-hand operand comes off first, so a is the earlier result.
                boolean b = ((Boolean) stack.pop()).booleanValue(), a = ((Boolean) stack.pop()).booleanValue();
                stack.push(Boolean.valueOf(token.equals("||") ? a || b : a && b));
            } else {
                stack.push(token);
            }
        }
        return ((Boolean) stack.pop()).booleanValue();
    }

    private static boolean hasValue(Element e, StringTokenizer path, String value) {
        if (!path.hasMoreTokens()) {
            try {
                // A leaf that has no text value counts as no match rather than failing the whole
                // filter.
                return e.stringValue().equals(value);
            } catch (ObjectStoreException notText) {
                return false;
            }
        }
        String step = path.nextToken();
        try {
            if (step.equals("*")) {
                // The remaining steps are joined again so that each child gets its own tokenizer;
                // one shared tokenizer would be used up by the first child.
                String rest = restOf(path);
                for (ElementIterator i = e.iterator(); i.hasNext();) {
                    if (hasValue(i.next(), new StringTokenizer(rest, "."), value)) {
                        return true;
                    }
                }
                return false;
            }
            return hasValue(e.getChild(step, ListElem.EMPTY_LIST), path, value);
        } catch (ObjectStoreException missing) {
            return false;
        }
    }

    private static String restOf(StringTokenizer path) {
        StringBuffer rest = new StringBuffer();
        while (path.hasMoreTokens()) {
            rest.append(rest.length() == 0 ? "" : ".").append(path.nextToken());
        }
        return rest.toString();
    }
}
