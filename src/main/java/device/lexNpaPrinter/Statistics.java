/*
 * Gathers a printer's statistics into a map keyed by statistic type, and adds an enhancedStats
 * section when the device has the enhancedPrinterStatistics capability. eval sends a
 * DeviceStatus.Statistics request and copies its indexed type/value pairs. getEnhancedStatistics
 * sends an ExtendedAlerts.CurrentStatus request and reshapes its job accounting sections. It uses
 * convertIdentifier and convertSubIdentifier to translate numeric ids through tables in the
 * EnhancedPrinterStatistics attribute, and validateData to drop items not flagged valid.
 * Communication failures propagate to the caller; other failures are logged and whatever was
 * collected is returned.
 */
package device.lexNpaPrinter;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import logging.Severity;

import transport.rules.CommunicationException;

import util.ObjectModel;

/**
 * This object retrieves statistics for an lexNpaPrinter from the device.
 */
public class Statistics extends LazyEvalElem
{
/**
 * The implementation of eval().
 */
   public Element eval(Element self, ListElem args)
   {
      Element retVal = new MapElem();

      // CommunicationException is caught ahead of the general handler so that device communication
      // failures reach the caller instead of being logged and swallowed.
      try
      {
      // Get the device
         Element dev = ObjectModel.getDevice(self);
         Element cmd, reply;

      // Get statistics
         cmd = ObjectStore.callMethod("commands", "newCommand", new ListElem().
                                               add("Npa.Request.DeviceStatus.Statistics"));

         reply = ObjectStore.callMethod("commands", "sendCommand", new ListElem().
                                                 add(dev).add(cmd));


      // Parse all of the statistics.
         int count = reply.getChild("number").intValue();
         // The reply holds "number" entries indexed from 0; with number 2 the pairs are
         // 0.type/0.value and 1.type/1.value, and each value is stored under its type name.
         for (int i = 0; i < count; i++)
         {
            String type = reply.getChild(String.valueOf(i) + ".type").stringValue();
            Element value = reply.getChild(String.valueOf(i) + ".value");
            retVal.addChild(value, type);
         }

      // See if the printer is enhanced.  If so, add more data.
         boolean isEnhancedPrinter = false;
         // A device without this capability entry is treated as not enhanced.
         try
         {
            isEnhancedPrinter = dev.getChild("capabilities").getChild("enhancedPrinterStatistics").booleanValue();
         } 
         catch (NoSuchElementException ex) 
         {
         // No problem.  This just means the capabilities.enhancedPrinterStatistics
         // variable did not exist.
         }
         if (isEnhancedPrinter)
            retVal.addChild("enhancedStats", getEnhancedStatistics(dev));
      }
      catch (CommunicationException ex)
      {
         // Rethrow communications exceptions.
         throw ex;
      }
      catch (Exception ex)
      {
         // Log the exception, then return the statistics gathered so far.
         ObjectModel.logWithDevice(self, "objectModel", Severity.ERROR, "Statistics.eval()", ex);
      }

      return retVal;
   }

   /**
    * Builds a map from each job accounting sectionId to a list of its records. Each record gets a
    * translated recordID, any units moved up out of recordData, and recordData replaced by a
    * dataItems list of validated values. An ObjectStoreException while querying or reshaping is
    * logged, and the sections built so far are returned.
    */
   private Element getEnhancedStatistics(Element dev)
   {
      Element retVal = new MapElem();

      try
      {
      // Send request to the device.
         Element cmd = ObjectStore.callMethod("commands", "newCommand", new ListElem().
                                                   add("Npa.Request.DranotiaExtension.ExtendedAlerts.CurrentStatus"));
         // The request carries an empty JobAccountingAlert child, and the reply's jobAccounting
         // child is what is read below.
         cmd.addChild("JobAccountingAlert", NullElem.getInstance());
         cmd = ObjectStore.callMethod("commands", "sendCommand", new ListElem().
                                               add(dev).add(cmd));

      // Simplify the data a bit.
         ElementIterator iter = cmd.getChild("jobAccounting").getChild("statistics").iterator();
         while (iter.hasNext())
         {
            Element section = iter.next();
            ListElem newList = new ListElem();

         // Get the ID for the section being processed.
            String recordID = section.getChild("sectionId").stringValue();
            retVal.addChild(recordID, newList);

         // Process all of the records for this section.
            ElementIterator iter2 = section.getChild("record").iterator();
            while (iter2.hasNext())
            {
               Element enhancedRecord = iter2.next();
               // recordData is captured here because it is removed from the record only after its
               // info items have been validated.
               Element data = enhancedRecord.getChild("recordData");
            
            // Convert the record identifier.
            enhancedRecord.addChild("recordID", convertIdentifier(dev, recordID, enhancedRecord.removeChild("recordID")));
            // Remove the units if it has any and make it a sibling.
               if (data.hasChild("units"))
                  enhancedRecord.addChild("units", data.removeChild("units"));

            // Get the record type
               ListElem dataList = new ListElem();
               String recordType = enhancedRecord.getChild("recordType").stringValue();

            // Verify the data here so that we can get rid of the dataIsValid element.
               try
               {
                  // validateData returns null for items not marked valid, so those are left out;
                  // an ObjectStoreException here is logged and the record is still kept with the
                  // items gathered so far.
                  ElementIterator iter3 = data.getChild("info").iterator();
                  while (iter3.hasNext())
                  {
                     Element dataValue = validateData(dev, iter3.next(), recordID, recordType);
                     if (dataValue != null)
                        dataList.add(dataValue);
                  }
               }
               catch(ObjectStoreException ex)
               {
                  ObjectModel.logWithDevice(dev, "objectModel", Severity.WARNING,
                                            "Problem parsing data item information.", ex);
               }
               
               enhancedRecord.removeChild("recordData");
               enhancedRecord.addChild("dataItems", dataList);
               newList.add(enhancedRecord);
            }
         }
         
         // When the Sides section holds exactly one record, a clone with recordID Mono is appended
         // so the section has two entries; a missing Sides section is logged as an error without
         // discarding the other sections.
         try
         {
            ListElem sidesList = (ListElem)retVal.getChild("Sides");
            if (sidesList.getNumChildren() == 1)
            {
               Element color = (Element)sidesList.getChild(0).clone();
               sidesList.add(color);
               color.addChild("recordID", new StringElem("Mono"));
            }
         }
         catch (NoSuchElementException ex)
         {
            ObjectModel.logWithDevice(dev, "objectModel.alert", Severity.ERROR,
                                      "Error with manipulation for Sides section: " + ex);
         }

      }
      catch (CommunicationException ex)
      {
         // Rethrow communication exceptions.
         throw ex;
      }
      catch (ObjectStoreException ex)
      {
         ObjectModel.logWithDevice(dev, "objectModel", Severity.ERROR,
                                   "Problem querying enhanced statistics.", ex);
      }

      return retVal;
   }
   
