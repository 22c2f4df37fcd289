package com.dranotia.ctt.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <tt>ParameterImpl</tt> provides a {@link java.util.Properties
 * java.util.Properties}-like interface to the various collections of default
 * and settable properties.  It implements and provides functionality that 
 * searches multiple property lists in a specific priority order.
 * 
 * <P>Each <TT>ParameterImpl</TT> object has its own set of default and 
 * settable properties.</P>
 * 
 */
public class ParameterImpl {

    private static Logger LOGGER = Logger.getLogger(ParameterImpl.class);

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------    
    
    /**
     * The property lists in the order they are searched.
     * 
     * <P>These <TT>Properties</TT> are searched in the following <STRONG>
     * precedence order</STRONG>: System properties, property overrides,
     * default properties.</P>
     * 
     * <P>A sorted table of the current non-system settings is available
     * through the {@link ParameterImpl#enumerate}() method.</P>
     */
    private final Properties[] PRECIDENCE_LIST;
    
    /** List identifier for embedded property. (Start) */
    private static final String EMBEDDED_KEY_START = "${";
    
    /** List identifier for embedded property. (End) */
    private static final String EMBEDDED_KEY_END = "}";
    
    
    // ------------------------------------------------------------------------
    // MEMBER VARIABLES
    // ------------------------------------------------------------------------

    /** Property overrides that can be changed dynamically. */
    private final Properties _settableProperties;

    /** Default property values. */
    private final Properties _defaultProperties;

    /** 
     * This constructor builds default and settable property lists using given
     * default parameters. If the specified parameters are <TT>null</TT> 
     * an exception is thrown. All values in the parameterDefaults are copied.
     * 
     * @param parameterDefaults default properties
     * @param parameterOverrides settable property overrides
     * @throws IllegalArgumentException if default or settableDefaults are null
     */
    public ParameterImpl(Properties parameterDefaults, 
                         Properties parameterOverrides){
        // Both lists are required; the one-argument constructor supplies an empty override list.
        if (parameterDefaults == null || parameterOverrides == null){
            throw new IllegalArgumentException("null parameters not allowed");
        }

        // putAll copies only the entries stored directly in the given Properties, not values
        // reachable through its own defaults chain; later changes by the caller are not seen here.
        _defaultProperties = new Properties();
        _defaultProperties.putAll(parameterDefaults);
        
        _settableProperties = new Properties();
        _settableProperties.putAll(parameterOverrides);  
        
        // System.getProperties() is used as is, not copied, so later System.setProperty calls are
        // visible. Because it is searched first, set() cannot override a key that also exists as a
        // system property.
        PRECIDENCE_LIST = new Properties[] {
                System.getProperties(),
                _settableProperties,
                _defaultProperties
        };
    }  

    /**
     * This constructor builds default and settable property lists.  The values
     * in parameterDefaults are copied.
     * 
     * @param parameterDefaults default properties 
     */
    public ParameterImpl(Properties parameterDefaults){
        this(parameterDefaults, new Properties());
    }

    
    /**
     * This method attempts to return the value associated with
     * the specified key in the <TT>Properties</TT> object.
     * The method searches for keys in the following <STRONG>
     * precedence order</STRONG>: System properties, property overrides,
     * default properties.  If the key cannot be found, the method
     * returns <TT>null</TT>.
     *
     * @param key the property key
     * @return the value in this <TT>ParameterImpl</TT> object
     * or null if the value isn't found.
     */
    public String get(String key){

        String value = null;
        
        // The search stops at the first list holding the key; an empty string counts as found and
        // hides lower lists.
        for (int i = 0; i < PRECIDENCE_LIST.length && value == null; i++) {
            
            value = PRECIDENCE_LIST[i].getProperty(key);
            
        }
        
        // Embedded ${key} references are resolved after the lookup, through the full precedence
        // order, via a recursive get().
        value = parseProperty(key, value);
        
        return value;
        
    }

