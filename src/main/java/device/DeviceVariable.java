package device;

import com.dranotia.ctt.util.Convert;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import util.ObjectModel;

import java.io.UnsupportedEncodingException;

/**
 * Operations "getVariable" (variable names -> map of name to value; a variable the device does
 * not know is left out) and "setVariable" (name, value) of a device, over NPA
 * (ReadWriteVariables GetVariable / SetVariable). A map variable reads as a map of its fields;
 * byte data reads and writes as an ObjectElem holding a byte[], any other value as text.
 * "getNvramVariableInfo" (language, names) and "setOfflineNvramVariable" ("", then name,
 * information, value triples) do the same for NVRAM variables: the first answers, for each name
 * the device knows, its block of the device's _nvramVariables (default, variableInformation) with
 * "current", its value; the second a map holding each name the device took the value of.
 */
public class DeviceVariable extends OperationElem {
    private final String _mode;

    public DeviceVariable(ListElem args) {
        // "set", "nvramSet" and "nvramInfo" are the special modes; any other value reads
        // variables.
        _mode = args.getChild(0).stringValue();
    }

    public Element eval(Element target, ListElem args) {
        Element device = ObjectModel.getDevice(target);
        if (_mode.equals("set")) {
            if (!set(device, args.getChild(0).stringValue(), args.getChild(1)))
                throw new ObjectStoreException("The device refused the value of " + args.getChild(0).stringValue());
            return NullElem.getInstance();
        }
        MapElem result = new MapElem();
        if (_mode.equals("nvramSet")) {
            // Index 0 is skipped, then triples of name, information and value follow. An
            // incomplete last triple is ignored: with 6 arguments only i = 1 runs, since 4 + 2 < 6
            // fails.
            for (int i = 1; i + 2 < args.getNumChildren(); i += 3)
                if (set(device, args.getChild(i).stringValue(), args.getChild(i + 2)))
                    result.addChild(args.getChild(i).stringValue(), args.getChild(i + 2));
            // Holds the values that were sent for each accepted name, not values read back from
            // the device.
            return result;
        }
        ElementIterator i = args.iterator();
        // Skips the language argument.
        if (_mode.equals("nvramInfo"))
            i.next();
        while (i.hasNext()) {
            String name = i.next().stringValue();
            Element reply = send(device, command("GetVariable", name));
            int number = reply.getChild("number").intValue();
            MapElem fields = new MapElem();
            for (int n = 0; n < number; n++) {
                // The reply numbers its fields 0 to number - 1, each holding a hex-encoded value.
                byte[] data = Convert.hexStringToByteArray(reply.getChild(n + ".value").stringValue());
                Element value;
                try {
                    // Kind 1 is raw bytes; every other kind is decoded as Cp850 text.
                    value = reply.getChild(n + ".kind").intValue() == 1 ? new ObjectElem(data) : new StringElem(new String(data, "Cp850"));
                } catch (UnsupportedEncodingException e) {
                    throw new ObjectStoreException(e.toString());
                }
                // A single unnamed field is the variable's plain value; otherwise the fields form
                // a map. When number is 0, nothing is added, so the variable is left out.
                if (number == 1 && reply.getChild(n + ".field").stringValue().length() == 0)
                    result.addChild(name, value);
                else
                    fields.addChild(reply.getChild(n + ".field").stringValue(), value);
            }
            if (fields.getNumChildren() > 0)
                result.addChild(name, fields);
            // Only names that produced a value get an info block, so unknown variables stay out.
            if (_mode.equals("nvramInfo") && result.hasChild(name)) {
                // "current" goes onto a clone rather than onto the device's own _nvramVariables
                // entry.
                Element info = (Element) device.getChild("_nvramVariables").getChild(name).clone();
                info.addChild("current", result.getChild(name));
                result.addChild(name, info);
            }
        }
        return result;
    }

    /** Sends SetVariable; true when the device took the value. */
    private static boolean set(Element device, String name, Element value) {
        // Only an ObjectElem wrapping a byte[] is sent as bytes in hex; anything else is sent as
        // its string value.
        boolean bytes = value instanceof ObjectElem && value.objectValue() instanceof byte[];
        Element command = command("SetVariable", name);
        command.addChild("kind", new StringElem(bytes ? "1" : "0"));
        command.addChild("value", new StringElem(bytes ? Convert.byteArrayToHexString((byte[]) value.objectValue()) : value.stringValue()));
        // A result of 0 means the device took the value; any other code counts as refused.
        return send(device, command).getChild("result").intValue() == 0;
    }

    private static Element command(String function, String name) {
        Element command = ObjectStore.callMethod("commands", "newCommand",
            new ListElem().add("Npa.Request.DranotiaExtension.ReadWriteVariables." + function));
        command.addChild("name", new StringElem(name));
        return command;
    }

    private static Element send(Element device, Element command) {
        return ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(command));
    }
}
