package device.mfp.destinationImpl;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

//*****************************************************************************
/**
 * This class is used to perform get,add,modify,remove and removeAll operations
 * on Fax destination setting.
 * 
 */
//*****************************************************************************

public class MaulFaxDestinationProxy extends AbstractMaulDestinationProxy
{
	
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function performs the get operation on the Maul object. It gets the
	 * required setting of the MFP
	 * 
	 * @param root
	 *            root of the object model
	 * @param args
	 *            arguments provided to the operation from the GUI.
	 * @return a Map element containing setting or the exception thrown.
	 * 
	 * 
	 */
	public Element get(Element root, Element args)
	{

		// The device fields of each row come back under upper-case keys; the loop renames them to
		// the keys the GUI and add() use, so get() output can be fed back into add() or modify().
		Element result = super.get(root, new ListElem().add("Scan Destination Fax"));
		for(int i = 0; i < result.getNumChildren(); i++)
		{
			// addChild with the value taken by removeChild moves the entry, so the row keeps no
			// copy under the old key.
			result.getChild(i).addChild("Name", result.getChild(i).removeChild("NAME"));
			result.getChild(i).addChild("faxNumbers", result.getChild(i).removeChild("NUMBER"));
			result.getChild(i).addChild("short", result.getChild(i).removeChild("SHORT"));
		}

		return result;
	}
		
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function adds a fax destination to the Directory
	 * 
	 * @param root
	 *            root of the object model
	 * @param args
	 *            arguments provided to the operation from the GUI in the map
	 *            element.
	 *            
	 * @return a Map element containing setting or the exception thrown.
	 */
	public Element add(Element root, Element args)
	{

		// On a duplicate or a refused value this holds only "exceptionText"; otherwise the device
		// response of set().
		Element result = new MapElem();
		// Get the parameter
		String line = "NAME=" + args.getChild("Name").stringValue() + ";" + "NUMBER="
				+ args.getChild("faxNumbers").stringValue() + ";" + "SHORT="
				+ args.getChild("short").stringValue();

		// The row is sent as one "KEY=value;KEY=value" string, so a ';' or '=' inside a value
		// would split the row differently on the device; a ';', which would start another key,
		// is refused.
		ListElem maulCommand = new ListElem().add("Scan Destination Fax").add(line);
		if(holdsRowSeparator(args))
		{
			result.addChild("exceptionText", new StringElem("';' not allowed"));
		}
		// Check, whether a duplicate Name exists.
		else if(!rowExists(root, args.getChild("Name")))
		{
			// The response of set() is returned so a device error reaches the caller.
			result = super.set(root, maulCommand);
		}
		else
		{
			result.addChild("exceptionText", new StringElem("duplicate Name not allowed"));
		}

		return result;
	}
		
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function modifies a row of the Directory
	 * 
	 * @param root
	 *            root of the object model
	 * @param args
	 *            arguments provided to the operation from the GUI in the map
	 *            element.
	 * 
	 * @return a Map element containing setting or the exception thrown.
	 */
	public Element modify(Element root, Element args)
	{
		
		// "Name" holds the new name and "modifyName" names the row being replaced.
		String oldProfileId = args.getChild("Name").stringValue();
		String newProfileId = args.getChild("modifyName").stringValue();
		Element result = new MapElem();

		// Check whether the row to be modified exists.
		if(!rowExists(root, args.getChild("modifyName")))
		{
			result.addChild("exceptionText", new StringElem("Name not found "));
		}
		
		// If old Name & new Name is different then check new Name already exists or not
		else if(rowExists(root, args.getChild("Name")) && !(oldProfileId.equals(newProfileId)))
		{
			result.addChild("exceptionText", new StringElem("duplicate Name not allowed "));
		}
		// Refused before the old row is removed, as add() would refuse it.
		else if(holdsRowSeparator(args))
		{
			result.addChild("exceptionText", new StringElem("';' not allowed"));
		}

		// No error found, so perform modify by Removing existing
		// Name and then adding new one.
		if(result.getNumChildren() <= 0)
		{
			// Get the row to be removed and then remove
			Element a1 = (Element)args.clone();
			// remove() looks rows up by "Name", so a clone is made with "modifyName" moved into
			// "Name"; args itself keeps the new name for add().
			a1.addChild("Name", a1.removeChild("modifyName"));
			// The order matters: removing first frees the name, so add() does not reject an
			// unchanged name as a duplicate. The result of remove() is dropped; add()'s is returned.
			remove(root, a1);

			// Add new entry in the place of previous one.
			result = add(root, args);
		}
		return result;
	}
		
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function removes a fax destination from the Directory
	 * 
	 * @param root
	 *            root of the object model
	 * @param args
	 *            arguments provided to the operation from the GUI in the map
	 *            element.
	 * @return a Map element containing setting or the exception thrown.
	 */
	public Element remove(Element root, Element args)
	{

		Element result = new MapElem();
		if(!rowExists(root, args.getChild("Name")))
		{
			result.addChild("exceptionText", new StringElem("Name not found "));
		}
		else
		{
			String line = "NAME=" + args.getChild("Name").stringValue();
			ListElem maulCommand = new ListElem().add("Scan Destination Remove Fax")
					.add(line);
			// Remove the row
			super.set(root, maulCommand);
		}
		return result;
	}

	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function removes all rows of Fax destination
	 * 
	 * @param root
	 *            root of the object model
	 * @param args
	 *            arguments provided to the operation from the GUI in the map
	 *            element.
	 * @return a Map element containing setting or the exception thrown.
	 */
	public Element removeAll(Element root, Element args)
	{

		// Unlike add() and remove(), no existence check is made; the device's own response is
		// returned.
		ListElem scanSettingCommand = new ListElem().add("Scan Destination RemoveAll Fax")
				.add("1");
		return super.set(root, scanSettingCommand);
	}
}
