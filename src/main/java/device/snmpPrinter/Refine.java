package device.snmpPrinter;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

/**
 * The Refine operation sets the class of the target object so as to
 * optimize some behavior dependent on the object class.
 * The possible new classes are determined by the refine data set for
 * the object class.  Based on that data, this operation will search
 * the device for the appropriate new class.
 *  <em><b>Class path: device.snmpPrinter.Refine</b></em>
 *
 * @param target must have table element located in the context under
 *        <tt>_refineData</tt> in the object store
 */
public final class Refine extends OperationElem {
	private static final String TRACE_KEY = "device.refine";

	/**
	* Set class of target object based on refine data and how matches
	* with data found within device.
	*
	* @exception NoSuchElementException thrown if refine data not found or
	*                          snmp printer data not found.
	*/
	public Element eval (Element target, ListElem args) {
		// Refine data entries are tried in order, and the first class whose tokens match wins.
		StringElem cl = findRefineClass(target, target.getChild("_refineData"));
		log.write(TRACE_KEY, Severity.INFORMATION,
			"refineClass = " + cl);
		Element identity;
		// With no refined class, the identity is "prt<family>:" followed by the serial number,
		// else the MAC, else the display address with dots turned into colons.
		if (cl == null) {
			// Create a temporary identity
			String family = target.getChild("family").stringValue();
			
			// Check to see if refinement failed
			logIfUnableToRefine(target, family);
			
			try {
				String serialNumber = target.getChild("configuration")
				                            .getChild("summary")
				                            .getChild("serialNumber")
				                            .stringValue();
				// An empty serial is treated as missing, so the lookup falls through to the MAC.
				if (serialNumber == null || serialNumber.length() == 0) {
					throw new NoSuchElementException();
				}
				identity = new StringElem(
				        new StringBuffer().append("prt").append(family)
				                          .append(":").append(serialNumber)
				                          .toString());
			} catch (NoSuchElementException e) {
				try{
					String mac = target.getChild("configuration")
					                   .getChild("macAddress").stringValue();
					identity = new StringElem( 
						new StringBuffer().append("prt").append(family)
						                  .append(":").append(mac)
						                  .toString());
				}catch(NoSuchElementException ex){
					String address = target.getChild("getAddress")
					                        .getChild("transportAddress")
					                        .getChild("getDisplayString")
					                        .stringValue();
					identity = new StringElem(
						new StringBuffer().append("prt").append(family)
						                  .append(":")
						                  .append(address.replace('.', ':'))
						                  .toString());		
				}
			}
		} else {
			// Reset the class, and call refine
			ObjectStore.changeClass(target, cl.stringValue());
			// After the class changes, "refine" is dispatched under the new class, which supplies
			// the identity.
			identity = ObjectStore.callMethod(target, "refine", args);
		}
        // Evaluate the family ID of the target
        target.getChild("familyId");
        return identity;
    }
    
    /**
     * Log an error message if refinement failed. Logic to detect failed
     * refinement.
     * 
     * @param target
     * @param familyName
     */
    private void logIfUnableToRefine(Element target, String familyName) {
    	try {
    		// Staying at the generic "SnmpPrinter" family is logged as a possible failed
    		// refinement and does not stop processing.
    		if ("SnmpPrinter".equals(familyName)) {
    			// Create an error if refine failed
    			String address = target.getChild("getAddress")
    			                       .getChild("transportAddress")
    			                       .getChild("getDisplayString")
    			                       .stringValue();
				log.write(TRACE_KEY, Severity.ERROR, 
				          new StringBuffer("Device at ").append(address)
				              .append(" refined as an SnmpPrinter, ")
				              .append("which could be an error, if this is a ")
				              .append("misbehaving SNMP device")
				              .toString());
			}
        } catch (ObjectStoreException e) {
            log.write(TRACE_KEY, Severity.ERROR, 
                "Exception trying to retrieve refine class", e);
        }
    }

