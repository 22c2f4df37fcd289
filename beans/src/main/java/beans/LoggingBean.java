/*
 * Wraps the server's logging controls in typed Java methods. Each call sends the "Logging" rule
 * through the shared ServerBean with a list whose first element names the operation and whose
 * later elements are its arguments, then casts the reply to the expected element type. Categories
 * come back as key/value/description triples and are sent as flat key/value pairs.
 */
package beans;

import core.BooleanElem;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class LoggingBean
{
	/**
	 * Connection used by every call; it is supplied by the caller and assigned only in the
	 * constructor.
	 */
	private ServerBean _sb;
	
	public LoggingBean(ServerBean sb)
	{
		_sb = sb;
	}
	
	public boolean isLoggingEnabled() throws ServerConnectionException, ServerOperationException
	{
		// The reply must be a BooleanElem; any other element type throws ClassCastException.
		return ((BooleanElem)_sb.callRule("Logging", new ListElem().add("isEnabled"))).booleanValue();
	}
	
	public void setLoggingEnabled(boolean enabled) throws ServerConnectionException, ServerOperationException
	{
		_sb.callRule("Logging", new ListElem().add("setEnabled").add(new BooleanElem(enabled)));
	}
	
	public String getLoggingSeverityLevel() throws ServerConnectionException, ServerOperationException
	{
		return ((StringElem)_sb.callRule("Logging", new ListElem().add("getSeverity"))).stringValue();
	}
	
	public void setLoggingSeverityLevel(String severityLevel) throws ServerConnectionException, ServerOperationException
	{
		_sb.callRule("Logging", new ListElem().add("setSeverity").add(new StringElem(severityLevel)));
	}

	public ArrayList getLoggingPossibleSeverityLevels() throws ServerConnectionException, ServerOperationException
	{
		// Each child of the reply list must be a StringElem, and the names are copied in the order
		// the server returns them.
		ElementIterator iterator = ((ListElem)_sb.callRule("Logging", new ListElem().add("getPossibleLevels"))).iterator();
		ArrayList severityLevels = new ArrayList();
		while(iterator.hasNext())
		{
			severityLevels.add(((StringElem)iterator.next()).stringValue());
		}
		return severityLevels;
	}
	
	public ArrayList getLoggingCategories() throws ServerConnectionException, ServerOperationException
	{
		ElementIterator iterator = ((ListElem)_sb.callRule("Logging", new ListElem().add("getCategories"))).iterator();
		ArrayList cats = new ArrayList();
		while(iterator.hasNext())
		{
			// Each category arrives as a list of at least three strings: key, value and
			// description, in that order.
			ListElem category = (ListElem)iterator.next();
			Parameter p = new Parameter();
			p.setKey(((StringElem)category.getChild(0)).stringValue());
			p.setValue(((StringElem)category.getChild(1)).stringValue());
			p.setDesc(((StringElem)category.getChild(2)).stringValue());
			cats.add(p);
		}
		// Sorted by key ignoring case, so "alpha" comes before "Beta".
		Collections.sort(cats, new ParamComparator());
		return cats;
	}
	public void setLoggingCategory(Parameter category) throws ServerConnectionException, ServerOperationException
	{
        ListElem leCategories = new ListElem();
        leCategories.add("setCategory");
        
        // Only the key and value follow the command; the description is not sent.
        leCategories.add(new StringElem(category.getKey()));
        leCategories.add(new StringElem(category.getValue()));
        
        _sb.callRule("Logging", leCategories);
	}
	public void setLoggingCategories(ArrayList categories) throws ServerConnectionException, ServerOperationException
	{
        ListElem leCategories = new ListElem();
        leCategories.add("setCategories");
        
        // Appends key then value for each Parameter, so two categories send setCategories, k1, v1,
        // k2, v2. An empty list sends the command alone.
        Iterator i = categories.iterator();
        while (i.hasNext())
        {
        	Parameter p = (Parameter)i.next();
        	leCategories.add(new StringElem(p.getKey()));
        	leCategories.add(new StringElem(p.getValue()));
        }
        
        _sb.callRule("Logging", leCategories);
	}
}
