/*
 * Builds the catalog of device status alerts the printer classes can report, grouped into input,
 * output, supplies and other categories. eval reads the exact and pattern lookup tables of the
 * LexNpaPrinter class element, then those of LexNpaRevision10. It routes each entry to a category
 * by its kind name or by the leading characters of its id. Each entry text is split on '|' into an
 * alert name, location and optional ids and a severity, which are merged into nested maps that
 * assureChild creates on demand. The catalog lives inside the LexNpaPrinter class element, so
 * repeated calls add into the same maps. eval attaches the catalog to the device and returns it.
 */
package device.lexNpaPrinter;

import core.Element;
import core.ElementIterator;
import core.LazyEvalElem;
import core.ListElem;
import core.NoSuchElementException;
import core.NonterminalElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import logging.Severity;
import logging.log;

import util.ExStringTokenizer;

public class DeviceStatusPossibleValues extends LazyEvalElem 
{
   /**
    * Families whose own _fixedIds lists are added to the location ids of Revision10 device classes
    * "8" and "10".
    */
   private static final ListElem revision0x10Families = new ListElem();
   
   /**
    * One element for each severity text that assureSeverity accepts.
    */
   private static final StringElem _SEVERITY_ERROR = new StringElem("Error");
   private static final StringElem _SEVERITY_WARNING = new StringElem("Warning");
   private static final StringElem _SEVERITY_OTHER = new StringElem("Other");
   private static final StringElem _SEVERITY_READY = new StringElem("Ready");

   static {
      revision0x10Families.add("LexNpa31");
      revision0x10Families.add("LexNpa36");
      revision0x10Families.add("LexNpa41");
   }

