/*
 * Translates between Command objects and XML packets. translateCommand copies a command's
 * attributes, plus a "methodName" taken from its dotted command name, into an XmlManagementData
 * and serializes them. translateData deserializes a packet into attributes, names a fresh Command
 * from them and copies the attributes onto it. Each call replaces the command and data fields left
 * by the previous call. Serialization and parsing errors are logged rather than thrown, so callers
 * get back the data or command as far as it was filled.
 */
package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.command.CommandFactory;
import com.dranotia.ctt.command.impl.CommandFactoryImpl;
import com.dranotia.ctt.translator.Translator;
import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transportImpl.XmlManagementData;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The translator implementation class for Xml protocol.
 * <p>
 */
public final class XmlTranslatorImpl implements Translator {
	/** Xml command names look like this:
	 *   Xml.Command. with minimum length 3
	 *   assertion is performed in XmlTranslatorImpl.getMethodName()
	 */
	private static final int MINIMUM_COMMAND_NAME_LENGTH = 3;

    /** The log4j instance for this class. */
    private static final Logger LOGGER = Logger.getLogger(XmlTranslatorImpl.class);

    /** The target Command to be persed. */
    private Command  command;
    
    /**
     * In requests this attribute carries the third segment of the command name; a response holding
     * it is named "Xml.Response." plus its value.
     */
    private static final String METHOD_NAME_KEY   = "methodName";
    
    private static final String XML_RESPONSE_PREFIX = "Xml.Response.";
    
    /** The data instance to be translated into Command */
    private XmlManagementData      data;
    
    /**
     * A response holding this key is named "Xml.Response.vm" and keeps its methodName attribute.
     */
    private static final String XMLVM_KEY = "isXmlvm";

    /** Command Factory for Xml commands **/
	private CommandFactory commandFactory = new CommandFactoryImpl();
	
	/**
	 * The command's attributes and methodName reach the packet only through serializeData; if it
	 * fails, the error is logged and the data is returned as serializeData left it.
	 */
	public ManagementData translateCommand(final Command  cmd,
            final DeviceData data)
    {
        this.command = cmd;
        this.data = new XmlManagementData(data);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("> in translateCommand: ");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("> " + this.command);
        }
        
        Map attributes = this.retrieveAttributes(cmd);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Attributes from command: " + attributes.toString());
        }
    	try {
    		this.data.serializeData(attributes);
	    } catch (Exception e) {
	    	if (LOGGER.isEnabledFor(Level.ERROR)) {
	    		LOGGER.error("Error serializing command in method translateCommand() in class XmlTranslatorImpl : " + attributes + e.getMessage());
	    	}
	    }
        
        return this.data;
    }
 
	/**
	 * Every call takes a new Command from the factory. setCommandName must run before
	 * reloadAttributes so that it can remove methodName first and keep it from being copied as an
	 * attribute. If deserialize throws, the fresh command is returned without a name or
	 * attributes.
	 */
	public Command translateData(final ManagementData pktMgtData) {

        this.command = commandFactory.getCommand();
        this.data = (XmlManagementData)pktMgtData;
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("> in translateData: " + new String(data.getPacket()));
        }
        
    	try {
            Map attributes = data.deserialize();
            setCommandName(attributes);
    		reloadAttributes(attributes);
        } catch (Exception e) {
	    	if (LOGGER.isEnabledFor(Level.ERROR)) {
	    		LOGGER.error("Error in translateData() ~: " +
	    				e.getMessage() + ".Perhaps the response includes" +
	    						" the non-valid or illigal XML characters.", e);
	    	}
	    }
	    
        return command;
    }
    
    /**
     * Builds an insertion-ordered copy so attributes serialize in the command's key order, with
     * methodName put last; if copying fails partway, the keys copied so far are kept and
     * methodName is still added.
     */
    private Map retrieveAttributes(Command cmd) {
    	Map retAttributes = new LinkedHashMap();
    	try {
    		Set keySet = cmd.getAttributes().keySet();
    		Iterator i = keySet.iterator();
    		while(i.hasNext()) {
    			String key = (String)i.next();
    			if (LOGGER.isDebugEnabled()) {
    				LOGGER.debug("retrieving: " + key);
    			}
    			retAttributes.put(key, cmd.getAttribute(key));
    		}
    	} catch (Exception e) {
    		if(LOGGER.isEnabledFor(Level.ERROR)) {
    			LOGGER.error("Error in retrieveAttributes()", e);
    		}
    	}
		retAttributes.put(METHOD_NAME_KEY, getMethodName(cmd));
    	return retAttributes;
    }

    /**
     * Reload the new Map attrs into the instance command.
     * 
     * @param attributes the Map.
     */
    private void reloadAttributes(final Map<String, Object> attributes)
    {
        Iterator<String> itr = attributes.keySet().iterator();
        while(itr.hasNext()) {
        	String key = itr.next();
        	if(LOGGER.isDebugEnabled()){
        		Object val =  attributes.get(key);
        		if (val != null) {
        			if(LOGGER.isDebugEnabled()) {
        				LOGGER.debug("Reloading " + key
        						+ "( " + val.getClass().getName() + " )");
        			}
        		} else {
        			if(LOGGER.isDebugEnabled()) {
        				LOGGER.debug("Reloading " + key
        						+ " (  Java null object )");
        			}
        		}
        	}
        	// Every key is copied, including keys whose value is null.
        	this.command.setAttribute(key, attributes.get(key));
        }
    }
    
    /**
     * Returns the third dot-separated segment, so "Xml.Command.getStatus" gives "getStatus". The
     * assert runs only when assertions are enabled; otherwise a name with fewer than three
     * segments throws ArrayIndexOutOfBoundsException.
     */
    private String getMethodName(Command aCommand) {
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info("getMethodName() - " + aCommand.getCommand());
    	}
        String[] cmd = aCommand.getCommand().split("\\.");
        // aCommand name should be 3 elements length - 
        // "Xml" + "." + "Command" + "." + methodName("Command")
    	assert(cmd.length >= MINIMUM_COMMAND_NAME_LENGTH);
    	return cmd[MINIMUM_COMMAND_NAME_LENGTH - 1];
	}
    
    /**
     * With methodName and isXmlvm, the name is "Xml.Response.vm". With methodName alone, it is
     * "Xml.Response.<methodName>" and methodName is removed so it is not reloaded. Without
     * methodName, the "event" value gives "Xml.Response.Alert.<event>", and a missing event yields
     * "Xml.Response.Alert.null".
     */
    private void setCommandName(Map attributes) {
    	if (attributes == null) {
    		throw new NullPointerException("attributes was null");
    	}
		if (attributes.containsKey(METHOD_NAME_KEY)) {
    		if (attributes.containsKey(XMLVM_KEY)) {
    			command.setCommand("Xml.Response.vm");
    		} else {
    			command.setCommand("Xml.Response." + attributes.get(METHOD_NAME_KEY));
    			attributes.remove(METHOD_NAME_KEY);
    		}
    	} else {
    		String event = (String)attributes.get("event");
    		command.setCommand("Xml.Response.Alert." + event);
    	}
    }
    
}
