package device.settings.impl;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import device.mfp.DestinationProxy;
import device.settings.SettingAdapter;

import logging.Severity;

import util.ObjectModel;

//*****************************************************************************
/**
 * This class implements the interface for operations on different settings for fonts.<br>
 * This class inherits from the Operation Element and the SettingAdapter IF class.<br>
 * 
 * FontAdapter::eval() method has three branches :-
 *
 * (1) getSetting - 		
 * =============
 * Gets the font settings from the font destination proxy.
 * If the proxy returns a NullElem, a MapElem with "compositeError" set to
 * FONT_GET_ERROR is returned.
 * 
 * (2) getSettingInfo -
 * =================
 * Gets the font settings together with the variable information describing them.
 * 
 * (3) setSetting -     
 * ==============
 * Passes the request to the modify method of the font destination proxy.
 * 
 * Any exception (including an unknown method) is logged and a NullElem
 * instance is returned.
 *
 */
//*****************************************************************************
public final class FontAdapter extends OperationElem implements SettingAdapter
{

	private static StringElem _FONT_SET_ERROR = new StringElem("FONT_SET_ERROR");
	private static StringElem _FONT_GET_ERROR = new StringElem("FONT_GET_ERROR");
	private static StringElem _FONT_NOT_LOADED_ERROR = new StringElem("FONT_NOT_LOADED_ERROR");
	private static StringElem _FONT_DOWNLOAD_COMMUNICATION_ERROR = new StringElem("FONT_DOWNLOAD_COMMUNICATION_ERROR");

	//-------------------------------------------------------------------------
	/**
	 * Gets the font settings from the font destination proxy.
	 * 
	 * @param root
	 *            : ObjectModel root of the device.
	 * @param args
	 *            :The incoming arguments for the command execution. The first element of the
	 *            list must contain map which follows the convention that there is an
	 *            attribute "_destinationProxyName".
	 * 
	 * @return Element : the proxy's result, or a map with a "compositeError"
	 *         entry if the proxy returned a NullElem.
	 */
	public Element getSetting(Element root, ListElem args)
	{

		Element variable = args.getChild(0);
		String proxyName = variable.getChild("_destinationProxyName").stringValue();
		Element settingAdapter = root.getChild("_settingAdapter");

		
		// Get the proxy object from object model
		DestinationProxy fontProxy = (DestinationProxy) settingAdapter.getChild("destinationProxies").getChildForGUI(proxyName);
		// Unlike DestinationAdapter, the proxy name is passed as the get argument.
		Element result = fontProxy.get(root, new ListElem().add(proxyName));

		// A NullElem from the proxy is turned into a map with a "compositeError" code the GUI can
		// show.
		if(result instanceof NullElem)
		{
			result = new MapElem();
			result.addChild("compositeError", _FONT_GET_ERROR);
		}

		return result;
	}

    //-------------------------------------------------------------------------
    /**
     * Gets the current font settings together with their variable information.
     * 
     */
    public Element getSettingInfo(Element root, ListElem args)
    {
        Element currentValue = getSetting(root, args);

        // Look up the definition of this variable.
        String itemName = args.getChild(0).getChild("variableName").stringValue();
        // A StringElem means the font information is not loaded; a NullElem means it could not be
        // fetched. Both return a single error code.
        Element varInfo = lookupFamilyDependentInformation(root, itemName);

        if(varInfo instanceof StringElem)
        {
    		Element result = new MapElem();
    		result.addChild("compositeError", _FONT_NOT_LOADED_ERROR);
    		return result;
        }
        else if(varInfo instanceof NullElem)
        {
    		Element result = new MapElem();
    		result.addChild("compositeError", _FONT_DOWNLOAD_COMMUNICATION_ERROR);
    		return result;
        }
        
        // This is the same per-record offset conversion as in DestinationAdapter.
        Element varInfoFields = varInfo.getChild("variableInformation").getChild("fields");

        int getNumRecords = currentValue.getNumChildren();

        for(int i = 0; i < getNumRecords; i++)
            for(ElementIterator iter = varInfoFields.iterator(); iter.hasNext();)
            {
                Element field = (MapElem)iter.next();
                String commandType = field.getChild("variableInformation").getChild("commandType").stringValue();
                String origName = field.getChild("title").stringValue();

                Element entity = currentValue.getChild(i).getChild(origName);
                if((commandType.equals("Setting")))
                {
                    Element offset = getOffset(field, entity);
                    currentValue.getChild(i).addChild(origName, offset);
                }
                else if(commandType.equals("RangeCombo"))
                {
                	Element offset = getOffset(field, entity);
                    currentValue.getChild(i).addChild(origName, offset);
                }
                else
                {
                    currentValue.getChild(i).addChild(origName, entity);
                }

            }

        // The result is attached to the model's varInfo entry itself.
        varInfo.addChild("current", currentValue);

        return varInfo;
    }
	
