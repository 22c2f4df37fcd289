/*
 * Gives typed access to server-side parameters. Every request goes through the ServerBean's
 * "Parameter" rule as a ListElem whose first element names the operation and whose remaining
 * elements carry its arguments. Reads cast the reply to the expected element type. getParameters
 * turns each returned map into a Parameter, fills in defaults for missing fields and sorts the
 * result.
 */
package beans;

import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class ParametersBean
{
	private ServerBean _sb;

	public ParametersBean(ServerBean sb)
	{
		_sb = sb;
	}

	public String getParameter(String paramName)
		throws ServerConnectionException, ServerOperationException
	{
		// The request is ["get", paramName], and the reply is expected to be a single StringElem.
		return ((StringElem)_sb.callRule("Parameter",
				new ListElem().add("get").add(paramName))).stringValue();
	}

	public ArrayList getParameters()
		throws ServerConnectionException, ServerOperationException
	{
		ArrayList parameters = new ArrayList();
		// The "getAll" reply is a list whose children are each one MapElem describing a parameter.
		ListElem leParameters = (ListElem) _sb.callRule("Parameter", new ListElem().add("getAll"));

		Enumeration iterator = leParameters.getChildren();

		while (iterator.hasMoreElements())
		{
			MapElem elem = (MapElem) iterator.nextElement();
			Parameter p = new Parameter();
			p.setKey(elem.getChild("key").stringValue());
			p.setValue(elem.getChild("value").stringValue());
			// Key and value are read unconditionally, while every other field is optional. A
			// missing description becomes "**" plus the key, so key "port" gives "**port".
			if (elem.hasChild("desc"))
				p.setDesc(elem.getChild("desc").stringValue());
			else
				p.setDesc("**" + p.getKey());
			if (elem.hasChild("disable"))
				p.setDisable(elem.getChild("disable").stringValue());
			if (elem.hasChild("min"))
				p.setMin(elem.getChild("min").stringValue());
			if (elem.hasChild("max"))
				p.setMax(elem.getChild("max").stringValue());
			if (elem.hasChild("defaultValue"))
				p.setDefaultValue(elem.getChild("defaultValue").stringValue());
			if (elem.hasChild("type"))
				p.setType(elem.getChild("type").stringValue());
			else
				p.setType("string");

			if (elem.hasChild("needsRestart"))
				p.setNeedsRestart(elem.getChild("needsRestart").stringValue());
			else
				// assume a parameter needs a restart if not specified
				p.setNeedsRestart("true");

			// The runtime-parameter check below can still override this server value, because it
			// runs afterwards.
			if (elem.hasChild("readOnly"))
				p.setReadOnly(elem.getChild("readOnly").stringValue());

			// runtime parameters are always read-only
			if (p.getDesc().equals("(runtime parameter)"))
				p.setReadOnly("true");

			parameters.add(p);
		}
		Collections.sort(parameters, new ParamComparator());

		return parameters;
	}

	public void setParameter(Parameter p)
		throws ServerConnectionException, ServerOperationException
	{
		ListElem leParameters = new ListElem();

		leParameters.add("set");
		leParameters.add(new StringElem(p.getKey()));
		// Sends a three-element list: ["set", key, value].
		leParameters.add(new StringElem(p.getValue()));

		_sb.callRule("Parameter", leParameters);
	}

	public void setParameters(ArrayList vParams)
		throws ServerConnectionException, ServerOperationException
	{
		ListElem leParameters = new ListElem();

		// Pairs follow flat after the operation name, so two parameters give ["setMulti", k1, v1,
		// k2, v2], and an empty list sends only ["setMulti"].
		leParameters.add("setMulti");

		Iterator i = vParams.iterator();

		while (i.hasNext())
		{
			Parameter p = (Parameter) i.next();
			leParameters.add(new StringElem(p.getKey()));
			leParameters.add(new StringElem(p.getValue()));
		}

		_sb.callRule("Parameter", leParameters);
	}

	public String getAbsolutePath(String filename)
		throws ServerConnectionException, ServerOperationException
	{
		return ((StringElem)_sb.callRule("Parameter",
				new ListElem().add("getAbsolutePath").add(filename))).stringValue();
	}
}
