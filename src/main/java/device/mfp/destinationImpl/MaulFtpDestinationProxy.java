package device.mfp.destinationImpl;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

//*****************************************************************************
/**
 * This class is used to perform get,add,modify,remove and remove all operations
 * of FTP destination setting.
 * 
 */
//*****************************************************************************

public class MaulFtpDestinationProxy extends AbstractMaulDestinationProxy
{
	
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function performs the 'get' operation on the Maul object. It gets the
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

		// Same renaming as the fax proxy, with more fields; the keys match those add() reads.
		Element result = super.get(root, new ListElem().add("Scan Destination Ftp"));
		for(int i = 0; i < result.getNumChildren(); i++)
		{
			result.getChild(i).addChild("Name", result.getChild(i).removeChild("NAME"));
			result.getChild(i).addChild("filename", result.getChild(i).removeChild("FN"));
			result.getChild(i).addChild("loginID",result.getChild(i).removeChild("LOGIN"));
			// Both password fields are returned to the caller as they come from the device.
			result.getChild(i).addChild("password", result.getChild(i).removeChild("PASS1"));
			result.getChild(i).addChild("passwordTwo", result.getChild(i).removeChild("PASS2"));
			result.getChild(i).addChild("destination", result.getChild(i).removeChild("SERVER"));
			result.getChild(i).addChild("scan", result.getChild(i).removeChild("SCAN"));
			result.getChild(i).addChild("resolution", result.getChild(i).removeChild("RES"));
			result.getChild(i).addChild("short", result.getChild(i).removeChild("SHORT"));
		}
		return result;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function adds an FTP destination to the directory
	 * 
	 * @param root
	 *            root of the object model
	 * @param args
	 *            arguments provided to the operation from the GUI in the map
	 *            element.
	 * @return a Map element containing setting or the exception thrown.
	 */
	public Element add(Element root, Element args)
	{

		Element result = new MapElem();
		// Get the parameter
		String line = "NAME=" + args.getChild("Name").stringValue() + ";" + "SERVER="
				+ args.getChild("destination").stringValue() + ";" + "LOGIN="
				+ args.getChild("loginID").stringValue() + ";" + "PASS1="
				+ args.getChild("password").stringValue() + ";" + "PASS2="
				+ args.getChild("passwordTwo").stringValue() + ";" + "FN="
				+ args.getChild("filename").stringValue() + ";" + "SCAN="
				+ args.getChild("scan").stringValue() + ";" + "RES="
				+ args.getChild("resolution").stringValue() + ";" + "SHORT="
				+ args.getChild("short").stringValue();

		// The row is sent as one "KEY=value;" string, so a ';' or '=' inside any value, including
		// a password, changes how the row splits; a ';', which would start another key, is refused.
		ListElem scanSettingCommand = new ListElem().add("Scan Destination Ftp").add(line);

		if(holdsRowSeparator(args))
		{
			result.addChild("exceptionText", new StringElem("';' not allowed"));
		}
		// Check, whether a duplicate Name exists.
		else if(!rowExists(root, args.getChild("Name")))
		{
			// The response of set() is returned so a device error reaches the caller.
			result = super.set(root, scanSettingCommand);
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
	 * @return a Map element containing setting or the exception thrown.
	 */
	public Element modify(Element root, Element args)
	{

		String oldProfileId = args.getChild("Name").stringValue();
		String newProfileId = args.getChild("modifyName").stringValue();
		Element result = new MapElem();

		//Check whether the row to be modified exists.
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
			// The clone carries the old name under "Name" for remove(), while args keeps the new
			// one for add().
			a1.addChild("Name", a1.removeChild("modifyName"));
			// Removal must come first so the name is free when add() runs its duplicate check.
			remove(root, a1);

			// Add new entry in the place of previous one.
			result = add(root, args);
		}
		return result;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function removes a row from the Directory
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
			ListElem scanSettingCommand = new ListElem().add("Scan Destination Remove Ftp")
					.add(line);
		
			//Remove the row
			super.set(root, scanSettingCommand);
		}
		return result;

	}
	
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This Function Remove all Rows of a specified Directory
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

		// No rows are checked first; the device reply is returned directly.
		ListElem scanSettingCommand = new ListElem().add("Scan Destination RemoveAll Ftp")
				.add("1");
		return super.set(root, scanSettingCommand);
	}
}
