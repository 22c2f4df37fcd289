package device;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

/**
 * The device methods addTransportAddress(type, transport address) and addAddress(address), with
 * which NewDevice merges a device found again into the known one: each is added only when the
 * device has none of that type, or no address of that transport protocol and relative destination.
 */
public class AddAddress extends OperationElem {
    private final boolean _transport;

    public AddAddress(ListElem args) {
        // Any first argument other than "transport" selects addAddress.
        _transport = args.getChild(0).stringValue().equals("transport");
    }

    public Element eval(Element device, ListElem args) {
        if (_transport) {
            String type = args.getChild(0).stringValue();
            // An existing address of this type is kept; the new one never replaces it.
            if (!device.getChild("transportAddresses").hasChild(type))
                device.getChild("transportAddresses").addChild(type, args.getChild(1));
            return NullElem.getInstance();
        }
        Element address = args.getChild(0);
        for (ElementIterator i = device.getChild("addresses").iterator(); i.hasNext();) {
            Element known = i.next();
            // An address lacking either child never counts as known, so it is always appended,
            // even when an equal one is already present.
            if (same(known, address, "transportProtocol") && same(known, address, "relativeDestination"))
                return NullElem.getInstance();
        }
        ((ListElem) device.getChild("addresses")).add(address);
        return NullElem.getInstance();
    }

    private static boolean same(Element a, Element b, String child) {
        // Both sides must have the child; two missing children do not count as equal.
        return a.hasChild(child) && b.hasChild(child) && a.getChild(child).stringValue().equals(b.getChild(child).stringValue());
    }
}
