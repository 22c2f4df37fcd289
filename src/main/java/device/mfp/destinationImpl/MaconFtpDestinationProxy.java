/*
 * Manages FTP scan destinations through the scanDestinationFactory object, the same factory the
 * email proxy uses. get reads all scan destinations and keeps those of type "Ftp". add, modify and
 * remove send positional argument lists to create, modify and delete, and removeAll clears the
 * "Ftp" type.
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ListElem;

/**
 * This class implements the service layer for managing FTP Destinations through Macon commands
 *
 */
public final class MaconFtpDestinationProxy extends AbstractMaconDestinationProxy {

	/**
	 * Each kept row has "id" renamed to "short" and "type" dropped; unlike the email proxy,
	 * "attachmentType" is kept.
	 */
	public Element get(Element device, Element parameters){

		Element result = filterEmailOrFtp(
		        super.get(
		            device,
                    new ListElem().add("scanDestinationFactory").add("scanDestinations").add(parameters)
                ),
                "Ftp"
        );
        
		for(int i=0;i<result.getNumChildren();i++){    	    	
    		result.getChild(i).addChild("short",result.getChild(i).removeChild("id"));
    		result.getChild(i).removeChild("type");
		}
    	return result;
	}

	/**
	 * Argument order: name, "Ftp", short, destination, loginID, password, filename, content, file
	 * type, 0, resolution. Login, password and file name take the place of the email proxy's fixed
	 * attachment kind, so this list is two items longer.
	 */
	public Element add(Element device, Element parameters){
        ListElem scanDestination = new ListElem()
            .add(parameters.getChild("Name").stringValue())
            .add("Ftp")
            .add(parameters.getChild("short").stringValue())
            .add(parameters.getChild("destination").stringValue())
            .add(parameters.getChild("loginID").stringValue())
            .add(parameters.getChild("password").stringValue())
            .add(parameters.getChild("filename").stringValue())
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
	 * The same list as add with "modifyName", the current name, in front; "Name" is the name to
	 * store.
	 */
	public Element modify(Element device, Element parameters){
        ListElem scanDestination = new ListElem()
            .add(parameters.getChild("modifyName").stringValue())
            .add(parameters.getChild("Name").stringValue())
            .add("Ftp")
            .add(parameters.getChild("short").stringValue())
            .add(parameters.getChild("destination").stringValue())
            .add(parameters.getChild("loginID").stringValue())
            .add(parameters.getChild("password").stringValue())
            .add(parameters.getChild("filename").stringValue())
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

	/**
	 * Deletion needs only the destination name.
	 */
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
	 * The "Ftp" argument matches the type filtered in get.
	 */
	public Element removeAll(Element device, Element parameters){
		return super.set(device, new ListElem().add("scanDestinationFactory").add("clear").add(new ListElem().add("Ftp")));
	}

}
