package device.mfp.destinationImpl;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

//*****************************************************************************
/**
 * This class is used to implement the profile destination management.
 * 
 */
//*****************************************************************************

public class MaulProfileDestinationProxy extends AbstractMaulDestinationProxy                          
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

		// Profiles offer only get, remove and removeAll here; the add and modify entries are
		// inherited.
		Element result = super.get(root, new ListElem().add("Scan Destination Profile"));
		for(int i = 0; i < result.getNumChildren(); i++)
		{
			result.getChild(i).addChild("Name", result.getChild(i).removeChild("NAME"));
			result.getChild(i).addChild("ipAddress", result.getChild(i).removeChild("ADDR"));
			result.getChild(i).addChild("type", result.getChild(i).removeChild("TYPE"));
		}
		return result;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function removes a profile from the Directory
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
			ListElem scanSettingCommand = new ListElem().add("Scan Destination Remove Profile")
					.add(line);
			
			//Remove the row
			super.set(root, scanSettingCommand);
		
		}
		return result;
	}

	//-------------------------------------------------------------------------
	/**
	 * 
	 * This function removes all the rows from the Directory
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
		// Unlike the fax and FTP proxies, rows are removed one by one by name rather than by a
		// single remove-all command.
		Element result = new MapElem();

		// get() yields the renamed rows, so each name is read from the "Name" key.
		Element id = get(root, args);
		int size = id.getNumChildren();
		// An empty directory is reported as an error instead of being a silent no-op.
		if(id.getNumChildren() > 0)
		{

			// Remove all Rows
			for(int i = 0; i < size; i++)
			{
				String line = "NAME=" +id.getChild(i).getChild("Name").stringValue();
				ListElem scanSettingCommand = new ListElem().add("Scan Destination Remove Profile")
						.add(line);
				// Each set() result is ignored, so a failure on one row does not stop the rest.
				super.set(root, scanSettingCommand);
			}	
		}
		else
		{
			result.addChild("exceptionText", new StringElem("No data found "));
		}
		return result;
	}
}
