package device;

import core.Element;
import core.ListElem;
import core.OperationElem;

/** Operation "getDisplayString" of a transport address: its IP or IPX address. */
public class GetDisplayString extends OperationElem {
    public Element eval(Element address, ListElem args) {
        // When an address has both children, ipAddress is returned; without ipAddress the
        // ipxAddress child is returned as is.
        return address.hasChild("ipAddress") ? address.getChild("ipAddress") : address.getChild("ipxAddress");
    }
}
