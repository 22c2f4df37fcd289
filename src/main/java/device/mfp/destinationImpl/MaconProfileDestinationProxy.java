/*
 * Lists and deletes scan profiles through the profileFactory object on the device. get reduces
 * each stored profile to its name and the IP address and port of its PC destination. add and
 * modify are not overridden, so eval throws NotSupportedException for them.
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

public class MaconProfileDestinationProxy extends AbstractMaconDestinationProxy {

	@Override
    public Element get(Element device, Element parameters) {
		ListElem profileList = new ListElem()
            .add("profileFactory")
            .add("profileList")
            .add(parameters);
		
		ListElem processedprofileList = new ListElem();

		Element profiles = super.get(device, profileList);
		ElementIterator i = profiles.getChild("data").iterator();
                
        while(i.hasNext()) {
            String name = i.nextName();
            Element config = (MapElem) i.next();
            
            // A fresh map is built, so fields other than these three are not returned.
            Element processedConfig = new MapElem();
            processedConfig.addChild("Name", new StringElem(name));
            processedConfig.addChild("ipAddress", config.getChild("pcDestination").getChild("ipAddress"));
            processedConfig.addChild("ipPort", config.getChild("pcDestination").getChild("ipPort"));
                        
            processedprofileList.add(processedConfig);
		}
            
        return processedprofileList;
	}

	@Override
	public Element remove(Element device, Element parameters) {
		ListElem de = new ListElem().add(parameters.getChild("Name").stringValue());
        return super.set(device, new ListElem().add("profileFactory").add("delete").add(de));
	}

	@Override
	public Element removeAll(Element device, Element parameters) {
		// Clears with an empty argument list.
		return super.set(device, new ListElem().add("profileFactory").add("clear").add(new ListElem()));
    }

}
