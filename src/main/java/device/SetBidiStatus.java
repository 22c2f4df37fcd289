package device;

import core.Element;
import core.ListElem;
import core.OperationElem;

/** Operation "_setBidiStatus" of a device: records whether it answers ("bidiActive") or not. */
public class SetBidiStatus extends OperationElem {
    public Element eval(Element device, ListElem args) {
        // Replaces any earlier bidiStatus; the same element is returned so the caller sees what
        // was stored.
        device.setChild("bidiStatus", args.getChild(0));
        return args.getChild(0);
    }
}
