package device;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.OperationElem;

import util.ObjectModel;

/**
 * Operation "getVariableInfo" of a device: for each variable name given, the definition of that
 * variable (type, range, values) as the device's family has it.
 */
public class GetVariableInfo extends OperationElem {
    public Element eval(Element target, ListElem args) {
        // Definitions are looked up on the device that ObjectModel resolves from the target.
        Element device = ObjectModel.getDevice(target);
        MapElem result = new MapElem();
        for (ElementIterator i = args.iterator(); i.hasNext();) {
            // Each requested name becomes a key of the result and holds the wrapper built by
            // lookupFamilyDependentInformation.
            String name = i.next().stringValue();
            result.addChild(name, lookupFamilyDependentInformation(device, name));
        }
        return result;
    }

    /**
     * A new map holding, as "variableInformation", a copy of the variable's definition from the
     * device's _variableInformation (the device class and its family classes define it).
     */
    public static Element lookupFamilyDependentInformation(Element device, String variableName) {
        MapElem result = new MapElem();
        result.addChild("variableInformation",
            (Element) device.getChild("_variableInformation").getChild(variableName).clone());
        return result;
    }

    /**
     * The position of the current value among the values of the definition ("0.value",
     * "1.value", ...), or the value itself when it is not one of them.
     */
    public static Element convertToOffset(Element info, Element current) {
        try {
            int offset = 0;
            // Probes 0.value, 1.value and so on until one matches; a missing entry throws, and the
            // catch returns current unchanged. With entries 300 and 600 and current 600 the result
            // is 1.
            while (!current.isDataEqual(info.getChild(offset + ".value"))) {
                offset++;
            }
            return new IntegerElem(offset);
        } catch (Exception e) {
            return current;
        }
    }

    /** The information block with the setting's current value added as "current". */
    public static Element addToInfoBlock(Element current, Element info) {
        // info itself is changed and returned, not a copy of it.
        info.addChild("current", current);
        return info;
    }
}