   /**
    * An ObjectStoreException from looking up either class element reaches the caller, as does an
    * IllegalArgumentException from an entry with an unknown severity.
    */
   public Element eval(Element sysDevice, ListElem args) throws ObjectStoreException  
   {
      Element lexNpa = ObjectStore.getElement("sys.class.LexNpaPrinter");
      Element lookup = lexNpa.getChild("_dsaLookup");
      Element lookupMap = lookup.getChild("exact");
      Element _deviceStatusPossibleValueInfo = lexNpa.getChild("_deviceStatusPossibleValueInfo"); 
      Element deviceStatusPossibleValues = _deviceStatusPossibleValueInfo.getChild("deviceStatusPossibleValues");
      
      // Declare the 4 alert categories
      Element inputAlerts = assureChild(deviceStatusPossibleValues, "InputAlerts", "core.MapElem");
      Element outputAlerts = assureChild(deviceStatusPossibleValues, "OutputAlerts", "core.MapElem");
      Element suppliesAlerts = assureChild(deviceStatusPossibleValues, "SuppliesAlerts", "core.MapElem");
      Element otherAlerts = assureChild(deviceStatusPossibleValues, "OtherAlerts", "core.MapElem");
      
      // Add all the exact known components. Unknown components will be discovered later
      ElementIterator i = lookupMap.iterator();
      // InputAlerts, OutputAlerts and SuppliesAlerts go whole into their category. JamAlerts,
      // WarningAlerts and OperatorInterventionAlerts are split by the id of each entry. Any other
      // kind goes whole into other.
      while (i.hasNext()) 
      {
         String kind = i.nextName();
         Element kindMap = i.next();
         
         if (kind.equals("InputAlerts")) 
         {
            parseCategory(inputAlerts, kindMap);
         }
         else if (kind.equals("OutputAlerts")) 
         {
            parseCategory(outputAlerts, kindMap);
         }
         else if (kind.equals("SuppliesAlerts")) 
         {
            parseCategory(suppliesAlerts, kindMap);
         }
         else if (kind.equals("JamAlerts") || kind.equals("WarningAlerts") || kind.equals("OperatorInterventionAlerts")) 
         {
            parseCategory(inputAlerts, outputAlerts, suppliesAlerts, otherAlerts, kind, kindMap);
         }
         else 
         {
            parseCategory(otherAlerts, kindMap);
         }
      }
     // Now add all the unknown components
      lookupMap = lookup.getChild("pattern");
      // Possible location ids for each group ("supplies", "inputs", "outputs"), copied into the
      // matching pattern alerts.
      Element lookupPossibleValuesMap = _deviceStatusPossibleValueInfo.getChild("locationIds");
      i = lookupMap.iterator();
      // Only SuppliesAlerts, WarningAlerts and OperatorInterventionAlerts patterns are handled
      // here; other pattern kinds are skipped.
      while (i.hasNext()) 
      {
         String kind = i.nextName();
         Element kindMap = i.next();
         
         if (kind.equals("SuppliesAlerts")) 
         {
            ElementIterator j = kindMap.iterator();
            while (j.hasNext()) 
            {
               String key = (j.next()).stringValue();
               assurePatternAlert(suppliesAlerts, key, (NonterminalElem)lookupPossibleValuesMap.getChild("supplies"));
            }
         }
         else if (kind.equals("WarningAlerts") || kind.equals("OperatorInterventionAlerts")) 
         {
            ElementIterator j = kindMap.iterator();
            while (j.hasNext()) 
            {
               String key = (j.next()).stringValue();
               // The prefix test here is on the entry text itself, not its name: text starting
               // "01" is input, "02" output, "08" supplies, and anything else goes to other with
               // no location ids copied.
               if (key.startsWith("01")) 
               {
                  assurePatternAlert(inputAlerts, key, (NonterminalElem)lookupPossibleValuesMap.getChild("inputs"));
               }
               else if (key.startsWith("02")) 
               {
                  assurePatternAlert(outputAlerts, key, (NonterminalElem)lookupPossibleValuesMap.getChild("outputs"));
               }
               else if (key.startsWith("08")) 
               {
                  assurePatternAlert(suppliesAlerts, key, (NonterminalElem)lookupPossibleValuesMap.getChild("supplies"));
               }
               else 
               {
                  assurePatternAlert(otherAlerts, key, null);
               }
            }
         }
      }
      //Parsing Revision10 data
      Element lexNpaRevision10 = ObjectStore.getElement("sys.class.LexNpaRevision10");
      Element rev10lookup = lexNpaRevision10.getChild("_dsaLookup");
      Element rev10lookupMap = rev10lookup.getChild("exact");
      // In this table the name carries the prefix and the value is the alert text. Each of these
      // alerts gets both Error and Warning severities rather than one read from the text.
      i = rev10lookupMap.iterator();
      while (i.hasNext()) 
      {
         String kind = i.nextName();
         String key = (i.next()).stringValue();
         if (kind.startsWith("01")) 
         {
            assureExactAlert(inputAlerts, key, true);
         }
         else if (kind.startsWith("02")) 
         {
            assureExactAlert(outputAlerts, key, true);
         }
         else if (kind.startsWith("08")) 
         {
            assureExactAlert(suppliesAlerts, key, true);
         }
         else 
         {
            assureExactAlert(otherAlerts, key, true);
         }
      }
      rev10lookupMap = rev10lookup.getChild("pattern");
      Element rev10FixedIds = lexNpaRevision10.getChild("_fixedIds");
      i = rev10lookupMap.iterator();
      while (i.hasNext()) 
      {
         String deviceClass = i.nextName();
         Element kindMap = i.next();
         Element kindMap2 = null;
         
         // Pattern group names are device class numbers: "1" input, "2" output, "8" supplies;
         // anything else, including "10", goes to other.
         if (deviceClass.equals("1")) 
         {
            kindMap2 = inputAlerts;
         }
         else if (deviceClass.equals("2")) 
         {
            kindMap2 = outputAlerts;
         }
         else if (deviceClass.equals("8")) 
         {
            kindMap2 = suppliesAlerts;
         }
         else 
         {
            kindMap2 = otherAlerts;
         }
         ElementIterator j = kindMap.iterator();
         while (j.hasNext()) 
         {
            assurePatternAlert2(lexNpaRevision10, deviceClass, kindMap2, (j.next()).stringValue(), rev10FixedIds);
         }
      }
      //Adding the DSA possible values to the Model
      sysDevice.addChild(getName(), deviceStatusPossibleValues);
      return deviceStatusPossibleValues;
   }

   /**
    * Every value in kindMap is an alert text filed under the one given category; the entry names
    * are not used.
    */
   private void parseCategory(Element categoryMap, Element kindMap) 
   {
      ElementIterator i = kindMap.iterator();
      while (i.hasNext()) 
      {
         String key = (i.next()).stringValue();
         assureExactAlert(categoryMap, key);
      }
   }

