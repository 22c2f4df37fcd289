/*
 * Asks the device for the font details of one interpreter and records the fonts it reports under
 * the device element. eval looks up that interpreter's logical unit id in the device
 * configuration, using the font type given at construction. It sends one font request for that
 * unit and checks that the reply names the same unit with a positive font count. It then turns
 * each reported font description into a map of parsed fields. Those maps are listed inside a map
 * keyed by the reply's font description type, which is stored on the device under this element's
 * name and returned.
 */
package device.lexNpaPrinter;

import core.Element;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import logging.Severity;
import logging.log;

import transport.rules.CommunicationException;

import util.ObjectModel;

/**
 * This class queries the fonts available(on printer or storage devices) for different fonttypes like PCL etc 
 * from the device and updates the objectModel for those fonts.
*/
public class ConfigPclFonts extends  LazyEvalElem {
    /**
     * The font type set when this instance was constructed.
     */
    private String fontType = null;
    
	/**
	 * Returns the results map, or the string "pclInterpreterNotLoadedError" when the reply fails
	 * the unit or count check; in that error case nothing is stored on the device. A
	 * CommunicationException reaches the caller. Any other exception is logged and the possibly
	 * empty map is returned.
	 */
	public Element eval(Element sysDevice, ListElem args) {
	
	    Element ret = new MapElem();
		try {		  
            Element dev = ObjectModel.getDevice(sysDevice);           
            
            Element mibVars = dev.getChild("configuration").getChild("interpreters");
            
            // The id is read from configuration.interpreters.name.<fontType>.id; only a positive
            // id leads to a request below.
            int logicalUnitId = mibVars.getChild("name").getChild(fontType).getChild("id").intValue();
            
            // When this test fails, no command is sent and ret stays empty, but it is still stored
            // on the device at the end.
            if(mibVars.getChild("name").hasChild(fontType)&&logicalUnitId > 0 ) {
    			
    			// The request carries the logical unit, so the reply describes that interpreter's
    			// fonts.
    			Element fontInterpreterCommand = ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Npa.Request.InterpreterCharacteristics.Font"));
    			fontInterpreterCommand.addChild("logicalUnit", new IntegerElem(logicalUnitId));
    			
    			Element response = ObjectStore.callMethod("commands", "sendCommand",
                    new ListElem().add(dev).add(fontInterpreterCommand));
                    
                if (response.hasChild("logicalUnit")) {
                    // Rejects a reply for a different unit than the one requested, or one that
                    // reports zero or a negative number of fonts.
                    if (logicalUnitId != response.getChild("logicalUnit").intValue()||response.getChild("numFonts").intValue()<=0) {
                         ObjectModel.logWithDevice(sysDevice,"device.Fonts", Severity.ERROR,
                                "ConfigPclFonts.eval() ::: LogicalUnit Id doesnot match the one requested for or invalid logical unit Id.");
                         return new StringElem("pclInterpreterNotLoadedError");
                    }
                }
                 else {
                   ObjectModel.logWithDevice(sysDevice,"device.Fonts", Severity.ERROR,
                            "ConfigPclFonts.eval() ::: LogicalUnit and/or other font details doesnot exist in the response data packet.");
                     return new StringElem("pclInterpreterNotLoadedError");
                }
                
                // Summary fields are copied from the reply as they are; fontList is filled by the
                // loop below.
                Element pclInterpreterFontChara = new MapElem();
                
                pclInterpreterFontChara.addChild("logicalUnit",response.getChild("logicalUnit"));
                pclInterpreterFontChara.addChild("numFonts",response.getChild("numFonts"));
               pclInterpreterFontChara.addChild("fontDescType",response.getChild("fontDescType"));
                ListElem fontListElement = new ListElem();
              pclInterpreterFontChara.addChild("fontList",fontListElement);
                // Font i is read from reply fields keyed "i.fontDesc", "i.fontStorageType" and
                // "i.fontStorageTypeIdentifier", with i running from 0 to numFonts minus one.
                int numberOfFonts = response.getChild("numFonts").intValue();
                Element fontInfo = null;
                String fontDescrip = null;
               Element fontDescription = null;
                int k;
                String numberAsString = null;
                
                for(int i = 0; i< numberOfFonts; i++) {
                        fontInfo = new MapElem();
                        numberAsString = String.valueOf(i);
                        fontDescription = response.getChild(numberAsString+".fontDesc");
    	                fontDescrip = fontDescription.stringValue();
  
                        // The description is one string of key and value fields. The value starts
                        // one character past the key and is trimmed. For a description such as
                        // "name=Courier; ssid=3;", k is 0, the value starts at index 5 and the
                        // result is "Courier". A missing key only logs a warning and leaves that
                        // field out of the font map.
                        if((fontDescrip.indexOf("name"))!=-1)
                        {
                            k = fontDescrip.indexOf("name");
                            // Like the other fields, this one ends at the first ';' after the key.
                            fontInfo.addChild(new StringElem(fontDescrip.substring(k+"name".length()+1, fontDescrip.indexOf(";", k)).trim()),"name");
                        }else{
                            log.write("PclFontLists.high", Severity.WARNING,numberAsString+".name"+" doesnot exist for "+dev.getRepresentation().substring(18)); 
                        }
                        
                        // ssid, position and ccid use the same rule as name; each indexOf finds
                        // the first occurrence of the key text anywhere in the description.
                        if((fontDescrip.indexOf("ssid"))!=-1)
                        {
                            k = fontDescrip.indexOf("ssid");
                             fontInfo.addChild(new StringElem(fontDescrip.substring(k+"ssid".length()+1, fontDescrip.indexOf(";", fontDescrip.indexOf("ssid"))).trim()),"ssid");
                        }
                        else{
                            log.write("PclFontLists.high", Severity.WARNING,numberAsString+".ssid"+" doesnot exist for "+dev.getRepresentation().substring(18)); 
                        }
                       
                        if((fontDescrip.indexOf("position"))!=-1)
                        {
                            k = fontDescrip.indexOf("position");
                            fontInfo.addChild(new StringElem(fontDescrip.substring(k+"position".length()+1, fontDescrip.indexOf(";", fontDescrip.indexOf("position"))).trim()),"position");
                        }else{
                            log.write("PclFontLists.high", Severity.WARNING,numberAsString+".position"+" doesnot exist for "+dev.getRepresentation().substring(18)); 
                        }
                        
                         if((fontDescrip.indexOf("ccid"))!=-1)
                         {
                            k = fontDescrip.indexOf("ccid");
                            fontInfo.addChild(new StringElem(fontDescrip.substring(k+"ccid".length()+1, fontDescrip.indexOf(";", fontDescrip.indexOf("ccid"))).trim()),"ccid");
                         }else{
                            log.write("PclFontLists.high", Severity.WARNING,numberAsString+".ccid"+" doesnot exist for "+dev.getRepresentation().substring(18)); 
                         }
                                                  
                        // The raw description element is kept next to the fields parsed from it,
                        // together with the two storage fields.
                        fontInfo.addChild("fontStorageType", response.getChild(numberAsString+".fontStorageType"));
                        fontInfo.addChild("fontStorageTypeIdentifier", response.getChild(numberAsString+".fontStorageTypeIdentifier"));
                        fontInfo.addChild("fontDesc",fontDescription);
                        
                        fontListElement.add(fontInfo);                    
    		}
    		
    		// The whole font block is filed under the reply's fontDescType string, so ret holds
    		// one entry.
    		ret.addChild(response.getChild("fontDescType").stringValue(),pclInterpreterFontChara);
            }
    		
            // Stored under this element's name even when ret is empty.
            sysDevice.addChild(ret, getName());
            
    	} catch (CommunicationException ce){
              // Communication failures are rethrown rather than logged, so only other failures
              // reach the generic handler below.
              throw ce;
       
        } catch (Exception ex) {
        	ObjectModel.logWithDevice(sysDevice, "device.Fonts", Severity.ERROR,
                    "ConfigPclFonts.eval() ::: Details below:-", ex);
        }
        
     return ret; 
    }
    
    /**
     * Constructor.
     * @param args  first element is the font type.
     */
    public ConfigPclFonts(ListElem args) {
    	// Sets the font type for this instance.
    	fontType = args.getChild(0).stringValue();    	
    }
    
    
}
