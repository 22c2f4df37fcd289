/*
 * Reads a printer's configuration summary over SNMP when one of its entries is first evaluated.
 * Two read commands are built: a GETNEXT command for fixed printer-table columns, and a GET
 * command. Model name, serial number, revision and RAM each go on one command or the other, as the
 * device's parse data says. Only the command whose name list holds the requested element name is
 * sent. Each entry that response can supply is parsed into a configuration map, with a failing
 * entry stored as a no-such-element exception element. Every computed entry is then attached to
 * the element, and the requested one is returned.
 */
package device.snmpPrinter;

import com.dranotia.ctt.mvp.command.Command;

import core.BooleanElem;
import core.Element;
import core.ExceptionElem;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NonterminalElem;
import core.ObjectStore;
import core.StringElem;

import device.NameIdMap;

import java.util.Vector;

import logging.Severity;
import logging.log;

import util.Format;
import util.ObjectModel;
import util.Parameter;

/**
 * This class implements the eval method that returns a SNMP configuration.
 *
 * @see core.Element
 */
public class ConfigSummary extends LazyEvalElem {

    public Element eval (Element element, ListElem args) {
	// Parse out the device from its environment
	Element device = ObjectModel.getDevice (element);

	// These lists hold the element names each command can answer, and they decide at 126 and 127
	// which command is sent.
	Vector getAttributes = new Vector();
	Vector getNextAttributes = new Vector();
	
	// Table attributes read with a GETNEXT request
	Command requestGetNext = (Command)ObjectStore.callMethod("commands", "newCommand", (new ListElem()).add("Snmp.Request.Read"));
	requestGetNext.setAttribute("prtMediaPathTable.prtMediaPathMaxSpeedPrintUnit", null);
	requestGetNext.setAttribute("prtMediaPathTable.prtMediaPathMaxSpeed", null);
	requestGetNext.setAttribute("prtMediaPathTable.prtMediaPathType", null);
	requestGetNext.setAttribute("prtMarkerTable.prtMarkerMarkTech", null);
	requestGetNext.setAttribute("prtMarkerTable.prtMarkerProcessColorants", null);
	requestGetNext.setAttribute("prtMarkerTable.prtMarkerSpotColorants", null);
	requestGetNext.setAttribute("prtLocalizationTable.prtLocalizationLanguage", null);
	requestGetNext.setAttribute("prtLocalizationTable.prtLocalizationCharacterSet", null);

	// These six names are always answered by the GETNEXT command, because every table column they
	// need is set on it above.
	getNextAttributes.addElement("speed");
	getNextAttributes.addElement("speedUnits");
	getNextAttributes.addElement("markingTechnology");
	getNextAttributes.addElement("duplexCapabilities");
	getNextAttributes.addElement("colorCapabilities");
	getNextAttributes.addElement("supportedLanguages");


	// addRequest puts each of the four items on either this command or the GETNEXT one, and it
	// returns that item's parse data for use when reading the response.
	Command requestGet = (Command)ObjectStore.callMethod("commands", "newCommand", (new ListElem()).add("Snmp.Request.Read"));
	Element modelName = addRequest(device, "modelName", "modelName", requestGet, requestGetNext, getAttributes, getNextAttributes);
	Element serialNumber = addRequest(device, "serialNumber", "serialNumber", requestGet, requestGetNext, getAttributes, getNextAttributes);
	// The revision's parse data is stored under the config name "base", not under its element
	// name.
	Element productRevision = addRequest(device, "productRevision", "base", requestGet, requestGetNext, getAttributes, getNextAttributes);
	Element ram = addRequest(device, "ram", "ram", requestGet, requestGetNext, getAttributes, getNextAttributes);

 	MapElem configuration = new MapElem();

	// Expected name for this object. For a file or parsed input, 
	// the element name will correspond to the file/input attribute 
	// in the SNMP logic element of the configuration file.
	String elementName = getName();

	boolean isGet = getAttributes.indexOf(elementName) < 0 ? false: true;
	boolean isGetNext = getNextAttributes.indexOf(elementName) < 0 ? false: true;

	Element responseGet = null;
	Element responseGetNext = null;

	if (isGet) { // attribute is read with a plain GET request
	   if (log.isLoggingEnabled(Severity.INFORMATION, "objectModel.read")) log.write("objectModel.read", Severity.INFORMATION, ((Element)requestGet).print("ConfigSummary.eval() requestGet"));
	   // For these three device classes, the GET is sent through SnmpParse.splitRequest instead of
	   // a single send with retries.
	   if (ObjectStore.instanceOf(device, "SnmpPrinterMinolta") || ObjectStore.instanceOf(device, "SnmpPrinterQms") || 
	       ObjectStore.instanceOf(device, "SnmpPrinterMinoltaQms")) {
	       responseGet = SnmpParse.splitRequest((new ListElem()).add(device).add((Element)requestGet));
	   } else {
	       // The retry count comes from the parameter commands.snmp.retries, with a default of 1.
	       responseGet = ObjectStore.callMethod("commands", "sendCommandWithRetries", 
						    (new ListElem()).add(device).add((Element)requestGet).add(Parameter.get("commands.snmp.retries", 1)));
	   }
	   if (log.isLoggingEnabled(Severity.INFORMATION, "objectModel.read")) log.write("objectModel.read", Severity.INFORMATION, responseGet.print("ConfigSummary.eval() responseGet"));
	   // The response is standardized before any child is read from it by dotted path.
	   SnmpParse.snmpStandardizeResponseData(responseGet);

	} else if (isGetNext) {
	    if (log.isLoggingEnabled(Severity.INFORMATION, "objectModel.read")) log.write("objectModel.read", Severity.INFORMATION, ((Element)requestGetNext).print("ConfigSummary.eval() requestGetNext"));
            responseGetNext = ObjectStore.callMethod("commands", "sendCommandWithRetries", 
                                             (new ListElem()).add(device).add((Element)requestGetNext).add(Parameter.get("commands.snmp.retries", 1)));
	    if (log.isLoggingEnabled(Severity.INFORMATION, "objectModel.read")) log.write("objectModel.read", Severity.INFORMATION, responseGetNext.print("ConfigSummary.eval() responseGetNext"));
	    SnmpParse.snmpStandardizeResponseData(responseGetNext);

	    // speed and speed units
	    {
		try {
		    // Only row 0 of the media path table is used for the speed.
		    int speed = responseGetNext.getChild("prtMediaPathTable.0.prtMediaPathMaxSpeed").intValue();
		    
		    String units = null;
		    try {
			units = responseGetNext.getChild("prtMediaPathTable.0.prtMediaPathMaxSpeedPrintUnit").stringValue();

			/*
			 * Convert non-standard units to the standard "Sheets Per Minute". 
			 * Leave standard units as-is.
			 */
			if (!units.equals("Feet Per Hour") && !units.equals("Meters Per Hour")) {
			    // Rounded to the nearest integer, for example 3000 becomes 50 and 125 becomes 2.
			    speed = (int)(((double)speed / 60) + 0.5);	// assume non-standard means per-hour and calculate
			}

			configuration.addChild("speedUnits", new StringElem(units));
		    } catch (Exception ex) {
			// When the unit is missing, the speed from row 0 is still stored below, unconverted.
			configuration.addChild("speedUnits", ExceptionElem.getNoSuchElementException());
		    }

		    configuration.addChild("speed", new IntegerElem (speed));
		} catch (Exception e) {
		    configuration.addChild("speed", ExceptionElem.getNoSuchElementException());
		    configuration.addChild("speedUnits", ExceptionElem.getNoSuchElementException());
		}
	    }	    

	    // marking technology
	    {
		try {
		    String markingTech = responseGetNext.getChild("prtMarkerTable.0.prtMarkerMarkTech").stringValue();
		    configuration.addChild("markingTechnology", new StringElem(markingTech));
		} catch (Exception e) {
		    configuration.addChild("markingTechnology", ExceptionElem.getNoSuchElementException());
		}
	    }

	    // duplex capabilities
	    {
		try {
		    int numPaths;
		    boolean supportLongEdgeBinding = false;
		    boolean supportShortEdgeBinding = false;

		    // Every row up to the table count is checked. If any row lacks a path type, the whole
		    // duplex entry becomes an exception element.
		    numPaths = responseGetNext.getChild("prtMediaPathTable.count").intValue();
		    for (int i = 0; i < numPaths; i++) {
			String tempPathTypeValue = responseGetNext.getChild("prtMediaPathTable."+i+".prtMediaPathType").stringValue();
			if (tempPathTypeValue.equals("Long Edge Binding")) supportLongEdgeBinding = true;
			else if (tempPathTypeValue.equals("Short Edge Binding")) supportShortEdgeBinding = true;
		    }

		    MapElem duplex = new MapElem();
		    duplex.addChild("shortEdge", supportShortEdgeBinding ? BooleanElem.TRUE : BooleanElem.FALSE);
		    duplex.addChild("longEdge", supportLongEdgeBinding ? BooleanElem.TRUE : BooleanElem.FALSE);
		    configuration.addChild("duplexCapabilities", duplex);
		} catch (Exception e) {
		    configuration.addChild("duplexCapabilities", ExceptionElem.getNoSuchElementException());
		}
	    }

	    // color capabilities
	    {
		try {
		    if (ObjectStore.instanceOf(device, "SnmpPrinterHp2250")) {
			// For this device class, the fixed string is stored without reading the marker table.
			configuration.addChild("colorCapabilities", new StringElem("CMYK Color"));
		    } else {
			String colorConfig = responseGetNext.getChild("prtMarkerTable.0.prtMarkerProcessColorants").stringValue();
			// printers with non-standard color support
			if (colorConfig.equals("Unknown")) {
			    colorConfig = responseGetNext.getChild("prtMarkerTable.0.prtMarkerSpotColorants").stringValue();
			} 
			configuration.addChild("colorCapabilities", new StringElem(colorConfig));    
		    }
		} catch (Exception e) {
		    configuration.addChild("colorCapabilities", ExceptionElem.getNoSuchElementException());
		}
	    }

	    // supported languages
	    {
		MapElem supportedLanguages = new MapElem();
		MapElem names = new MapElem();
		MapElem values = new MapElem();
		supportedLanguages.addChild("name", names);
		supportedLanguages.addChild("id", values);
		try {
		    int i = 0;
		    // The loop only ends when a row lookup throws, so the ids run from 1 for row 0. For
		    // example, two rows give ids 1 and 2. An empty table still yields the empty name/id
		    // map.
		    while (true) {
			MapElem map = new MapElem();
			String language = responseGetNext.getChild("prtLocalizationTable." + i + ".prtLocalizationLanguage").stringValue();

			map.addChild("id", new IntegerElem(i + 1));
			map.addChild("name", new StringElem(language));
			
			NameIdMap.addItem(supportedLanguages, map);
			++i;
		    }
		} catch (Exception e) { } // end of the localization table reached
		configuration.addChild("supportedLanguages", supportedLanguages);
	    }
	} else if (elementName.equals("modelName")) {
	  // A model name with no parse data is in neither list, so it takes the configured default
	  // without any SNMP request.
	  configuration.addChild("modelName", element.getChild("_defaultModelName"));
	} else {  
	  // throw exception here
	  element.addChild(elementName, ExceptionElem.getNoSuchElementException());
	  throw new NoSuchElementException();
	}

	// Each of the four items below is parsed only when it was read by the command that was
	// actually sent.
	if (isGetNext || isGet) {
	    
		// modelName
		{
		    try {
			boolean getNext = modelName.getChild("isGetNext").booleanValue();
			// When a GET was sent, only items with isGetNext false pass. When a GETNEXT was sent,
			// only items with isGetNext true pass. When the item's parse data was missing,
			// modelName is null and the call above throws into the catch.
			if (isGet != getNext) {
			    String modelNameValue = "";

			    String snmpName = modelName.getChild("snmpResponseName").stringValue();
			    Element modelValue = (getNext ? responseGetNext : responseGet).getChild(snmpName);
			    // some devices (e.g. Xerox Phaser 8400) need to use child("value") method, to get value from getNext.
			    if (modelValue instanceof NonterminalElem) {
				modelNameValue = (getNext ? responseGetNext : responseGet).getChild(snmpName).getChild("value").stringValue();
			    } else { // original
				modelNameValue = (getNext ? responseGetNext : responseGet).getChild(snmpName).stringValue();
			    }

			    // The raw SNMP string is cut down according to the item's "location" parse data.
			    modelNameValue = SnmpParse.parseValue(modelNameValue, modelName.getChild("location"));

			    // XXX: Ricoh requires post processing of model names
			    if (ObjectStore.instanceOf(device, "SnmpPrinterRicoh")) {
			    	modelNameValue = SnmpParse.parseRicohModelName(modelNameValue);
			    }

			    // Some raw SNMP parses of model names do not contain both a manufacturer
			    // and model name, like Dell MFP 1815dn. Look up the config file for
			    // a value of _modelNamePrefix to prefix the parsed model name. This is
			    // needed to generate the family ID for certain laser/MFP devices. 

			    try {
				  // The prefix is applied after the Ricoh post-processing, so it stays at the
				  // front of the final name.
				  modelNameValue = element.getChild("_modelNamePrefix").stringValue() + modelNameValue;
			    } catch (NoSuchElementException e) {} // that's ok, not every device will have a "_modelNamePrefix"

			    configuration.addChild("modelName", new StringElem(modelNameValue));
			}
		    } catch (Exception e) {
			// Unlike the other items, any failure here falls back to the configured default model
			// name instead of an exception element.
			configuration.addChild("modelName", element.getChild("_defaultModelName"));
		    } 
		}

		// serial number
		{
		    try {
			boolean getNext = serialNumber.getChild("isGetNext").booleanValue();
			if (isGet != getNext) {
			    String serialNumberValue = "";
			    
			    String snmpName = serialNumber.getChild("snmpResponseName").stringValue();
			    serialNumberValue = (getNext ? responseGetNext : responseGet).getChild(snmpName).stringValue();
			    serialNumberValue = SnmpParse.parseValue(serialNumberValue, serialNumber.getChild("location"));

				// Non-ASCII characters are removed after location parsing, so parsing works on the
				// raw value.
				serialNumberValue = Format.filterNonAscii(serialNumberValue);

			    configuration.addChild("serialNumber", new StringElem(serialNumberValue));
			}
		    } catch (Exception e) {
			configuration.addChild("serialNumber", ExceptionElem.getNoSuchElementException());
		    }
		}

		// product revision
		{
		    try {
			boolean getNext = productRevision.getChild("isGetNext").booleanValue();
			if (isGet != getNext) {
			    String productRevisionValue = "";
			    
			    String snmpName = productRevision.getChild("snmpResponseName").stringValue();
			    productRevisionValue = (getNext ? responseGetNext : responseGet).getChild(snmpName).stringValue();
			    productRevisionValue = SnmpParse.parseValue(productRevisionValue, productRevision.getChild("location"));
			    
			    configuration.addChild("productRevision", new StringElem(productRevisionValue));
			}
		    } catch (Exception e) {
			configuration.addChild("productRevision", ExceptionElem.getNoSuchElementException());
		    }
		}  

		{ //RAM
		    try {
			boolean getNext = ram.getChild("isGetNext").booleanValue();
			if (isGet != getNext) {
			    String ramValue = "";
				String snmpName = null;
			    
				snmpName = ram.getChild("snmpResponseName").stringValue();
			    ramValue = (getNext ? responseGetNext : responseGet).getChild(snmpName).stringValue();
				ramValue = SnmpParse.parseValue(ramValue, ram.getChild("location"));
				// A non-numeric value throws NumberFormatException, which stores an exception
				// element for "ram".
				int parsedRam = Integer.parseInt(ramValue);
				// Values above 2097151 are taken as bytes; smaller
				// values are taken as kilobytes and scaled by 1,024.
				if (parsedRam > 2097151) {
				  parsedRam *= 1;
				} else {
				  // For example, 524288 becomes 536870912. The largest value scaled, 2097151,
				  // gives 2147482624, which still fits in an int.
				  parsedRam *= 1024;
				}
			    configuration.addChild("ram", new IntegerElem(parsedRam));
			}
		    } catch (Exception e) {
			configuration.addChild("ram", ExceptionElem.getNoSuchElementException());
		    }
		}
	}

	// All computed entries are attached, not only the requested one.
	element.addChildren(configuration);
	return configuration.getChild(elementName);
    }

    /**
     * Looks up the item's parse data under _parseData by config name. Its isGetNext flag picks the
     * command, which gets the snmpRequestName attribute, and the element name is added to the
     * matching list. Returns null when any parse data is missing, and the item is then in neither
     * list.
     */
    private Element addRequest(Element device, String elementName, String configName, Command request, Command requestNext, Vector getAttr, Vector getNextAttr) {
	Element getData = null;
	try {
	    getData = device.getChild("_parseData").getChild(configName);

	    if (getData.getChild("isGetNext").booleanValue()) {
		requestNext.setAttribute(getData.getChild("snmpRequestName").stringValue(), null);
		getNextAttr.addElement(elementName);
	    } else {
		request.setAttribute(getData.getChild("snmpRequestName").stringValue(), null);
		getAttr.addElement(elementName);
	    }   
	} catch (NoSuchElementException e) { return null; }
	return getData;
    }
}
