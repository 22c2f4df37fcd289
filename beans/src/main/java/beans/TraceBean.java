package beans;

import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.StringElem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TraceBean {
    private ServerBean _sb;
    
    public TraceBean(ServerBean sb) {
        _sb = sb;
    }

    public String getTraceHost()
        throws ServerConnectionException, ServerOperationException {
        // Call the get Host command and retrieve the response, casting it to a StringElem
        return (((StringElem) _sb.callRule("Trace", new ListElem().add("getHost"))).stringValue());
    }

    public void setTraceHost(String host)
        throws ServerConnectionException, ServerOperationException {
        ListElem leParameters = new ListElem();
        leParameters.add("setHost");
        leParameters.add(new StringElem(host));
        // not bothering with reply
        _sb.callRule("Trace", leParameters);
    }

    public String getTracePort()
        throws ServerConnectionException, ServerOperationException {
        // Call the get Port command and retrieve the response, casting it to a IntegerElem
        int iPort =
            (((IntegerElem) _sb.callRule("Trace", new ListElem().add("getPort"))).intValue());
        // The server reports an unset port as -1, shown here as an empty string.
        return (iPort == -1 ? "" : Integer.toString(iPort));
    }

    public void setTracePort(String port)
        throws ServerConnectionException, ServerOperationException {
        // The reverse of getTracePort: empty maps back to -1; a non-numeric value throws
        // NumberFormatException.
        int iPort = (port.equals("") ? -1 : Integer.parseInt(port));
        ListElem leParameters = new ListElem();
        leParameters.add("setPort");
        leParameters.add(new IntegerElem(iPort));
        // not bothering with reply
        _sb.callRule("Trace", leParameters);
    }

    public ArrayList getTraceCategories()
        throws ServerConnectionException, ServerOperationException {
        // Call the get Categories command and retrieve the response, casting it to a ListElem
        ElementIterator iterator =
            ((ListElem) _sb.callRule("Trace", new ListElem().add("getCategories"))).iterator();
        ArrayList cats = new ArrayList();
        // Need to now iterate through the categories one by one
        while(iterator.hasNext()){
            ListElem category = (ListElem)iterator.next();
            // and create a Parameter bean from the categories
            Parameter p = new Parameter();
            // Each category must be a list of three strings: key, value, description.
            p.setKey(((StringElem)category.getChild(0)).stringValue());
            p.setValue(((StringElem)category.getChild(1)).stringValue());
            p.setDesc(((StringElem)category.getChild(2)).stringValue());
            cats.add(p);
        }
        // Sort the Parameters before returning
        Collections.sort(cats, new ParamComparator());
        return(cats);
    }
    
    public void setTraceCategory(Parameter category)
        throws ServerConnectionException, ServerOperationException {
        ListElem leCategories = new ListElem();
        leCategories.add("setCategory");
        leCategories.add(new StringElem(category.getKey()));
        leCategories.add(new StringElem(category.getValue()));
        // Note: We don't really worry about the reponse...
        _sb.callRule("Trace", leCategories);
    } // setTraceCategory(param)

    /**
     * Sends every category as a flat key, value, key, value sequence in a single call.
     */
    public void setTraceCategories(ArrayList categories)
        throws ServerConnectionException, ServerOperationException {
        ListElem leCategories = new ListElem();
        leCategories.add("setCategories");
        Iterator i = categories.iterator();
        while ( i.hasNext() ) {
            Parameter p = (Parameter) i.next();
            leCategories.add(new StringElem(p.getKey()));
            leCategories.add(new StringElem(p.getValue()));
        }
        _sb.callRule("Trace", leCategories);
    }
}
