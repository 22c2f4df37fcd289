/*
 * Manages email scan destinations through the scanDestinationFactory object on the device. get
 * reads every scan destination, keeps the "Email" ones, and renames or drops fields to fit the
 * caller's shape. add, modify and remove call the factory's create, modify and delete with
 * positional argument lists, and removeAll calls clear for "Email".
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ListElem;

/**
 * This class implements the service layer for managing Email Destinations through Macon commands
 *
 */
public final class MaconEmailDestinationProxy extends AbstractMaconDestinationProxy {

	/**
	 * parameters goes in as a third element, but the inherited get reads only the first two. Each
	 * kept row gets "id" renamed to "short" and loses "type" and "attachmentType".
	 */
	public Element get(Element device, Element parameters) {
		Element result = filterEmailOrFtp(
                super.get(
                    device,
                    new ListElem().add("scanDestinationFactory").add("scanDestinations").add(parameters)
                ),
                "Email"
        );
        
		for(int i=0;i<result.getNumChildren();i++){    	    	
	    		result.getChild(i).addChild("short",result.getChild(i).removeChild("id"));
  			result.getChild(i).removeChild("type");
  			result.getChild(i).removeChild("attachmentType");
		}
    	 return result;
	}
	
	/**
	 * The argument positions form the factory call: name, type, short, destination, the fixed
	 * attachment kind, content, file type, 0, resolution. modify sends the same list with the old
	 * name in front.
	 */
	public Element add(Element device, Element parameters) {    	
        ListElem scanDestination = new ListElem()
            .add(parameters.getChild("Name").stringValue())
            .add("Email")
            .add(parameters.getChild("short").stringValue())
            .add(parameters.getChild("destination").stringValue())
            .add("attachment")
            .add(parameters.getChild("content").stringValue())
            .add(parameters.getChild("fileType").stringValue())
            .add(0)
            .add(parameters.getChild("resolution").stringValue());
        
        return super.set(device, new ListElem()
            .add("scanDestinationFactory")
            .add("create")
            .add(scanDestination)
        );
	}

	/**
	 * "modifyName" is the existing destination's name and "Name" the new one; they may be equal.
	 */
	public Element modify(Element device, Element parameters){
        ListElem scanDestination = new ListElem()
            .add(parameters.getChild("modifyName").stringValue())
            .add(parameters.getChild("Name").stringValue())
            .add("Email")
            .add(parameters.getChild("short").stringValue())
            .add(parameters.getChild("destination").stringValue())
            .add("attachment")
            .add(parameters.getChild("content").stringValue())
            .add(parameters.getChild("fileType").stringValue())
            .add(0)
            .add(parameters.getChild("resolution").stringValue());
        
        return super.set(device, new ListElem()
            .add("scanDestinationFactory")
            .add("modify")
            .add(scanDestination)
        );
	}

	public Element remove(Element device, Element parameters){
        ListElem scanDestination = new ListElem()
            .add(parameters.getChild("Name").stringValue());
        return super.set(device, new ListElem()
            .add("scanDestinationFactory")
            .add("delete")
            .add(scanDestination)
        );    	
	}

	/**
	 * Only the type is passed, matching the "Email" filter in get.
	 */
	public Element removeAll(Element device, Element parameters){
		return super.set(device, new ListElem().add("scanDestinationFactory").add("clear").add(new ListElem().add("Email")));
	}

}
