package device.settings.impl;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;
import core.OperationElem;

import device.mfp.DestinationProxy;
import device.settings.SettingAdapter;

import util.ObjectModel;

/**
 *  Bridges SettingAdapter functions to per-networkdestination functionality.
 *
 * <br>The destination proxies are looked up in the object model under
 *    _settingAdapter/destinationProxies of the device.
 * <br>Uses "_destinationProxyName" in xxxAdapter.getSetting* args to
 *    find and dispatch to appropriate proxy.
 *
 * The "args" element (2nd param of getSetting* calls) is always a ListElem
 * The first element of the "args" list is always a MapElem containing the key
 * "_destinationProxyName" whose value is a StringElem which is passed to
 * grouped network proxy operation to determine proxy
 **/

public final class DestinationAdapter extends OperationElem implements
    SettingAdapter
{

	/**
	 * @see device.settings.SettingAdapter
	 */
	public Element getSetting(Element root, ListElem args)
	{
		// args[0] must be a map holding "_destinationProxyName"; otherwise the lookup below fails.
		Element variable = args.getChild(0);
		String proxyName = variable.getChild("_destinationProxyName").stringValue();
		Element settingAdapter = root.getChild("_settingAdapter");
		Element destinationProxies = settingAdapter.getChild("destinationProxies");

		// The proxy is found by its GUI name under _settingAdapter/destinationProxies, and the
		// cast fails if that child is not a DestinationProxy.
		DestinationProxy proxy = (DestinationProxy) destinationProxies
		    .getChildForGUI(proxyName);
		// The proxy needs no arguments for a get.
		return proxy.get(root, ListElem.EMPTY_LIST);
	}

    public Element getSettingInfo(Element root, ListElem args)
    {
        Element currentValue = getSetting(root, args);

        // Look up the definition of this variable.
        String itemName = args.getChild(0).getChild("variableName").stringValue();
        // For "a.b.c.d" this gets _settingAdapter/a/b/"c.d"; only the first two dots are levels.
        Element varInfo = lookupFamilyDependentInformation(root, itemName);
    
        Element varInfoFields = varInfo.getChild("variableInformation").getChild("fields");
    
        // Each record's fields are rewritten in place inside currentValue, which becomes the
        // "current" entry.
        int getNumRecords = currentValue.getNumChildren();
    
        for (int i = 0; i < getNumRecords; i++)
            for (ElementIterator iter = varInfoFields.iterator(); iter.hasNext();)
            {
                Element field = (MapElem) iter.next();
                String commandType = field.getChild("variableInformation").getChild("commandType")
                    .stringValue();
                String origName = field.getChild("title").stringValue();
    
                Element entity = currentValue.getChild(i).getChild(origName);
                // "Setting" and "RangeCombo" fields are turned into their index in the field's
                // option list; others are re-added as they are.
                if ((commandType.equals("Setting")))
                {
                    Element offset = getOffset(field, entity);
                    currentValue.getChild(i).addChild(origName, offset);
                }
                else if (commandType.equals("RangeCombo"))
                {
                    Element offset = getOffset(field, entity);
                    currentValue.getChild(i).addChild(origName, offset);
                }
                else
                {
                    currentValue.getChild(i).addChild(origName, entity);
                }
    
            }

        // varInfo is the model's own element, so "current" is attached to the model entry, not to
        // a copy.
        varInfo.addChild("current", currentValue);

        return varInfo;
    }
    
    //-------------------------------------------------------------------------
	   /**
    * Adapter for remote setSetting calls.
    *
    * @param root - The Root of the object Model
    *
    * @param args
    *            The incoming arguments for the setSetting. The first element of
    *            the list must contain map which follows the convention that
    *            there is an attribute "_destinationProxyName" that Holds a string
    *            which determines which proxy handles this request. The second
    *            argument will contain a string indicating which method should be
    *            performed ("add", "modify", "remove" or "removeAll"). The third
    *            argument is the map containing Destination information.
    *
    * @return Element - The response of the destination proxy.
    *
    **/
public Element setSetting(Element root, ListElem args)
    {
    	// Arguments are positional: proxy map, method name, then destination data.
    	String proxyName = args.getChild(0).getChild("_destinationProxyName").stringValue();
    	String method = args.getChild(1).stringValue();
    	Element destination = args.getChild(2);
    
    	// the connection to the Destination shall be via the proxies.  they are
    	// referred to through the settings adapter of the object model.
    	Element settingAdapter = root.getChild("_settingAdapter");
    	Element destinationProxies = settingAdapter.getChild("destinationProxies");
    
    	// Get the proxy for the appropriate destination method.
    	DestinationProxy proxy = (DestinationProxy) destinationProxies
    			.getChildForGUI(proxyName);
    
    	Element proxyResponse = null;
    
    	if ("add".equals(method))
    	{
    		proxyResponse = proxy.add(root, destination);
    	}
    	else if ("modify".equals(method))
    	{
    		proxyResponse = proxy.modify(root, destination);
    	}
    	else if ("remove".equals(method))
    	{
    		proxyResponse = proxy.remove(root, destination);
    	}
    	else if ("removeAll".equals(method))
    	{
    		proxyResponse = proxy.removeAll(root, destination);
    	}
    
    	else
    	{
    		// Any method other than the four known names is rejected.
    		throw new ObjectStoreException(
    				"Unknown method requested: " + method);
    	}
    
    	return proxyResponse;
    }

	/**
	 * The default information (used to drive the GUI) is implemented
	 * in the model as a table with variables.  Each entry by name describes something to be
	 * rendered.  These tree-structured data traverse the string using '.' delimiting brack the
	 * tree levels.  So 'registrationInformation.faceUpOutputTrayLimits.nameSpace' is to be
	 * interpreted as "registrationInformation":{ "faceUpOutputTrayLimits" : {"namespace" }}
	 */
	public static Element lookupFamilyDependentInformation(Element root,
			String itemName)
	{
		String infoName = itemName;
		// At least two dots are needed: with none, indexOf returns -1 and substring throws. The
		// third part keeps any further dots.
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
			// The loop runs until a match or an exception; if every "N.value" lookup returns an
			// element that never matches, it does not end by itself.
			while (!currentValue
					.isDataEqual(variableInfo.getChild(result + ".value")))
				result++;
			// Example: options "0.value"=A, "1.value"=B and current B gives 1.
			offset = new IntegerElem(result);
		}
		catch (Exception e)
		{
		}
		return offset;
	}
    
	
    public Element eval(Element root, ListElem args)
    {
        // The operations run against the device subtree, not the root passed in.
        Element device = ObjectModel.getDevice(root);
        String method = args.getChild(0).stringValue();
        ListElem methodArg = (ListElem) args.getChild(1);

        Element result = null;
        if ("getSetting".equals(method))
        {
            result = getSetting(device, methodArg);
        }
        else if ("getSettingInfo".equals(method))
        {
            result = getSettingInfo(device, methodArg);
        }
        else if ("setSetting".equals(method))
        {
            result = setSetting(device, methodArg);
        }
        else
        {
            throw new ObjectStoreException("Unknown method requested: " + method);
        }
        return result;
    }
}
