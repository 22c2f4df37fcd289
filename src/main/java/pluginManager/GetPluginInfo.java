/*
 * An operation that returns the registered plugin records, and, when built with a true first
 * argument, first strips their private registration data and rewrites each plugin's client
 * component paths into URLs. eval fetches the records from Util, preparePublicData edits that same
 * element in place, and a PluginComponents object built per plugin id performs the URL rewrite.
 */
package pluginManager;

import core.Element;
import core.ListElem;
import core.OperationElem;
import core.StringElem;

import java.util.Enumeration;

public final class GetPluginInfo extends OperationElem
{
	/**
	 * Fixed at construction from the first argument; when false, eval returns the records
	 * untouched.
	 */
	private final boolean _public;

	public final Element eval(Element e, ListElem v)
	{
		Element rv = Util.getRegisteredPlugins();
		if (_public)
		{
			rv = preparePublicData(rv);
		}
		return rv;
	}

	private Element preparePublicData(Element data)
	{
		RegistrationTemplate.removePrivateData(data);
		transformClientResourcesToUrls(data);
		return data;
	}

	/**
	 * Each child name of regInfo is a plugin unique id; the id is later parsed as an int, so a
	 * non-numeric key throws NumberFormatException.
	 */
	private void transformClientResourcesToUrls(Element regInfo)
	{
		Enumeration enu = regInfo.getChildNames();
		while (enu.hasMoreElements())
		{
			String uniqueId = (String) enu.nextElement();
			PluginComponents pluginComponents = new PluginComponents(uniqueId, regInfo);
			if (pluginComponents.hasClientComponents())
			{
				pluginComponents.transformClientComponents();
			}
		}
	}

	private static final class PluginInfoContract
	{
		public static void checkContractContents(Element registrationInformation) {}

		public static void checkStringMember(Element component, String key) {}

		PluginInfoContract() {}
	}

	private static final class PluginComponents
	{

		private static final char SEPARATOR_CHAR = '/';
		private static final String CLIENT_COMPONENTS = "mvp_client";
		private final String _uniqueId;
		private final Element _pluginComponents;

		public boolean hasClientComponents()
		{
			return _pluginComponents.hasChild(CLIENT_COMPONENTS);
		}

		public void transformClientComponents()
		{
			Element clientComponents = _pluginComponents.getChild(CLIENT_COMPONENTS);
			int numChildren = clientComponents.getNumChildren();
			for (int i = 0; i < numChildren; ++i)
			{
				// Only the part after the last '/' is kept: "lib/ui/app.jar" yields "app.jar", and
				// a path with no '/' gives lastIndexOf -1, so the whole string is kept.
				String child = clientComponents.getChild(i).stringValue();
				// replace each client component path by the URL of its file name
				String kickCode = WebServerInterface.toUrlString(Integer.parseInt(_uniqueId), child.substring(child.lastIndexOf(SEPARATOR_CHAR) + 1));
				clientComponents.setChild(i, new StringElem(kickCode));
			}
		}

		public PluginComponents(String uniqueId, Element regInfo)
		{
			_uniqueId = uniqueId;
			// Requires every registered plugin record to have a COMPONENTS child.
			_pluginComponents = regInfo.getChild(uniqueId)
			                           .getChild(RegistrationTemplate.COMPONENTS);
		}
	}

	public GetPluginInfo(ListElem children)
	{
		_public = children.getChild(0)
		                  .booleanValue();
	}
}