   private void parseCategory(Element inputAlerts, Element outputAlerts, Element suppliesAlerts, Element otherAlerts, String kind, Element kindMap) 
   {
      // Jam ids starting "01" are input and "02" output; any other jam goes to other, never to
      // supplies.
      if (kind.equals("JamAlerts")) 
      {
         ElementIterator i = kindMap.iterator();
         while (i.hasNext()) 
         {
            String jamId = i.nextName();
            String key = (i.next()).stringValue();
            if (jamId.startsWith("01")) 
            {
               assureExactAlert(inputAlerts, key);
            }
            else if (jamId.startsWith("02")) 
            {
               assureExactAlert(outputAlerts, key);
            }
            else 
            {
               assureExactAlert(otherAlerts, key);
            }
         }
      }
      else if (kind.equals("WarningAlerts")) 
      {
         ElementIterator i = kindMap.iterator();
         while (i.hasNext()) 
         {
            String warningId = i.nextName();
            String key = (i.next()).stringValue();
            if (warningId.startsWith("01")) 
            {
               assureExactAlert(inputAlerts, key);
            }
            else if (warningId.startsWith("02")) 
            {
               assureExactAlert(outputAlerts, key);
            }
            else if (warningId.startsWith("07")) 
            {
               assureExactAlert(suppliesAlerts, key);
            }
            else if (!warningId.startsWith("08") || warningId.equals("0801ff")) 
            {
               assureExactAlert(otherAlerts, key);
            }
            else 
            {
               assureExactAlert(suppliesAlerts, key);
            }
         }
      }
      else if (kind.equals("OperatorInterventionAlerts")) 
      {
         ElementIterator i = kindMap.iterator();
         while (i.hasNext()) 
         {
            String alertId = i.nextName();
            String key = (i.next()).stringValue();
            // Ids starting "01" are input, except "010201" and "0103ff". Those two pass into this
            // branch and end in other, since they start with neither "02" nor "08". Among the
            // remaining ids, "02" goes to output, "08" to supplies and all others to other.
            if (!alertId.startsWith("01") || alertId.equals("010201") || alertId.equals("0103ff")) 
            {
               if (alertId.startsWith("02")) 
               {
                  assureExactAlert(outputAlerts, key);
               }
               else if (!alertId.startsWith("08"))
               {			   
            	  assureExactAlert(otherAlerts, key);
               }
               else 
               {
            	  assureExactAlert(suppliesAlerts, key);
               }
            }
            else
            {            	
               assureExactAlert(inputAlerts, key); 
            }
         }
      }
   }

   /**
    * Non-Revision10 entries take their severity from the fifth field of the text.
    */
   private void assureExactAlert(Element alertCategory, String text) 
   {
      assureExactAlert(alertCategory, text, false);
   }

   
   /**
    * The text is '|'-separated: alert name, location id, optional id, an unused field, then
    * severity. For "A|L|O|x|Warning", alert A gets locationIds {L}, optionalIds {O} and severity
    * Warning. An empty location or optional token is not recorded. Ids are kept as keys whose
    * values are NullElem. Revision10 texts are read only up to the optional id.
    */
   private void assureExactAlert(Element alertCategory, String text, boolean isRevision10) 
   {
      ExStringTokenizer st = new ExStringTokenizer(text, "|");
      String statusAlertElement = st.nextToken();
      Element statusAlert = assureChild(alertCategory, statusAlertElement, "core.MapElem");
      
      String locationId = st.nextToken();
      if (locationId.length() != 0)
      {
         assureChild(statusAlert,"locationIds", "core.MapElem").addChild(locationId, NullElem.getInstance());
      }
      
      String optionalId = st.nextToken();
      if (optionalId.length() != 0)
      {
         assureChild(statusAlert,"optionalIds", "core.MapElem").addChild(optionalId, NullElem.getInstance());
      }
      
      if (isRevision10)
      {
         assureSeverity(statusAlert, "Error");
         assureSeverity(statusAlert, "Warning");
      }
      else
      {
         st.nextToken();
         assureSeverity(statusAlert,st.nextToken());
      }
   }

   /**
    * In pattern texts the first field is skipped, the second is the alert name, the third to fifth
    * are skipped and the sixth is the severity. When possibleIds is given, all its children are
    * copied into the alert's locationIds. With null, locationIds is still created but gets nothing
    * here.
    */
   private void assurePatternAlert(Element alertTypeMap, String text, NonterminalElem possibleIds) 
   {
      ExStringTokenizer st = new ExStringTokenizer(text, "|");
      st.nextToken();
      Element child = assureChild(alertTypeMap, st.nextToken(), "core.MapElem");
      Element idList = assureChild(child, "locationIds", "core.MapElem");
      if (possibleIds != null) {
         idList.addChildren(possibleIds);
      }
      st.nextToken();
      st.nextToken();
      st.nextToken();
      assureSeverity(child, st.nextToken());
   }

