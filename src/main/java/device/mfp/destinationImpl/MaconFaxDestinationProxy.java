/*
 * Manages fax speed dials through the speedDialFactory object on the device. get flattens each
 * stored entry's list of fax numbers into one ";"-joined string and renames "id" to "short". add
 * and modify split that string back into a list before calling the factory, so the caller deals
 * only in the flat form.
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.util.StringTokenizer;

public class MaconFaxDestinationProxy extends AbstractMaconDestinationProxy {

	@Override
	public Element get(Element device, Element parameters) {
		ListElem speedDialList = new ListElem()
            .add("speedDialFactory")
            .add("speedDials")
            .add(parameters);
		
		ListElem processedFaxList = new ListElem();

		Element faxList = super.get(device, speedDialList);
		ElementIterator i = faxList.getChild("data").iterator();
        while(i.hasNext()) {
            String name = i.nextName();
            MapElem config = (MapElem) i.next();
            config.addChild("Name", new StringElem(name));
                        
            // Removing children from index 0 drains the list while joining, and the entry's own
            // list is replaced by the joined string.
            Element fax = config.removeChild("faxNumbers");
            
            String faxNums = "";
            if(fax.getNumChildren() > 0) {
                faxNums =  fax.removeChild(0).stringValue();
            }
            
            while(fax.getNumChildren() > 0) {
                faxNums += ";" + fax.removeChild(0).stringValue();
            }

            config.addChild("faxNumbers", new StringElem(faxNums));

            config.addChild("short", config.removeChild("id"));
                        
            processedFaxList.add(config);
		}
        
        return processedFaxList;
	}

	@Override
	public Element add(Element device, Element parameters) {		
		ListElem speedDialList = new ListElem();
		MapElem speedDialMap = new MapElem();
		
		speedDialMap.addChild("name", parameters.getChild("Name"));
		
		// StringTokenizer skips empty pieces, so "111;;222" yields two numbers and "" yields an
		// empty list.
		String faxNums = parameters.getChild("faxNumbers").stringValue();
		ListElem faxNumList = new ListElem();
		StringTokenizer faxNumTokens = new StringTokenizer(faxNums,";");
		
		while(faxNumTokens.hasMoreTokens() == true)
		{
			faxNumList.add(faxNumTokens.nextToken());
		}
		
		speedDialMap.addChild("faxNumbers", faxNumList);
		speedDialMap.addChild("id", parameters.getChild("short"));
		
		// create takes a list holding one map with name, faxNumbers and id.
		speedDialList.add(speedDialMap);
		
    	
		return super.set(device, new ListElem().add("speedDialFactory").add("create").add(speedDialList));

	}

	@Override
	public Element modify(Element device, Element parameters) {
		ListElem speedDialList = new ListElem();
		String oldName = parameters.getChild("modifyName").stringValue();
		MapElem speedDialMap = new MapElem();
		speedDialMap.addChild("name", parameters.getChild("Name"));
				
		String faxNums = parameters.getChild("faxNumbers").stringValue();
		ListElem faxNumList = new ListElem();
		StringTokenizer faxNumTokens = new StringTokenizer(faxNums,";");
		
		while(faxNumTokens.hasMoreTokens() == true)
		{
			faxNumList.add(faxNumTokens.nextToken());
		}
		
		speedDialMap.addChild("faxNumbers", faxNumList);
		speedDialMap.addChild("id", parameters.getChild("short"));
		
		speedDialList.add(speedDialMap);
		// The old name follows the new map as the second argument of the factory's modify.
		speedDialList.add(oldName);
		
		return super.set(device, new ListElem().add("speedDialFactory").add("modify").add(speedDialList));
	}

	@Override
	public Element remove(Element device, Element parameters) {
		ListElem de = new ListElem().add(parameters.getChild("Name").stringValue());
        return super.set(device, new ListElem().add("speedDialFactory").add("delete").add(de));
    	
	}

	@Override
	public Element removeAll(Element device, Element parameters) {
		// Clears with an empty argument list, unlike the scan-destination proxies, which pass a
		// type.
		return super.set(device, new ListElem().add("speedDialFactory").add("clear").add(new ListElem()));
    }

}
