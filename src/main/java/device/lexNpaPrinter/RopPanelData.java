package device.lexNpaPrinter;

import com.dranotia.ctt.translator.impl.ExtendedAlertHandler;

import core.Element;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;

import logging.Severity;
import logging.log;

import util.ObjectModel;

/**
 * Lazily built front panel data; the panel version picks which Npa request is used.
 */
public class RopPanelData extends LazyEvalElem
{
   public Element eval(Element parent, ListElem args)
   {
      Element device = ObjectModel.getDevice(parent);
      Element panelData;
      
      // Panel version 1 uses the older message and attributes request; every other value uses
      // extended alerts.
      if (device.getChild("capabilities").getChild("panelVersion").intValue() == 1)
         panelData = getOldRopPanelData(device);
      else
         panelData = getGopRopPanelData(device);      
      
   // See if the client has registered for this event, if so send
   // an event up to them.
      try
      {
      // The data is attached to the parent only when the client registered for panelData; it is
      // returned either way.
      if (device.getChild("_registeredEvents").getChild("panelData").booleanValue())
         { // Generate the alert
         // Attaching to parent replaces the lazy entry only when registered, so unregistered
         // clients re-query the device on each read.
         parent.addChild("panelData", panelData); 
         } // Generate the alert
      } 
      catch (NoSuchElementException ex)
      {
      // No problem.  This just means the _registeredEvents.panelData Variable 
      // did not exist which means the client did not register.  Either way there
      // is nothing for us to do.
      }  
      return panelData;
   }
   
/**
 * Sends a command to the device and gets the response for it if it succeeded.
 * Returns rop panel data information from sending
 * "commands.Npa.Request.DranotiaExtension.FrontPanel.MessageAndAttributes" to
 * the device.
 */  
   private Element getOldRopPanelData(Element device) {
      // The command name has no "commands." prefix because newCommand is looked up inside the
      // "commands" object.
      Element messageCmd = RopUtility.getCommand("Npa.Request.DranotiaExtension.FrontPanel.MessageAndAttributes");
      Element response   = RopUtility.sendCommand(device, messageCmd);
      RopUtility.logResponse(response);
      return response;   
   }
   
/**
 * Sends a command to the device and gets the response for it if it succeeded.
 * Returns panel data information derived from sending
 * "commands.Npa.Request.DranotiaExtension.ExtendedAlerts.CurrentStatus" to
 * the device.
 */  
   private Element getGopRopPanelData(Element device) {
      Element alertsCmd     = RopUtility.getCommand("Npa.Request.DranotiaExtension.ExtendedAlerts.CurrentStatus");
      Element response      = RopUtility.sendCommand(device, alertsCmd);
      // Extended alerts return raw real and virtual alert sets that must be turned into panel data
      // before use.
      Element dynamicData   = getDynamicData(response);
      RopUtility.logResponse(dynamicData);
      return dynamicData;
   }
   
   private Element getDynamicData(Element rawActiveAlerts)
   {
      Element dynamicData = new MapElem();
      
      // Both "real" and "virtual" must be in the response; a missing one throws
      // NoSuchElementException out of eval.
      dynamicData.addChild("real",    ExtendedAlertHandler.getDynamicPanelData(rawActiveAlerts.getChild("real")));
      dynamicData.addChild("virtual", ExtendedAlertHandler.getDynamicPanelData(rawActiveAlerts.getChild("virtual")));
      
      return dynamicData;
   }
   
   
   private static class RopUtility {
      
      RopUtility() {
         super();
      }
      
/**
 * Gets a command by name and adds the node PanelAlert to the command.
 *
 * @param name Name of the command.
 * @return the command.
 */
      public static Element getCommand(String name)
      {
         Element alertCmd = ObjectStore.callMethod("commands", "newCommand",
                                                             new ListElem().add(name));
         // Adding PanelAlert as an empty child marks which alert group the request asks for.
         alertCmd.addChild("PanelAlert", NullElem.getInstance());
         
         return alertCmd;
      }

/**
 * Sends a command to the device and returns panelData out of the response.
 */
      public static Element sendCommand(Element device, Element command)
      {      
         command = ObjectStore.callMethod("commands", "sendCommand",
                                                    new ListElem().add(device).add(command));
         // Returns the "panelData" attribute of the sent command rather than the command itself.
         return ObjectStore.getAttribute(command, "panelData");
      } 

/**
 * Log the response from the command.
 */   
      public static void logResponse(Element response)
      {
         // The response is built into a string even when INFORMATION logging for this category is
         // off.
         log.write("objectModel.read",  Severity.INFORMATION, response.print("RopPanelData.eval() response"));
      }  
      
   }
}
