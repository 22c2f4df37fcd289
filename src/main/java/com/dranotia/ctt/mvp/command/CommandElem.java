/*
 * Stores a command as a map of typed child elements: setAttribute wraps each Java value in a
 * matching element kind and getAttribute reads it back. Type entries share the same map under a
 * "_type_" prefix. The command name is kept in a field outside the map and doubles as the
 * element's string value, and the secure-only flag is a plain field as well.
 */
package com.dranotia.ctt.mvp.command;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.NullElem;
import core.NumberElem;
import core.ObjectElem;
import core.StringElem;

import java.util.Enumeration;

public class CommandElem extends MapElem implements Command
{
    private String      _commandName;
    private boolean     _sendSecureOnly = false;    // defaults to false
    
    public CommandElem() {       
    }

	public CommandElem(String commandName) {
		setCommand(commandName);
	}

	public void setCommand(String commandName) {
        _commandName = commandName;
    }
    
    public String getCommand() {
        return _commandName;
    }
    
    /**
     * Integer is tested before Number so integers become IntegerElem rather than NumberElem; null
     * maps to the shared NullElem instance and booleans to the shared TRUE or FALSE constant.
     */
    public void setAttribute(String name, Object value) {
        Object e;
        if (value == null)
            e = NullElem.getInstance();
        else if (value instanceof String)
            e = new StringElem((String) value);
        else if (value instanceof Integer)
            e = new IntegerElem((Integer) value);
        else if (value instanceof Number)
            e = new NumberElem((Number) value);
        else if (value instanceof Boolean)
            e = (((Boolean) value).booleanValue() ? BooleanElem.TRUE : BooleanElem.FALSE);
        else
            e = new ObjectElem(value);
        
        addChild((Element) e, name);
    }
    
    /**
     * Type entries live in the same child map as values, so a type for "x" and an attribute
     * literally named "_type_x" use one key.
     */
    public void setAttributeType(String name, Object value) {
        setAttribute("_type_" + name, value);
    }
    
    public Object getAttribute(String name) {
        try {
            Element e = getChild(name);
            // Only ObjectElem values come back as the original object; every other kind is
            // returned as its string value, so an Integer stored earlier is read back as a String.
            if (e instanceof ObjectElem)
                return ((ObjectElem) e).objectValue();
            else
                return e.stringValue();
        }
        catch (NoSuchElementException nseEx) {
            return null;
        }
    }
    
    public Object getAttributeType(String name) {
        return getAttribute("_type_" + name);
    }
    
    public Enumeration getAttributes() {
    	return getChildNames();
    }
    
    public Enumeration getValues() {
    	return getChildren();
    }
    
    // the command name serves as the string value
    public String stringValue() throws NotSupportedException {
    	// With the no-argument constructor and no setCommand call, the name is null and this
    	// throws NullPointerException.
    	return new String(_commandName);
    }
    
    public boolean isSendSecureOnly() {
        return _sendSecureOnly;
    }
    
    public void setSendSecureOnly(boolean sendSecureOnly) {
        _sendSecureOnly = sendSecureOnly;
    }
}