   /**
    * Process an elmement for the Revision10 id
    * 
    * @param lexNpaRevision10 Revision10 module
    * @param deviceClass 1 = input, 2 = output, 8 = supplies, anything else = other
    * @param alertTypeMap Mapping for where the values should be sent
    * @param text text element being process
    * @param rev10FixedIds base list of fixedId values
    */
   private void assurePatternAlert2(Element lexNpaRevision10, String deviceClass, Element alertTypeMap, String text, Element rev10FixedIds) 
   {
      // Only the first field, the alert name, is read from a Revision10 pattern text; the
      // severities are fixed below.
      ExStringTokenizer st = new ExStringTokenizer(text, "|");
      String alertTypeChild = st.nextToken();
      Element child = assureChild(alertTypeMap, alertTypeChild, "core.MapElem");
      Element idList = assureChild(child, "locationIds", "core.MapElem");
      try 
      {
         // If the fixed id table has no list for deviceClass, the NoSuchElementException ends id
         // collection without an error. The alert still gets its severities below.
         ElementIterator j = rev10FixedIds.getChild(deviceClass).iterator();
         while (j.hasNext()) 
         {
            String optionalId = (j.next()).stringValue();
            idList.addChild(optionalId, NullElem.getInstance());
         }

         // Classes "8" and "10" also take each listed family's fixed ids for the same class. A
         // family whose class element cannot be found is skipped.
         if (deviceClass.equals("8") || deviceClass.equals("10"))
         {
            ElementIterator k = revision0x10Families.iterator();
            while (k.hasNext()) 
            {
               String module = "sys.class." + (k.next()).stringValue();
               try 
               {
                  ElementIterator j2 = ObjectStore.getElement(module).getChild("_fixedIds").getChild(deviceClass).iterator();
                  while (j2.hasNext()) 
                  {
                     String optionalId = (j2.next()).stringValue();
                     idList.addChild(optionalId, NullElem.getInstance());
                  }
               }
               catch (ObjectStoreException e) {}
            }
         }
      }
      catch (NoSuchElementException e) {}
      // Add the possible pick and output container ids
      if (alertTypeChild.equals("Incorrect Media Size")|| alertTypeChild.equals("Load Media"))
      {
         // Only these two alerts get optionalIds, filled with the pick and output container ids.
         addMediaOptionalIds(lexNpaRevision10, assureChild(child, "optionalIds", "core.MapElem"));
      }      
      assureSeverity(child,"Error");
      assureSeverity(child,"Warning");
   }

   /**
    * Process the pick and output container lists.
    * 
    * @param lexNpaRevision10 Revision10 device Element
    * @param optionalIds locations ID list
    */
   private void addMediaOptionalIds(Element lexNpaRevision10, Element optionalIds) 
   {
	   System.out.println(" DEvice status pickup");
      // Both id lists sit at the same path in the container parse data and differ only in the
      // next-to-last step. Each value becomes a key in optionalIds.
      ElementIterator pickIds = lexNpaRevision10.getChild("_containerParseDataDeviceStatus").getChild("pattern").getChild("1").getChild("2").getChild("*").getChild("1").getChild("4").getChild("2").getChild("convert").iterator();
      while (pickIds.hasNext())
      {
         optionalIds.addChild(pickIds.next().stringValue(),NullElem.getInstance());
      }
      ElementIterator outIds = lexNpaRevision10.getChild("_containerParseDataDeviceStatus").getChild("pattern").getChild("1").getChild("2").getChild("*").getChild("1").getChild("4").getChild("3").getChild("convert").iterator();
      while (outIds.hasNext())
      {
         optionalIds.addChild(outIds.next().stringValue(),NullElem.getInstance());
      }
   }

   /**
    * Assure that the specific severity is in the severities attribute.
    * 
    * @param alertType Alert value being updated
    * @param severityText Valid severity text value
    */
   private void assureSeverity(Element alertType, String severityText) 
   {
      StringElem severityElem;
      // Only Ready, Warning, Error and Other are accepted. Any other text throws
      // IllegalArgumentException, which nothing on the path from eval catches, so the build stops
      // midway and keeps the additions already made.
      if (severityText.equals("Ready"))
      {
         severityElem = _SEVERITY_READY;
      }
      else if (severityText.equals("Warning"))
      {
         severityElem = _SEVERITY_WARNING;
      }
      else if (severityText.equals("Error"))
      {
         severityElem = _SEVERITY_ERROR;
      }
      else if (severityText.equals("Other"))
      {
         severityElem = _SEVERITY_OTHER;
      }
      else
      {
         // No support for this severity type
         throw new IllegalArgumentException();
      }

      // The severity is recorded as a key in the alert's severities map, created on first use.
      assureChild(alertType, "severities", "core.MapElem").addChild(severityText, NullElem.getInstance());
   }

   /**
    * Returns the named child of e, creating it when getChild throws NoSuchElementException. The
    * class named by defaultInstanceClassName is then built by reflection with its no-argument
    * constructor and added under name. If that fails, the error is logged and null is returned.
    */
   private Element assureChild(Element e, String name, String defaultInstanceClassName) 
   {
      try 
      {
         return e.getChild(name);
      }
      catch (NoSuchElementException exception) 
      {
         try 
         {
            Element newElem = (Element)Class.forName(defaultInstanceClassName).newInstance();
            e.addChild(name, newElem);
            return newElem;
         }
         catch (Exception ex) 
         {
            log.write("objectModel.write", Severity.ERROR, "DeviceStatusPossibleValues.assureChild()", ex);
            return null;
         }
      }
   }
}
