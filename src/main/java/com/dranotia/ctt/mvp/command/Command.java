package com.dranotia.ctt.mvp.command;

import java.util.Enumeration;

/**
 * A named NPA command carrying named attributes, each of which may also have a separate type value
 * stored beside it.
 */
public interface Command
{   
    /**
     * Sets the command name.
     * @param command - an npa command
     */
    public void setCommand(String command);
    
    /**
     * Sets an untyped attribute
     * @param name
     * @param value
     */
    public void setAttribute(String name, Object value);
    
    /**
     * Sets an attribute type
     * @param name
     * @param value
     */
    public void setAttributeType(String name, Object value);
    
    /**
     * @return the command name
     */
    public String getCommand();
    
    /**
     * @param name - the name of this attribute
     * @return value contained in this attribute
     */
    public Object getAttribute(String name);
    
    /**
     * @param name - the name of this attribute
     * @return the type stored for this attribute
     */
    public Object getAttributeType(String name);
    
	/**
	 * @return the list of attribute names
	 */
	public Enumeration getAttributes();

    /**
     * True if the command will not allow clear-text communication.
     * @return boolean
     */
    boolean isSendSecureOnly();
    
    /**
     * Sets the secure only flag.
     * @param sendSecureOnly boolean 
     */
    void setSendSecureOnly(boolean sendSecureOnly);
}