    /**
     * Get the name to which the target object's class should be set.
     * This name is determine by matching the criteria contained within
     * the refine data set with the real data contained in the device
     * corresponding to the target object.
     * @param target      the object for which a class name is to
     *                    be determined.
     * @param refineData  the set of data used to match with the real data
     *                    for the target object.
     *
     * @return class name to which target object should be set.  If
     *         no class match determined, return null.
     *
     * @exception NoSuchElementException thrown if refine data malformed.
     */
    private StringElem findRefineClass(Element target, Element refineData) {
	ElementIterator it = refineData.iterator();
	
	while (it.hasNext()) {
	    Element criteria = it.next();
	    Element tokens   = criteria.getChild("tokens");
	    String method    = criteria.getChild("method").stringValue();
	    // The read makes a missing "location" throw before parsing, treating the entry as
	    // malformed instead of skipping it.
	    criteria.getChild("location");
	    try {
		String realDataValue = SnmpParse.parseSnmpValue(target, 
				criteria, true);
		if (isMatchAny(realDataValue, method, tokens)) {
		    // Success!  Found new class name
		    return (StringElem) criteria.getChild("className");
		}
	    } catch (NoSuchElementException ex) {
		// Some data not found; that's OK, we just 
		// go on to the next.
	    }
	}
	return null;
    }
    
    
    /**
     * Use the given match method to compare the first argument with each
     * of the strings contained in the last argument.  If the comparison
     * succeeds for any single comparison, return true.  Otherwise,
     * return false.
     */
    private boolean isMatchAny(String realValue, String method, 
	    Element tokens) {
	int numTokens = tokens.getNumChildren();
	for (int i = 0; i < numTokens; i++) {
	    Element tokenElem = tokens.getChild(i);
	    String token = tokenElem.stringValue();
	    if (isMatch(realValue, method, token)) {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Return true if realValue matches expectedValue in the given way.
     *
     * @param realValue will be treated as a string
     * @param method is the match method.  One of "equals", "startsWith",
     *        "endsWith", "indexOf", "true", "null".  Each may be
     *        preceded by "!" to indicate a logical NOT.
     * <br>equals   -- realValue string must be equal to expectedValue string
     * <br>startsWith -- realValue string must start with expectedValue string
     * <br>endsWith -- realValue string must end with expectedValue string
     * <br>indexOf -- realValue string must contain the expectedValue string
     * <br>true -- always return true.
     * <br>null -- return true if realValue is null, false otherwise.  Note that
     *             any other non-null value of realValue will be converted
     *             to a string (in which case the null is never true).
     * (<b>Yes, it's confusing.</b>)
     * @param expectedValue the value which realValue will be compared to
     *        (if the method not "null").
     */
    private boolean isMatch(String realValue, String method, 
	    String expectedValue) {
	// A null value matches only the plain "null" method; "!null" and every other method give false
	// here.
	if (realValue == null) {
	    return method.equals("null");
	}
	
	boolean isNotted = false;
	if (method.startsWith("!")) {
	    isNotted = true;
	    method = method.substring(1);
	}
	
	// We found string to match.  Now process the test for equality.
	if (method.equals("equals")) {
	    // The device value is trimmed but the token is not, so a token with spaces around it can
	    // never match.
	    return isNotted ^ realValue.trim().equals(expectedValue);
	} else if (method.equals("startsWith")) {
	    return isNotted ^ realValue.trim().startsWith(expectedValue);
	} else if (method.equals("endsWith")) {
	    return isNotted ^ realValue.trim().endsWith(expectedValue);
	} else if (method.equals("indexOf")) {
	    return isNotted ^ (-1 != realValue.trim().indexOf(
		    expectedValue));
	} else if (method.equals("null")) {
	    return isNotted ^ (realValue == null);
	} else if (method.equals("true")) {
	    return !isNotted;
	}
	// Unknown match method
	throw new IllegalArgumentException();
    }
}
