package device.discovery.rules;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.OperationElem;

/**
 * This rule returns an array of all Protocols supported by
 * discovery.
 *
 * Parameters:<br>
 *  <li>none.</li>
 *
 * Returns:<br>
 *  <li>An array of all the discovery protocols.</li>
 */
public final class AvailableDiscoveryProtocols extends OperationElem {

    /**
     * Asks the Discovery service obtained from serviceManager for its supported protocols; takes
     * no parameters and ignores the context.
     */
    public Element eval(Element context, ListElem params) {
        return ObjectStore.callMethod(ObjectStore.callMethod( "serviceManager", 
                                                             "GetService", new ListElem().add("Discovery")),
                                       "_querySupportedProtocols", ListElem.EMPTY_LIST);
    }

}  // AvailableDiscoveryProtocols