     /**
     * This method attempts to return an integer associated with
     * the specified key in the <TT>Properties</TT> object.
     * The method searches for keys in the following <STRONG>
     * precedence order</STRONG>: System properties, property overrides,
     * default properties. If the key cannot be found, the default
     * value is returned. Strings representing hexadecimal values, for 
     * example "0x10", will be converted into their decimal values,
     * "16". Strings that start with zero will be interpreted as octal.
     *
     * @param key the property key
     * @param def the default value for the property.
     * @return the value in this <TT>ParameterImpl</TT> object
     * or def if the value isn't found or can't be parsed.
     */
    public int get(String key, int def){
        
        int returnVal = def;
        
        String tempReturnVal = get(key);
        
        try {
            
            if (tempReturnVal != null) {
                
                // Surrounding whitespace is allowed; " 0x10 " gives 16.
                String intVal = tempReturnVal.trim();
                
                // Only a lowercase "0x" is hex. "0X10" falls into the octal branch and fails,
                // returning def. "0x" alone and values above Integer.MAX_VALUE such as
                // "0xFFFFFFFF" also fail.
                if (intVal.startsWith("0x")){
                    returnVal = Integer.parseInt(intVal.substring(2), 16);
                } else if (intVal.startsWith("#")) {
                    returnVal = Integer.parseInt(intVal.substring(1), 16);
                } else if (intVal.startsWith("0") && intVal.length() > 1) {
                    returnVal = Integer.parseInt(intVal.substring(1), 8);                    
                } else {
                    returnVal = Integer.parseInt(intVal);
                }
                
            }
            
        } catch (Exception e){
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception in ParameterImpl.get()", e);
            }
        }
        return returnVal;

    }
    
    /**
     * This method attempts to return a long associated with
     * the specified key in the <TT>Properties</TT> object.
     * The method searches for keys in the following <STRONG>
     * precedence order</STRONG>: System properties, property overrides,
     * default properties. If the key cannot be found, the default
     * value is returned. Strings representing hexadecimal values, for 
     * example "0x10", will be converted into their decimal values,
     * "16". Strings that start with zero will be interpreted as octal.
     *
     * @param key the property key
     * @param def the default value for the property.
     * @return the value in this <TT>ParameterImpl</TT> object
     * or def if the value isn't found or can't be parsed.
     */
    public long get(String key, long def){
        
        long returnVal = def;
        
        String tempReturnVal = get(key);
        
        try {
            
            if (tempReturnVal != null) {
                
                String longVal = tempReturnVal.trim();
                
                // Same prefix rules as the int version: "0x"/"#" hex, leading "0" octal, otherwise
                // decimal.
                if (longVal.startsWith("0x")){
                    returnVal = Long.parseLong(longVal.substring(2), 16);
                } else if (longVal.startsWith("#")) {
                    returnVal = Long.parseLong(longVal.substring(1), 16);
                } else if (longVal.startsWith("0") && longVal.length() > 1) {
                    returnVal = Long.parseLong(longVal.substring(1), 8);                    
                } else {
                    returnVal = Long.parseLong(longVal);
                }
                
            }
            
        } catch (Exception e){
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception in ParameterImpl.get()", e);
            }
        }
        return returnVal;

    }
       
    /**
     * This method attempts to return the value associated with
     * the specified key in the <TT>Properties</TT> object.
     * The method searches for keys in the following <STRONG>
     * precedence order</STRONG>: System properties, property overrides,
     * default properties.  If the key cannot be found, the given default value
     * is returned.
     *
     * @param key the property key
     * @param def default value to use for the property
     * @return the value in this <TT>ParameterImpl</TT> object
     * or the default value or null if the value isn't found.
     */
    public String get(String key, String def){
        String tempReturnVal = get(key);
        // def is used only when the key is missing; an empty value is returned as is.
        if (tempReturnVal == null){
            tempReturnVal = def;
        }
        return tempReturnVal;
    }
    
 
    /**
     * This method attempts to return the boolean value associated with
     * the specified key in the <TT>Properties</TT> object.
     * The method searches for keys in the following <STRONG>
     * precedence order</STRONG>: System properties, property overrides,
     * default properties.  If the key cannot be found, the given default value
     * is returned.
     *
     * @param key the property key
     * @param def default value to use for the property
     * @return the value in this <TT>ParameterImpl</TT> object
     * or the default value if the value isn't found.
     */
    public boolean get(String key, boolean def){
        
        boolean returnVal = def;
        
        String tempReturnVal = get(key);
        if (tempReturnVal != null){
            // Only "true", in any case, gives true; any other present value, such as "yes" or "1",
            // gives false rather than def.
            returnVal = Boolean.valueOf(tempReturnVal).booleanValue();
        }
        
        return returnVal;

    }
    

    /**
     * Creates a copy of the internal settable properties.
     * @return copy of the settable properties
     */
    public Properties getSettableProperties(){
        Properties retval = new Properties();
        retval.putAll(_settableProperties);
        return retval;
    }
  

    /**
     * Sets the specified key to the given value.  If the key already
     * exists, the old value is overwritten.
     * 
     * @param key key that is changed with value.
     * @param value value to set.
     */
    public void set(String key, String value) {
        // Settable values override defaults but not system properties. Properties rejects a null
        // key or value with a NullPointerException.
        _settableProperties.put(key, value);
    }


    /**
     * Sets the specified key to the given value.  If the key already
     * exists, the old value is overwritten.
     * 
     * @param key key that is changed with value.
     * @param value value to set - will be converted to a String
     */
    public void set(String key, int value) {
        // The value is stored as a decimal string, so get(key, int) reads it back unchanged.
        _settableProperties.put(key, String.valueOf(value));
    }
    
 
    /**
     * 
     * @return the entire contents of all non-system properties whose keys do
     *         not start with "_", in a sorted list.  
     *         Each string is of the form "key=value".
     */
    public LinkedList enumerate(){

        // Collect all the keys in a sortable list
        final LinkedList sortedKeys = new LinkedList();
        final LinkedList retVal = new LinkedList();
        // The work is done on a merged snapshot, so System properties are excluded and overrides
        // win over defaults.
        final Properties temp = getAllNonSystemProperties();
        final Enumeration allKeys = temp.propertyNames();

        while (allKeys.hasMoreElements()) {
            final String key = (String)allKeys.nextElement();
            // Keys starting with "_" are hidden from this listing only; get() still returns them.
            if (!key.startsWith("_")) {
                sortedKeys.add(key);
            }
        }

        // Sort the keys list
        Collections.sort(sortedKeys);

        // build the return list
        for (final Iterator i = sortedKeys.iterator(); i.hasNext();) {
            final String key = (String)i.next();
            // Values are listed raw; embedded ${key} references are not resolved here.
            final String val = temp.getProperty(key);
            assert(val != null);
            retVal.add(key + "=" + val);
        }

        assert(retVal != null);
        return retVal;
    }

    
    /** 
     * Removes all default and settable properties.
     */
    public void clear(){
        // System properties are left untouched.
        _defaultProperties.clear();
        _settableProperties.clear();
        assert(_defaultProperties.isEmpty());
        assert(_settableProperties.isEmpty());
    }

    
   /**
    * Removes a key and its value from the internal lists. Does
    * not remove any system properties.
    * @param key key for properties entry that contains a value
    */
    public void remove(String key){
        
        // The key is dropped from both lists; a system property of the same name still answers
        // get().
        _defaultProperties.remove(key);
        _settableProperties.remove(key);

    }
    
   /**
    * 
    * @return a copy of all parameter overrides and defaults, the overrides
    * taking precedence.
    */
    public Properties getAllNonSystemProperties(){
        final Properties retval = new Properties();
        retval.putAll(_defaultProperties);
        // The overrides go in second so they replace defaults with the same key.
        retval.putAll(_settableProperties);
        return retval;
    }
    

    /**
      * Looks for embedded property values and parses accordingly. Properties are
      * defined using the format ${key}. If the embedded property isn't set, an
      * error is logged and the reference is removed from the value.
      * @param key key for property
      * @param value property value to parse
      * @return parsed value.
      */
    private String parseProperty(final String key, final String value) {
	    
	    assert(key != null);
	    
	    //special case handle null values - Properties.getProperty can return null properties
	    if (value == null) {
	        // A null value is passed straight through so callers can tell a missing key.
	        return value;
	    }
	    
	    StringBuffer buffer = new StringBuffer(value);
	    
	    try {
		    int startIndex = buffer.indexOf(EMBEDDED_KEY_START);
		    if (startIndex != -1) {
		        while (startIndex != -1) {
		            // With no "}" after "${", endIndex is -1 and substring throws. The catch below
		            // then returns the buffer as it stands: "a${b" comes back unchanged.
		            int endIndex = buffer.indexOf(EMBEDDED_KEY_END, startIndex);
		            // Example: "${home}/bin" with home=/opt gives embeddedKey "home" and the
		            // result "/opt/bin".
		            String embeddedKey = buffer.substring(startIndex + EMBEDDED_KEY_START.length(), endIndex);
		            
		            String embeddedValue = get(embeddedKey);
	                if (embeddedValue != null){
	                    buffer.replace(startIndex, endIndex + EMBEDDED_KEY_END.length(), 
	                            embeddedValue);
	                } else {
	                    if (LOGGER.isEnabledFor(Level.ERROR)){
	                        LOGGER.error("Unknown key: " + embeddedKey);
	                    }
	                    // An unknown reference is dropped: "x${nope}y" becomes "xy".
	                    buffer.replace(startIndex, endIndex + EMBEDDED_KEY_END.length(), "");
	                }
	                
	                // Scanning restarts at index 0 after each replacement, because replacing text
	                // shifts every later index.
	                startIndex = buffer.indexOf(EMBEDDED_KEY_START);
		        }
		    }
	    } catch (NullPointerException ex) {
	        // This should never happen since we check the parameters for null at the top of this method
	        assert(false) : "Unexpected NPE";
	    } catch (StringIndexOutOfBoundsException ex){
	        // Substitutions made before the bad reference are kept in the returned value.
	        if (LOGGER.isEnabledFor(Level.ERROR)){
	            LOGGER.error("Bad Embedded key in value");
	        }
	    }
	    
	    return buffer.toString();
	    
	}
    
}
