/*
 * Turns destination reads and writes into device commands built and sent through the "commands"
 * object in ObjectStore. get wraps a getAttribute request for an object and attribute. set wraps a
 * callMethod request and reduces the reply to an empty map, or to a map holding only
 * "exceptionText" when the device reports an exception. filterEmailOrFtp lets subclasses pick the
 * rows of one type from a scan-destination reply.
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

abstract class AbstractMaconDestinationProxy extends AbstractDestinationProxy {

    /**
     * Walks the "data" child of a reply as named entries and keeps those whose "type" equals type
     * exactly, copying each entry's key into it as "Name"; the kept maps are the reply's own
     * objects, changed in place.
     */
    public static final Element filterEmailOrFtp(Element list, String type) {
        ListElem result = new ListElem();
        
        ElementIterator i = list.getChild("data").iterator();
        while(i.hasNext()) {
            String name = i.nextName();
            MapElem config = (MapElem) i.next();
            
            if(config.getChild("type").stringValue().equals(type)) {
                config.addChild("Name", new StringElem(name));
                result.add(config);
            }
        }
        
        return result;
    }

    /**
     * parameters[0] is the object name and parameters[1] the attribute; any further children are
     * not read.
     */
    public Element get(Element device, Element parameters) {
        Element objName = parameters.getChild(0);
        Element attribName = parameters.getChild(1);
        
        Element command = getMaconCommand("getAttribute");
        command.addChild("objName", objName);
        command.addChild("attribName", attribName);
        return sendMaconCommand(device, command);
    }

    /**
     * parameters is [object, method, argument list].
     */
    public final Element set(Element device, Element parameters) {
        Element command = getMaconCommand("callMethod");
        command.addChild("objName", parameters.getChild(0));
        command.addChild("method", parameters.getChild(1));
        command.addChild("params", parameters.getChild(2));
        
        Element maconResponse = sendMaconCommand(device, command);

        Element result = new MapElem();
        
        // Each test guards the next, so a reply without "data", or with a non-map "data", yields
        // the empty map.
        if (maconResponse.hasChild("data")
                && maconResponse.getChild("data") instanceof MapElem
                && maconResponse.getChild("data").hasChild("isException")
                && maconResponse.getChild("data").getChild("isException").booleanValue()
        ) {
            result.addChild(
                    "exceptionText",
                    maconResponse.getChild("data").getChild("exceptionText")
            );
        }
        
        return result;
    }

    
    /**
     * Macon utils
     */
    
    private Element getMaconCommand(String type) {
        return ObjectStore.callMethod(
                "commands",
                "newCommand",
                new ListElem().add("Xml.Request." + type)
        );
    }
    
    private Element sendMaconCommand(Element device, Element command) {
        return ObjectStore.callMethod(
                "commands",
                "sendCommand",
                new ListElem().add(device).add(command)
        );
    }

}