    //-------------------------------------------------------------------------
	   /**
    * Applies a font setting through the font destination proxy.
    *
    * @param root - The Root of the object Model
    *
    * @param args
    *            The incoming arguments for the command execution. The first element of the
    *            list must contain map which follows the convention that there are
    *            attributes "variableName" and "_destinationProxyName".
    *
    * @return Element - the proxy's response, or a map with a "compositeError"
    *         entry describing the failure.
    *
    **/
	public Element setSetting(Element root, ListElem args)
	{

		Element variable = args.getChild(0);
		// The variable information is checked before contacting the proxy, so a missing definition
		// never reaches modify().
		Element varInfo = lookupFamilyDependentInformation(root,
		                                                     variable.getChild("variableName").stringValue());
		if(varInfo instanceof StringElem)
        {
    		Element result = new MapElem();
    		result.addChild("compositeError", _FONT_NOT_LOADED_ERROR);
    		return result;
        }
        else if(varInfo instanceof NullElem)
        {
    		Element result = new MapElem();
    		result.addChild("compositeError", _FONT_DOWNLOAD_COMMUNICATION_ERROR);
    		return result;
        }
        
		String proxyName = variable.getChild("_destinationProxyName").stringValue();

		Element settingAdapter = root.getChild("_settingAdapter");

		DestinationProxy fontProxy = (DestinationProxy) settingAdapter
				.getChild("destinationProxies").getChildForGUI(proxyName);

		// args.add appends the proxy name to the caller's list, so args itself is changed before
		// modify() gets it.
		Element proxyResponse = fontProxy.modify(root, args.add(proxyName));

		
		if(proxyResponse instanceof NullElem)
		{
			proxyResponse = new MapElem();
			proxyResponse.addChild("compositeError", _FONT_SET_ERROR);
		}
        else if(proxyResponse.getNumChildren() <= 0)
        {
        	proxyResponse = new MapElem();
        	proxyResponse.addChild("compositeError", _FONT_DOWNLOAD_COMMUNICATION_ERROR);
        }
        else if(proxyResponse.getChild("returnCode").stringValue().equals("OK"))
        {
        	// On success the return code is stripped, so only the other entries reach the caller;
        	// non-OK codes stay.
        	proxyResponse.removeChild("returnCode");
        }
	    
		return proxyResponse;

	}

	/**
	 * The default information (used to drive the GUI)
	 * is implemented in the model as a table with variables. Each entry by name
	 * describes something to be rendered. These tree-structured data traverse
	 * the string using '.' delimiting brack the tree levels. So
	 * 'registrationInformation.faceUpOutputTrayLimits.nameSpace' is to be
	 * interpreted as "registrationInformation":{ "faceUpOutputTrayLimits" :
	 * {"namespace" }}
	 */
	public static Element lookupFamilyDependentInformation(Element root,
			String itemName)
	{
		String infoName = itemName;
		String nameSpace = infoName.substring(0, infoName.indexOf('.'));
		infoName = infoName.substring(infoName.indexOf('.') + 1);
		String infoListName = infoName.substring(0, infoName.indexOf('.'));
		infoName = infoName.substring(infoName.indexOf('.') + 1);

		Element parent = root.getChild("_settingAdapter").getChild(nameSpace);
		parent = parent.getChild(infoListName);
		return parent.getChild(infoName);

	}

	/**
	 * 
	 * Given an element which represents the ranges of possible parameters for a
	 * valid setting, and another element which represents the present value of
	 * that setting, find the offset (in the range) of the currently set value.
	 * 
	 * The range entries "0.value", "1.value", ... are checked in turn against
	 * the currentValue element. When a match occurs, its index is returned.
	 * If the search fails with an exception, the current value is returned
	 * unchanged.
	 */
	private static Element getOffset(Element variableInfo, Element currentValue)
	{
		int result = 0;
		Element offset = currentValue;

		try
		{
			// Same scan as DestinationAdapter: the first "N.value" that matches gives the index,
			// and an exception keeps the raw value.
			while(!currentValue.isDataEqual(variableInfo.getChild(result
					+ ".value")))
				result++;

			offset = new IntegerElem(result);
		}
		catch(Exception e)
		{
		}
		return offset;
	}

	//-------------------------------------------------------------------------
	/**
	 * This is the implementation of the eval() method of this Agent class object.
	 * 
	 * @param root
	 *            : contains the root of the objectmodel.
	 * @param args
	 *            : the list of parameters sent by the caller.
	 *            
	 * @return Element : the Element returned by the agent operation to be sent back to the shell invoking connection.<br>
	 */
    public Element eval(Element root, ListElem args)
    {
        // All failures, including an unknown method, are logged against the device and turned into
        // NullElem instead of being rethrown.
        try
        {
        	Element device = ObjectModel.getDevice(root);
        
        	String method = args.getChild(0).stringValue();
        	ListElem methodArg = (ListElem)args.getChild(1);
        
        	Element result = null;
        	if("getSetting".equals(method))
        	{
        		result = getSetting(device, methodArg);
        	}
        	else if("getSettingInfo".equals(method))
        	{
        		result = getSettingInfo(device, methodArg);
        	}
        	else if("setSetting".equals(method))
        	{
        		result = setSetting(device, methodArg);
        	}
        	else
        	{
        		throw new ObjectStoreException("Unknown method requested: " + method);
        	}
        	return result;
        }
        catch(Exception ex)
        {
            ObjectModel.logWithDevice(root, "device.Fonts", Severity.ERROR,
            		"FontAdapter.eval() ::: Details below:-", ex);
            return NullElem.getInstance();
        }
	}
}
