/*
 * Manages email scan destinations on devices that store them as numbered text rows under "Scan
 * Destination Email". get reads the rows and renames their upper-case keys to the caller's names.
 * add builds a row string and writes it after checking for ';' and for an existing row of the same
 * name. modify runs its checks, then removes the old row and adds the new one. remove and
 * removeAll write to separate command attributes.
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

/**
 * This class implements the service layer for managing Email Destinations for MAUL
 *
 */
public class MaulEmailDestinationProxy extends AbstractMaulDestinationProxy {

	/**
	 * Attribute names passed to the inherited get and set; set writes to slot ".1" of each.
	 */
	private static final String ROOT = "Scan Destination Email";
	private static final String REMOVE = "Scan Destination Remove Email";
	private static final String REMOVE_ALL = "Scan Destination RemoveAll Email";

	public Element get(Element device, Element parameters) {

		Element result = super.get(device, new ListElem().add(ROOT));

        for (int i = 0; i < result.getNumChildren(); i++) {
            // Each device key moves to its caller name, e.g. NAME to Name and ADDR to destination.
            result.getChild(i).addChild("Name",result.getChild(i).removeChild("NAME"));
            result.getChild(i).addChild("destination",result.getChild(i).removeChild("ADDR"));
            result.getChild(i).addChild("attachmentType",result.getChild(i).removeChild("TYPE"));
            result.getChild(i).addChild("scan",result.getChild(i).removeChild("SCAN"));
            result.getChild(i).addChild("resolution",result.getChild(i).removeChild("RES"));
            result.getChild(i).addChild("short",result.getChild(i).removeChild("SHORT"));
        }
        
        return result;
	}
	
	public Element add(Element device, Element parameters) {
        Element ret = new MapElem();

        // Values are not escaped, so a ";" or "=" inside a field would break the row format that
        // get() parses; a ";", which would start another key, is refused.
        String cmd =
            "NAME=" + parameters.getChild("Name").stringValue() + ";" + 
            "ADDR=" + parameters.getChild("destination").stringValue() + ";" + 
            "TYPE=" + parameters.getChild("attachmentType").stringValue() + ";" + 
            "SCAN=" + parameters.getChild("scan").stringValue() + ";" + 
            "RES=" + parameters.getChild("resolution").stringValue() + ";" + 
            "SHORT=" + parameters.getChild("short").stringValue() + ";";

        // Example: Name "a" and destination "x@y" give a row starting "NAME=a;ADDR=x@y;".
        ListElem maulParams = new ListElem()
                .add(ROOT)
                .add(cmd);

        // The separator check comes before rowExists, so refused input costs no device read;
        // rowExists reads the whole table.
        if (holdsRowSeparator(parameters)) {
            ret.addChild("exceptionText",new StringElem("';' not allowed"));
        } else if (!rowExists(device, parameters.getChild("Name"))) {
            ret = super.set(device, maulParams);
        } else {
            ret.addChild("exceptionText",new StringElem("duplicate Name not allowed"));
        }

        return ret;
	}

	public Element modify(Element device, Element parameters) {
		String newName = parameters.getChild("Name").stringValue();
		String oldName = parameters.getChild("modifyName").stringValue();
        Element ret = new MapElem();
		
		// Checks run in order and stop at the first failure; renaming a row to its own name passes
		// the duplicate check.
		if (!rowExists(device, parameters.getChild("modifyName"))) {
			ret.addChild("exceptionText",new StringElem("Name not found "));
		} else if ( rowExists(device, parameters.getChild("Name")) && !newName.equals(oldName) ) {
			ret.addChild("exceptionText",new StringElem("duplicate Name not allowed "));
		} else if (holdsRowSeparator(parameters)) {
			// refused before the old row is removed, as add() would refuse it
			ret.addChild("exceptionText",new StringElem("';' not allowed"));
		}

		if (ret.getNumChildren() <= 0) {
            // The clone keeps the caller's parameters intact for add, which still needs "Name" as
            // the new name.
            Element removeParams = (Element)parameters.clone();
			removeParams.addChild("Name",removeParams.removeChild("modifyName"));
			remove(device, removeParams);
			// add re-runs its own separator and duplicate checks against the table after the
			// removal.
			ret = add(device, parameters);
        }
        
        return ret;
	}

	public Element remove(Element device, Element parameters){
		Element ret = new MapElem();
		
		// A missing name gives an error map; otherwise the returned map is empty, whatever the
		// device replied.
		if (!rowExists(device, parameters.getChild("Name"))) {
			ret.addChild("exceptionText",new StringElem("Name not found "));
		} else {
			// Only the name identifies the row to remove, e.g. "NAME=a".
			String cmd = "NAME=" + parameters.getChild("Name").stringValue();
			super.set(device, new ListElem().add(REMOVE).add(cmd));
		}

		return ret;
	}

	public Element removeAll(Element device, Element parameters){
		// Writes "1" to the remove-all attribute and returns the device reply as is.
		return super.set(device, new ListElem().add(REMOVE_ALL).add("1"));
	}

}
