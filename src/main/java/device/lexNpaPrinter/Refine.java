package device.lexNpaPrinter;

import com.dranotia.ctt.mvp.command.Command;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

import java.util.Hashtable;

import logging.Severity;

import util.ObjectModel;

/**
 * This object changes the class of a lexNpaPrinter, taking the
 * family line (or the model type if no family line is available) into account.
 */
public class Refine extends OperationElem
{
// This is used to map a model to a family for devices that do not report a family line.
   private static Hashtable _modelTypeTable = new Hashtable();

   /**
    * Model types not listed here map to null, which the check below refuses with a
    * NotSupportedException.
    */
   static
   {
      _modelTypeTable.put("0",  "0");
      _modelTypeTable.put("2",  "0");
      _modelTypeTable.put("3",  "0");
      _modelTypeTable.put("5",  "1");
      _modelTypeTable.put("6",  "1");
      _modelTypeTable.put("7",  "1");
      _modelTypeTable.put("8",  "1");
      _modelTypeTable.put("9",  "5");
      _modelTypeTable.put("10", "5");
      _modelTypeTable.put("11", "5");
      _modelTypeTable.put("12", "5");
      _modelTypeTable.put("13", "10");
      _modelTypeTable.put("14", "10");
      _modelTypeTable.put("15", "10");
      _modelTypeTable.put("16", "5");
      _modelTypeTable.put("17", "5");
      _modelTypeTable.put("18", "5");
      _modelTypeTable.put("19", "10");
      _modelTypeTable.put("20", "10");
      _modelTypeTable.put("21", "10");
   }
   
   /**
    * Reclasses the device from its family line, falling back to the model type, and returns "prt"
    * + family + ":" + serial number, or an empty name when no serial number is known.
    */
   public Element eval(Element self, ListElem args)
   {
      String familyId = null;

   // Get family line through DranotiaExtension Npa command.
      try
      {
         Element cmd = ObjectStore.callMethod("commands", "newCommand",
            new ListElem().add("Npa.Request.DranotiaExtension.MiscellaneousPrinterVariables.FamilyLine"));
         Element reply = ObjectStore.callMethod("commands", "sendCommand",
            new ListElem().add(self).add(cmd));
         // A reply without a "family" child raises NoSuchElementException, which switches to the
         // model type query.
         familyId = reply.getChild("family").stringValue();
      }
      catch (NoSuchElementException ex)
      {
      // We were unable to retrieve the family line via the Npa command,
      // so check the model type instead and map it to a family.
         try
         {
            Element cmd = ObjectStore.callMethod("commands", "newCommand",
               new ListElem().add("Npa.Request.DranotiaExtension.MiscellaneousPrinterVariables.ModelType"));
            Element reply = ObjectStore.callMethod("commands", "sendCommand",
               new ListElem().add(self).add(cmd));

            String modelType = reply.getChild("model").stringValue();
            // Lookup by the exact reported string, so "09" or " 9" finds no entry and leaves
            // familyId null.
            familyId = (String) _modelTypeTable.get(modelType);
         }
         catch (NoSuchElementException ex2)
         {
         // We were unable to retrieve a family line or model type.
            throw new NotSupportedException("Could not retrieve a family line or model type.");
         }
      }
      
   // If family Id represents a specific unsupported devices, throw an exception
   // to prevent this script from being used.  So far this is the case for
   // Family Ids "2", "9", and "11", and for a model type that maps to no family.
      if (familyId == null || familyId.equals("2") || familyId.equals("9") || familyId.equals("11"))
         throw new NotSupportedException("Specifically unsuported.");
      
   // Get the class name by concatenating the string "LexNpa" with the
   // family id.  This results in names like "LexNpa12".
      String className = new StringBuffer().append("LexNpa").append(familyId).toString();
      // Integer.parseInt throws NumberFormatException for a non-numeric family line; this happens
      // before any class change, so the device keeps its old class.
      self.addChild("familyId", new IntegerElem(Integer.parseInt(familyId)));

      // Stores familyId before changeClass so the child is present whatever class is applied,
      // including the NpaGeneric fallback.
      try
      {
         ObjectStore.changeClass(self, className);
      }
      catch (Exception ex)
      {
      // No class found with that name.
      // Log an error then try to get refined by using NpaGeneric object.
      ObjectModel.logWithDevice(self, "device.refine", Severity.ERROR,
      "Unable to find printer script file: " +
      className + ", which is almost certainly a problem unless " +
      "this is just an older version of MVServer.  Probably, the printer " +
      "products files is missing; refining device as 'NpaGeneric'.");
      
         // Any exception from the first changeClass leads here, not only a missing class; a
         // failure here propagates to the caller.
         ObjectStore.changeClass(self, "NpaGeneric");
      }
      
   // Get the device name, which is "prt" + family + ":" + serial number.
   // Get the serial number from "configuration.summary.serialNumber"
   // unless it doesn't exist or is an empty string.  In that case
   // the "name" of the device will be an empty string.
   Element deviceName;
   // The device name reads "family", not the "familyId" child added above, so it relies on the new
   // class supplying that child.
   try
   {
      String serialNo = self.getChild("configuration").
         getChild("summary").
         getChild("serialNumber").stringValue();

      // An empty serial number is sent to the same catch as a missing one, so both produce the
      // empty name.
      if (serialNo.length() != 0)
         deviceName = new StringElem(new StringBuffer().append("prt").append(self.getChild("family").stringValue()).
            append(":").append(serialNo).toString());
      else
         throw new NoSuchElementException();
   }
   catch (NoSuchElementException ex)
   {
      deviceName = new StringElem("");
   }

  // Now look to see if we've been here before.
  try
  {  
    // The lookup result is discarded; only whether it throws matters, and a found device skips the
    // alert setup.
    ObjectStore.getElement( new StringBuffer().append("globals.deviceFactory.devices.").
    append(deviceName.stringValue()).toString());   
  }
  catch (NoSuchElementException ex)
  {
    // Looks like there is not already a device object for that printer.
    // Select device status alerts and request the device status summary.

       try
       {

          Element cmd1 = ObjectStore.callMethod("commands", "newCommand",
                                                          new ListElem().add("Npa.Request.PrinterConfigurationControl.SelectDeviceStatusAlerts"));
          ObjectStore.callMethod("commands", "sendCommand",
                                 new ListElem().add(self).add(cmd1));
          Command cmd2  = (Command) ObjectStore.callMethod("commands", "newCommand",
                                                           new ListElem().add("Npa.Request.DeviceStatus.Summary"));

          // Marks the status summary as needing no reply, so this call does not wait on the device
          // for it.
          cmd2.setAttribute("flag.reply", "No");
          ObjectStore.callMethod("commands", "sendCommand",
                                 new ListElem().add(self).add(cmd2));

       }
       catch (Exception ex2)
       {
          // Do nothing
       }
  } 

         return deviceName;
   }
}
