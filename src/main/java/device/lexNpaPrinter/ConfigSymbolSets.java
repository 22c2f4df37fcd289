/*
 * Reads the device's list of symbol sets with one request and stores the result on the device.
 * eval builds one map for each reply entry i from fields prefixed "i.": the set id, a 64-bit
 * complement id joined from two halves, the length and the name. It logs a warning for each
 * missing field. The non-empty maps are collected into a list that is stored under this element's
 * name and returned.
 */
package device.lexNpaPrinter;

import com.dranotia.ctt.mvp.command.Command;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NumberElem;
import core.ObjectStore;
import core.OperationElem;

import logging.Severity;
import logging.log;

import util.ObjectModel;

/**
 * This class queries the SymbolSet's available on the device and updates the objectModel for those Symbol Sets.
*/
public class ConfigSymbolSets extends OperationElem {

	/**
	 * On any exception the failure is logged and the list gathered so far is returned without
	 * being stored on the device.
	 */
	public Element eval(Element sysDevice, ListElem args) {
		
		ListElem results = new ListElem();
        
		try {
			
            Element dev = ObjectModel.getDevice(sysDevice);
            
			Command command= null;
          
			command = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Npa.Request.DranotiaExtension.ReadWriteVariables.SymbolSetList"));
			
		  	Element response = ObjectStore.callMethod("commands", "sendCommand",
                new ListElem().add(dev).add((Element) command));
   		
            // numSymbols bounds the loop, and entries are numbered from 0.
            int numberOfSymbolSets = response.getChild("numSymbols").intValue();
            
            Element symbolSetValue = null;
            Element hiComplimentId = null;
            Element lowComplimentId = null;
            Long symbolSetComplimentId = null;      
                 
           	for(int i = 0; i< numberOfSymbolSets; i++) {

			  	symbolSetValue = new MapElem();
			  	
			  	if(response.hasChild((new Integer(i)).toString()+".symbolSetId"))	{			
           			symbolSetValue.addChild(response.getChild((new Integer(i)).toString()+".symbolSetId"), "symbolSetId");
           		}else {
           			log.write("SymbolSetsLists.high", Severity.WARNING,(new Integer(i)).toString()+".symbolSetId"+" doesnot exist."); 
           		}
           		
           		// Both halves must be present; with only one of them, no complement id is recorded
           		// for the entry.
           		if(response.hasChild((new Integer(i)).toString()+".charComplimentIdHigh")&&response.hasChild((new Integer(i)).toString()+".charComplimentIdLow")) {	
           			hiComplimentId = response.getChild((new Integer(i)).toString()+".charComplimentIdHigh");
           			lowComplimentId = response.getChild((new Integer(i)).toString()+".charComplimentIdLow");
           			// the low word is unsigned; keep its sign bit out of the high word
           			symbolSetComplimentId = new Long(((long)hiComplimentId.intValue()) << 32 | ((long)lowComplimentId.intValue() & 0xFFFFFFFFL));
           			// Example: a high half of 1 and a low half of -1 give (1 << 32) | 0xFFFFFFFF =
           			// 8589934591. Without the mask, the low value would sign-extend to all ones
           			// and the result would be -1.
           			symbolSetValue.addChild(new NumberElem(symbolSetComplimentId), "charComplimentId");
           		}else {
           			log.write("SymbolSetsLists.high", Severity.WARNING,(new Integer(i)).toString()+".charComplimentIdHigh/charComplimentIdLow "+" doesnot exist."); 
           		}
           			  		
           		if(response.hasChild((new Integer(i)).toString()+".length"))	{			
           			symbolSetValue.addChild(response.getChild((new Integer(i)).toString()+".length"), "length");
           		}else {
           			log.write("SymbolSetsLists.high", Severity.WARNING,(new Integer(i)).toString()+".length"+" doesnot exist."); 
           		}
           		
           		if(response.hasChild((new Integer(i)).toString()+".symbolSetName"))	{			
           			symbolSetValue.addChild(response.getChild((new Integer(i)).toString()+".symbolSetName"), "symbolSetName");
           		}else {
           			log.write("SymbolSetsLists.high", Severity.WARNING,(new Integer(i)).toString()+".symbolSetName"+" doesnot exist."); 
           		}
           		
           		// An entry with none of the four fields is dropped, so the list can be shorter
           		// than numSymbols.
           		if(symbolSetValue.getNumChildren()!=0)
           		  results.add(symbolSetValue);
           		
           	}
           	
           	
            // The list is stored on the device only on this success path.
            sysDevice.addChild(results, getName());
            return results;
        } catch (Exception ex) {
        	
        	ObjectModel.logWithDevice(sysDevice, "device.Fonts", Severity.ERROR,
                    "ConfigSymbolSets.eval() ::: Details below:-", ex);          
        }
    
        return results;
    }

    /**
     * Constructor.
     * 
     * @param args
     *            empty.
     */
    public ConfigSymbolSets(ListElem args) {

    }
}
