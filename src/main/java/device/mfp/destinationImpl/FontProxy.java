/*
 * Reads and sets a device's current font through two extension commands sent via the "commands"
 * object. get turns the device's reply into one map of numeric codes: the font source name becomes
 * 0 to 4, position and symbol-set id are copied, and the pitch is divided by 100. modify takes a
 * map in that same shape and sends it back, scaling the pitch by 100. Both log failures under
 * "device.Fonts" and return a fallback instead of throwing.
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.ObjectStore;
import core.StringElem;

import logging.Severity;
import logging.log;

import com.dranotia.ctt.util.Convert;

/**
 * parameter[0] in get and parameter[3] in modify select the font kind: "pclFont" keeps the size
 * under "pitch", and any other value keeps it under "point".
 */
public class FontProxy extends AbstractDestinationProxy{
    public Element get(Element device, Element parameter){
    	
    		try{
    			ListElem pclFontList = new ListElem();
    			Element pclFont = new MapElem();
    			
    			Element pclFontCommand = ObjectStore.callMethod(
    					"commands", 
    					"newCommand", 
    					new ListElem().add("Npa.Request.DranotiaExtension.ReadWriteVariables.GetCurrentFont"));
    			
    			Element pclFontInfo = ObjectStore.callMethod(
    					"commands",
    					"sendCommand",
    					new ListElem().add(device).add(pclFontCommand));
    			Element fontSource = null;
    			// Source names map to codes: Resident 0, RemovableFontCard 1, Disk 2, Ram 3, Flash
    			// 4. Any other name leaves fontSource null, so intValue below throws and the catch
    			// returns NullElem.
    			if(pclFontInfo.getChild("sourceId").stringValue().equals("Resident"))
    				fontSource = new StringElem("0");
    			else if(pclFontInfo.getChild("sourceId").stringValue().equals("RemovableFontCard"))
    				fontSource = new StringElem("1");
    			else if(pclFontInfo.getChild("sourceId").stringValue().equals("Disk"))
    				fontSource = new StringElem("2");
    			else if(pclFontInfo.getChild("sourceId").stringValue().equals("Ram"))
    				fontSource = new StringElem("3");
    			else if(pclFontInfo.getChild("sourceId").stringValue().equals("Flash"))
    				fontSource = new StringElem("4");
    				
    			// The device sends hundredths, so 1050 becomes 10.5. The cast throws if
    			// numberValue is not a Double, which the catch also turns into NullElem.
    			Double pitch = new Double(((Double) pclFontInfo.getChild("point_pitch").numberValue()).doubleValue() / 100.0);
    			
    			pclFont.addChild("fontSource", new IntegerElem(fontSource.intValue()));
    			pclFont.addChild("fontName", new IntegerElem(pclFontInfo.getChild("position").intValue()));
    			pclFont.addChild("symbolSet", new IntegerElem(pclFontInfo.getChild("ssid").intValue()));
    			
    			if(parameter.getChild(0).stringValue().equals("pclFont"))
    				pclFont.addChild("pitch", new NumberElem(pitch));
    			else
    				pclFont.addChild("point", new NumberElem(pitch));
    			
    			// The result is a list holding one map.
    			pclFontList.add(pclFont);
    			return pclFontList;
    		}
    		
    		catch(Exception e){
    			// Every failure, including a missing reply child, ends here; callers see NullElem
    			// rather than an exception.
    			log.write("device.Fonts",
    					Severity.ERROR,
    					"FontProxy:get() ::: Error in getting font informations for device " + 
    					device.getRepresentation().substring(18) + 
    					". Details below:-\n " + e.toString());
    			return NullElem.getInstance();
    		}
    	}
    	
