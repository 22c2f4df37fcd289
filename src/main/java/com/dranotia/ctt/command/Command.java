package com.dranotia.ctt.command;

import java.util.Enumeration;
import java.util.Map;

/**
 * Represents the command from the application including command parameters and string.
 * @see com.dranotia.ctt.transport.Transport
 */
public interface Command 
{
    /**
     * Sets the original command string.
     * 
     * For a command loaded from a sydavel file,
     * regardless of whether or not the command contains any escaped replacement parameters,
     * we keep the original command string and remove the command name from the
     * front of the string.
     * For example, if we have the following string:
     * 
     * display {param1}
     * 
     * we will keep the following as the command string:
     *  {param1}
     *  
     *  Note that this string is absolutely as it appears in the input file.
     *  
     * @param commandString - the command string
     */
    public void setCommand(String commandString);
    
    /**
     * Returns the actual command string
     * @return The command string
     */
    public String getCommand();
   
    /**
     *  sets an attribute for the command string
     * @param attribute     The name of the attribute
     * @param value         The value of the attribute
     */
    public void setAttribute(String attribute, Object value);
 
    /**
     *  retrieves an attribute from the command string using a name
     * @param attribute The name of the attribute to get
     * @return          The attribute value.
     */
    public Object getAttribute(String attribute);
    
    /**
     * Returns an enumeration of the attribute names
     * @return an enumeration of type java.lang.String
     */
    public Enumeration getAttributeEnumeration();

    /**
     *  sets the attributes property for the command string
     * @param attributes    The attributes to set.
     */
    public void setAttributes(Map<String, Object> attributes);

    /**
     *  Gets the attributes property for the command string
     * @return The attributes for the command
     */
    public Map<String, Object> getAttributes();
    
    /**
     * Adds an element as part of parsed data to command
     * @param data
     * @param key 
     */
    public void addElementToParsedData(String key, Object data);
    
    /**
     * get an element from the parsed data.
     * @param key
     * @return data 
     */
    public Object getElementfromParsedData(String key);
    
    /**
     * get parsed data.
     * @return parsed data 
     */
    public Map<String, Object> getParsedData();
}
