package com.dranotia.lst.fragmentation.conduits;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

/**
 * The <code>GraphIDAccessor</code> class implements the conduits
 * <code>Accessor</code> interface and serves as a means of obtaining a
 * dispatch type for the visitor that implements them. This class is used by
 * both the <code>ReceiveMessage</code> and <code>SendMessage</code> classes
 * to obtain their respective graphID's for application to the send end of the 
 * Fragmentation Conduits.
 *
 */
public class GraphIDAccessor implements Accessor
{
    /**
     * Default Constructor.
     */
    public GraphIDAccessor()
    {
    	super();
	}

    /**
     * Extracts the graph id from the message and uses that as the dispatch
     * key.
     *
     * @param visitor
     *            the visitor object
     *
     * @return The graph id (an Integer object) from the passed Visitor object.
     */                                
    public Object getDispatchKey(Visitor visitor)                            
    {                                                                       
    	ConduitsMessage msg = (ConduitsMessage) ((MessageTransporter) visitor).getMessage();
    	
    	// The key is boxed so the mux can compare keys by value; equal IDs give equal keys.
    	return new Integer(msg.getGraphID());
    }

}