    	/**
    	 * parameter[2] is the font map in get's shape and parameter[3] the font kind; other
    	 * indexes are not read.
    	 */
    	public Element modify(Element device, Element parameter){
    		Element returnCode = new MapElem();
    		try{    			
    			Element ccid = null;
    			String symbolSetId = null;
    			String charComplimentId = null;
    			int ccidLength = 8;
    			int charSetNumber = 0;
    			
    			// For "pclFont", the font's ccid and the symbol set's charComplimentId are looked
    			// up in the device's stored configuration before anything is sent.
    			if(parameter.getChild(3).stringValue().equals("pclFont"))
    			{
    				String fontName = parameter.getChild(2).getChild("fontName").stringValue();
    				String symbolSet = parameter.getChild(2).getChild("symbolSet").stringValue();
    				
    				// A font position absent from the stored font list fails here and returns
    				// NullElem without sending any command.
    				try{
            			Element pclFontList = device.getChild("configuration").getChild("pclFontList").getChild("PCL").getChild("fontList");	
    					ccid = pclFontList.getChild(fontName).getChild("ccid");
            		}
        			catch(Exception e)
        			{
        				log.write("device.Fonts",
        						Severity.ERROR,
        						"FontProxy:modify() ::: Error in getting ccid of fontName(position) while setting font info for device " + 
        						device.getRepresentation().substring(18) + 
        						". Details below:-\n " + e.toString());
        				return NullElem.getInstance();
        			}
    				
    				// Stops at the entry whose symbolSetId equals the requested symbol set; with
    				// no match, the values of the last entry are kept.
    				for(ElementIterator  fontIterator =  device.getChild("configuration").getChild("symbolSet").iterator();fontIterator.hasNext();)
    				{
    					Element nextElement = fontIterator.next();
        				symbolSetId = nextElement.getChild("symbolSetId").stringValue();
        				charComplimentId = nextElement.getChild("charComplimentId").stringValue();
        				
        				if(symbolSetId.equals(symbolSet))
        					break;        				
        			}
    				
    				if (((Convert.byteArrayToLong(Convert.hexStringToByteArray(ccid.stringValue()), ccidLength)) & (Long.parseLong(charComplimentId))) != 0)
                        charSetNumber = 0;
                    else
                        charSetNumber = 1;				
    			}
    			
    			Element pclFont = ObjectStore.callMethod(
    					"commands", 
    					"newCommand", 
    					new ListElem().add("Npa.Request.DranotiaExtension.ReadWriteVariables.SetCurrentFont"));
    			
    			
            	// The pitch is sent in hundredths, truncated: 10.5 becomes 1050. It is read under the
            	// key get() gives for this font kind: "pitch" for "pclFont", "point" otherwise.
            	Double pitch = (Double) parameter.getChild(2).getChild(parameter.getChild(3).stringValue().equals("pclFont") ? "pitch" : "point").numberValue();
            	int pitchInt = (int) (pitch.doubleValue() * 100);
            	
            	// Keys mirror get in reverse: fontSource goes out as sourceId, fontName as
            	// position, and symbolSet as ssid.
            	pclFont.addChild("sourceId", new IntegerElem(parameter.getChild(2).getChild("fontSource").intValue()));
            	pclFont.addChild("position", new IntegerElem(parameter.getChild(2).getChild("fontName").intValue()));
            	pclFont.addChild("ssid", new IntegerElem(parameter.getChild(2).getChild("symbolSet").intValue()));  
            	pclFont.addChild("point_pitch", new IntegerElem(pitchInt));
            	// Only the reply's "returnCode" is kept.
            	returnCode.addChild("returnCode", ObjectStore.callMethod(
    					"commands",
    					"sendCommand",
    					new ListElem().add(device).add(pclFont)).getChild("returnCode"));
    		}
    		catch (Exception e) {
    			// After this catch the map is returned as it stands, empty if the failure came
    			// before the return code was added.
    			log.write("device.Fonts",
        				Severity.ERROR,
        				"FontProxy:modify() ::: Error in setting informations info for device " + 
        				device.getRepresentation().substring(18) + 
        				". Details below:-\n " + e.toString());
    		}
    		
            return returnCode;
    		
    	}
}
