package graphics;

import core.Element;
import core.IntegerElem;
import core.NoSuchElementException;
import core.ObjectStore;

/**
 * The number of a configuration graphic ("IDO_BASE", "IDO_#" with # replaced by an input or
 * output name, ...): from the device's own _graphicIds if it has the name, else from the global
 * _graphicIds table; 0 (no graphic) when neither has it.
 */
final class GetGraphicId {
    /**
     * The device's own _graphicIds table wins; a device without that table, or without the name in
     * it, falls back to the global table.
     */
    static Element get(String idName, Element device) {
        try {
            if (device.hasChild("_graphicIds") && device.getChild("_graphicIds").hasChild(idName)) {
                return device.getChild("_graphicIds").getChild(idName);
            }
            return ObjectStore.getAttribute("_graphicIds", idName);
        } catch (NoSuchElementException e) {
            return new IntegerElem(0);
        }
    }

    /**
     * Every "#" is replaced, so "IDO_#" with name "in1" looks up "IDO_IN1".
     */
    static Element get(String idPattern, Element device, String name) {
        return get(idPattern.replace("#", name.toUpperCase()), device);
    }

    private GetGraphicId() {}
}
