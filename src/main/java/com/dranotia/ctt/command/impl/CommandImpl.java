package com.dranotia.ctt.command.impl;

import com.dranotia.ctt.command.Command;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.log4j.Logger;

/**
 * Represents the command from the application including command parameters and string.
 * @see com.dranotia.ctt.transport.Transport
 */
public final class CommandImpl implements Command 
{
    // Logger
    private static final Logger LOGGER = Logger.getLogger(CommandImpl.class);
    
    /**
     * Constructs an empty command.
     */
    public CommandImpl()
    {
        this("");
    }
    
    /**
     * Constructs a command with the command string.
     * 
     * @param command
     */
    public CommandImpl(String command)
    {
        setCommand(command);
    }

    /**
     * Sets the original command string.
     * 
     * @param commandString The command string
     */
    public void setCommand(String commandString)
    {
        if(commandString==null)
        {
            // Null is rejected so getCommand() never returns null; an empty string is allowed.
            throw new NullPointerException("parameter was null");
        }
        
        this.commandString=commandString;
    }

    /**
     * Returns the command string
     * 
     * @return a string
     */
    public String getCommand()
    {
        return commandString;
    }

    /**
     *  sets an attribute for the command string
     * @param name          The name of the attribute
     * @param value         The value of the attribute
     */
    public void setAttribute(String name, Object value)
    {
        if (LOGGER.isDebugEnabled()) 
        {
            LOGGER.debug("setAttribure() - " + name + ":" + value);
        }
        // A null name is rejected, while a null value is stored as given.
        if (name == null) 
        {
            throw new NullPointerException("Attribute was null");
        }
        attributes.put(name,value);
    }
    
    /**
     * Gets an attribute from the command string using a name
     * @param name      The name of the attribute to get
     * @return          The attribute value.
     */
    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }
    
    /**
     *  Gets the attributes property for the command string
     * @return The attributes for the command
     */
    public Map<String, Object> getAttributes()
    {
        // Shallow copy
        return new LinkedHashMap<String, Object>(attributes);
    }

    /**
     *  sets the attributes property for the command string
     * @param map    The attributes to set.
     */
    public void setAttributes(Map<String, Object> map)
    {
        if(map==null)
        {
            throw new NullPointerException("attributes were null");
        }

        // Copied, so later changes to the caller's map do not alter this command.
        attributes=new LinkedHashMap<String, Object>(map);
    }

    public Enumeration getAttributeEnumeration()
    {
        // Backed by the live key set; a setAttribute call that adds a key during enumeration can
        // make the enumeration fail.
        return Collections.enumeration(attributes.keySet());
    }
    
    /**
     * Adds an element to the parsed data of the command
     */
    public void addElementToParsedData(String key, Object data)
    {
    	// Unlike attributes, no null check is made on the key here.
    	this.parsedData.put(key, data);
    }
    
    /**
     * Retrieves an element from the parsed data
     */
    public Object getElementfromParsedData(String key)
    {
    	return (this.parsedData.get(key));
    }
    
    public Map<String, Object> getParsedData() {
		// Returns the live map, not a copy, so callers' changes alter this command's parsed data.
		return this.parsedData;
	}
   
    @Override
    public String toString()
    {
        return ReflectionToStringBuilder.toString(this);
    }
    
    private Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    
    private Map<String, Object> parsedData = new LinkedHashMap<String, Object>();

    /**
     * Set by every constructor through setCommand, so it is never null after construction.
     */
    private String commandString;
}
