package device.snmpPrinter;

import com.dranotia.ctt.mvp.command.Command;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NonterminalElem;
import core.ObjectStore;
import core.StringElem;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import util.Parameter;

/**
 * Reading values out of the answers of "Snmp.Request.Read" commands (see commands.SendCommand:
 * each value is a map of its SNMP type and its text).
 */
public final class SnmpParse {

    /** Text values (octet strings) become plain strings; other values keep their type and value. */
    public static void snmpStandardizeResponseData(Element response) {
        // Names are collected first, so replacing children below does not change the enumeration
        // being walked.
        Vector names = new Vector();
        for (Enumeration e = response.getChildNames(); e.hasMoreElements();) {
            names.addElement(e.nextElement());
        }
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            Element value = response.getChild(name);
            // Other types keep their map form, and callers read them through getChild("value").
            if (value.hasChild("type") && value.getChild("type").stringValue().equals("OCTET STRING")) {
                response.addChild(name, value.getChild("value"));
            }
        }
    }

    /**
     * The part of a value a location names: with an "index", that token of the value split at
     * the location's "delimiter" (a space if none); otherwise the whole value, trimmed.
     */
    public static String parseValue(String value, Element location) {
        if (location.hasChild("index")) {
            String delimiter = location.hasChild("delimiter") ? location.getChild("delimiter").stringValue() : " ";
            // Each character of the delimiter separates tokens, and runs of them count as one. "A
            // B C" with index 1 and a space delimiter gives "B".
            StringTokenizer st = new StringTokenizer(value, delimiter);
            // Index 0 is the first token, and a negative index acts like 0. An index past the last
            // token makes nextToken throw java.util.NoSuchElementException.
            for (int i = location.getChild("index").intValue(); i > 0; i--) {
                st.nextToken();
            }
            return st.nextToken().trim();
        }
        return value.trim();
    }

    /** Ricoh devices append their network interface to the model: only the model is kept. */
    public static String parseRicohModelName(String modelName) {
        // "ABC 100/NET" gives "ABC 100". A name without a slash is only trimmed.
        int slash = modelName.indexOf('/');
        return (slash < 0 ? modelName : modelName.substring(0, slash)).trim();
    }

    /**
     * Reads the value the entry names (snmpRequestName, answered under snmpResponseName if given)
     * from the device and returns its part at the entry's location. With useCache the value is
     * kept in (and taken from) the device's _snmpCache.
     */
    public static String parseSnmpValue(Element device, Element entry, boolean useCache) {
        String name = entry.getChild("snmpRequestName").stringValue();
        String value;
        // The cache is used only when the device already has _snmpCache; this method never creates
        // it.
        if (useCache && device.hasChild("_snmpCache") && device.getChild("_snmpCache").hasChild(name)) {
            value = device.getChild("_snmpCache").getChild(name).stringValue();
        } else {
            Command request = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Snmp.Request.Read"));
            request.setAttribute(name, null);
            Element response = ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add((Element) request));
            snmpStandardizeResponseData(response);
            Element answer = response.getChild(entry.hasChild("snmpResponseName") ? entry.getChild("snmpResponseName").stringValue() : name);
            // After standardizing, text answers are plain strings, and other types are still maps
            // holding "value".
            value = answer instanceof NonterminalElem ? answer.getChild("value").stringValue() : answer.stringValue();
            if (useCache && device.hasChild("_snmpCache")) {
                // The whole value is cached before location parsing, so entries with different
                // locations share it.
                device.getChild("_snmpCache").addChild(name, new StringElem(value));
            }
        }
        return parseValue(value, entry.getChild("location"));
    }

    /** Sends each attribute of the request on its own (for devices that fail combined reads); one answer. */
    public static Element splitRequest(ListElem args) {
        // args must hold the device first and the request second.
        Element device = args.getChild(0);
        Element request = args.getChild(1);
        MapElem answers = new MapElem();
        for (ElementIterator i = request.iterator(); i.hasNext();) {
            String name = i.nextName();
            // This advances past the attribute. Only the attribute names are sent, and their
            // request values are ignored.
            i.next();
            Command one = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Snmp.Request.Read"));
            one.setAttribute(name, null);
            Element answer = ObjectStore.callMethod("commands", "sendCommandWithRetries",
                new ListElem().add(device).add((Element) one).add(Parameter.get("commands.snmp.retries", 1)));
            for (ElementIterator j = answer.iterator(); j.hasNext();) {
                String answered = j.nextName();
                // A name answered by a later request overwrites the earlier answer.
                answers.addChild(answered, j.next());
            }
        }
        return answers;
    }

    private SnmpParse() {}
}
