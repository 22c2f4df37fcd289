package folder;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NotSupportedException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Stack;

/**
 * The methods of class Filter, a folder's device filter (Folder's setFilter makes one from its
 * criteria): instantiate(criteria), getFilterCriteria, and apply(device names[, context]), which
 * answers the list of the devices the criteria hold for. The criteria are postfix, as the client's
 * find pages send them: true or false; an attribute path and a regular expression then EQUAL
 * (the device's attribute matches, in any case: TRUE matches true) or NOTEQUAL (it does not, or is missing); an attribute path and
 * a number then GT (the attribute is a greater number); a result then NOT; two results then OR or
 * AND. The client sends them as text, one a line.
 */
public class Filter extends OperationElem {
    /**
     * Fixed at construction. It is "instantiate", "getFilterCriteria", or anything else, which
     * eval treats as apply.
     */
    private final String _operation;

    public Filter(ListElem args) {
        _operation = args.getChild(0).stringValue();
    }

    public Element eval(Element self, ListElem args) throws ObjectStoreException {
        if (_operation.equals("instantiate")) {
            Element criteria = args.getChild(0);
            if (criteria instanceof StringElem) {   // the client's capability text: a criterion a line
                ListElem lines = new ListElem();
                // split drops trailing empty strings, so "true\nNOT\n" gives the two items true
                // and NOT. An empty line in the middle becomes an empty operand.
                for (String line : criteria.stringValue().split("\n"))
                    lines.add(line);
                criteria = lines;
            }
            // The criteria stored are a clone of the argument, not the argument itself.
            self.addChild("_criteria", (Element) criteria.clone());
            return NullElem.getInstance();
        }
        if (_operation.equals("getFilterCriteria"))
            return self.getChild("_criteria");
        // apply reads only args[0]; the optional context argument is not used.
        ListElem result = new ListElem();
        for (ElementIterator i = args.getChild(0).iterator(); i.hasNext();) {
            String device = i.next().stringValue();
            if (holds(self.getChild("_criteria"), device))
                result.add(device);
        }
        return result;
    }

    private static boolean holds(Element criteria, String device) {
        Stack stack = new Stack();
        for (ElementIterator i = criteria.iterator(); i.hasNext();) {
            Element item = i.next();
            // A BooleanElem item has no word, so it falls through and is pushed as it is.
            String word = item instanceof BooleanElem ? null : item.stringValue();
            if ("EQUAL".equals(word) || "NOTEQUAL".equals(word) || "GT".equals(word)) {
                // Operands come off in reverse order. For ["status", "idle|ready", "EQUAL"] the
                // pattern "idle|ready" is on top and the attribute path is below it.
                String pattern = ((Element) stack.pop()).stringValue();
                String attribute = ((Element) stack.pop()).stringValue();
                boolean match;
                try {
                    String value = ObjectStore.getAttribute(device, attribute).stringValue();
                    // matches() needs the whole value to fit the pattern, so the pattern "idle"
                    // does not match the value "idle now". GT compares as doubles, so "10" GT
                    // "9.5" holds.
                    match = word.equals("GT") ? Double.parseDouble(value) > Double.parseDouble(pattern)
                            : java.util.regex.Pattern.compile(pattern, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(value).matches() == word.equals("EQUAL");
                } catch (ObjectStoreException e) {
                    // A missing attribute makes NOTEQUAL true and makes EQUAL and GT false.
                    match = word.equals("NOTEQUAL");
                } catch (NumberFormatException e) {
                    // A value or bound that is not a number makes GT false rather than failing the
                    // whole filter.
                    match = false;
                }
                stack.push(match ? BooleanElem.TRUE : BooleanElem.FALSE);
            } else if ("NOT".equals(word)) {
                stack.push(((Element) stack.pop()).booleanValue() ? BooleanElem.FALSE : BooleanElem.TRUE);
            } else if ("OR".equals(word) || "AND".equals(word)) {
                // b is the top operand and is popped first; a is the one below it.
                boolean b = ((Element) stack.pop()).booleanValue();
                boolean a = ((Element) stack.pop()).booleanValue();
                stack.push((word.equals("OR") ? a || b : a && b) ? BooleanElem.TRUE : BooleanElem.FALSE);
            } else
                stack.push("true".equals(word) || "false".equals(word) ? new BooleanElem(word) : item);
        }
        // A well-formed expression leaves exactly one boolean. ["true", "false"] leaves two and
        // throws here, and an operator with too few operands empties the Stack, whose pop throws
        // EmptyStackException.
        if (stack.size() != 1 || !(stack.peek() instanceof BooleanElem))
            throw new NotSupportedException("Filter criteria not understood: " + ((ListElem) criteria).childrenToString());
        return ((Element) stack.pop()).booleanValue();
    }
}