   /**
    * Translates a stored numeric record id through
    * EnhancedPrinterStatistics.recordIDs.<sectionID>.<id>; for an unknown section or id it logs an
    * error and returns storedID unchanged.
    */
   private Element convertIdentifier(Element dev, String sectionID, Element storedID)
   {
      Element identifiers = ObjectStore.getAttribute("EnhancedPrinterStatistics").getChild("recordIDs");

      try
      {
         identifiers = identifiers.getChild(sectionID);
         try
         {
            storedID = identifiers.getChild(storedID.intValue());
         }
         catch (NoSuchElementException ex)
         {
            ObjectModel.logWithDevice(dev, "objectModel.alert", Severity.ERROR,
                                      "Unknown record identifier, section=" + sectionID +
                                      ", record ID=" + storedID.intValue(), ex);
         }
      }
      catch (NoSuchElementException ex)
      {
         ObjectModel.logWithDevice(dev, "objectModel.alert", Severity.ERROR,
                                      "Unknown section identifier, section=" + sectionID, ex);
      }

      return storedID;
   }

   /**
    * Returns a map whose value child holds the checked data, or null when the item is not valid or
    * its dataIsValid flag is missing; the flag is removed from the data as it is read.
    */
   private Element validateData(Element dev, Element data, String sectionID, String recordType)
   {
      boolean valid;
      Element retVal = null;

      try
      {
      // Installed is just a boolean.
         if ("Installed".equals(sectionID))
         {
            valid = data.removeChild("dataIsValid").booleanValue();
            // Installed items count as valid only when they are flagged valid and their data is
            // nonzero.
            if (valid && (data.getChild("data").intValue() == 0))
               valid = false;

            if (valid)
            {
               retVal = new MapElem();
               retVal.addChild("value", data);
            }
         }
         else
         {
            if ("List".equals(recordType))
            {
               int count = 1;
               Element list = new MapElem();

               try
               {
                  while(true)
                  {
                     // Items are read from index 1 until one is missing; the post-increment makes
                     // count - 1 below the index just read, for example 1 on the first pass. A
                     // missing dataIsValid on an item also ends the loop, keeping what was
                     // gathered.
                     Element item = data.getChild("listItems").getChild(count++);
                     if (item.removeChild("dataIsValid").booleanValue())
                        list.addChild(convertSubIdentifier(dev, item, sectionID, count - 1), item.removeChild("data"));
                  }
               }
               catch (NoSuchElementException ex) {}

               // A list with no valid items yields null, so the data item is dropped.
               if (list.getNumChildren() > 0)
               {
                  retVal = new MapElem();
                  retVal.addChild("value", list);
               }
            }
            else
            {
               if (data.removeChild("dataIsValid").booleanValue())
               {
                  retVal = new MapElem();
                  retVal.addChild("value", data);
               }
            }
         }
      }
      catch (NoSuchElementException ex)
      {
         // If the dataIsValid element is not found the printer is most likely not
         // adhering to the spec.  Log it; the data item is skipped.
         ObjectModel.logWithDevice(dev, "objectModel.alert", Severity.INFORMATION, "No dataisValid flag.", ex);
      }

      return retVal;
   }
   
   /**
    * Names a list item by its own subIdentifier, removed from the item, or by its position count
    * when it has none, then translates that through
    * EnhancedPrinterStatistics.subIdentifiers.<sectionID>. An unknown section or id is logged and
    * the untranslated value's string is returned; for example, an item without a subIdentifier at
    * position 2 is looked up as child 2 of its section.
    */
   private String convertSubIdentifier(Element dev, Element data, String sectionID, int count)
   {
      Element identifiers = ObjectStore.getAttribute("EnhancedPrinterStatistics").getChild("subIdentifiers");
      Element retVal;
      
      try
      {
         retVal = data.removeChild("subIdentifier");
      }
      catch (NoSuchElementException ex)
      {
         retVal = new IntegerElem(count);
      }

      try
      {
         identifiers = identifiers.getChild(sectionID);
         try
         {
            retVal = identifiers.getChild(retVal.intValue());
         }
         catch (NoSuchElementException ex)
         {
            ObjectModel.logWithDevice(dev, "objectModel.alert", Severity.ERROR,
                                      "Unknown record identifier, section=" + sectionID +
                                      ", sub ID=" + retVal.intValue(), ex);
         }
      }
      catch (NoSuchElementException ex)
      {
         ObjectModel.logWithDevice(dev, "objectModel.alert", Severity.ERROR,
                                      "Unknown section identifier, section=" + sectionID, ex);
      }

      return retVal.stringValue();
   }

}
