/*
 * Presses a front-panel button on the device reached from the given element and returns NullElem.
 * For devices with panelVersion 1, the first argument is a button id string. SoftReset and
 * SoftContinue are each sent as their own MiscellaneousPrinterVariables request. Any other id is
 * translated through the device's _buttonIdMap and sent in a FrontPanelPushButton request. For
 * other panel versions, the first argument goes into that request unchanged.
 */
package device.lexNpaPrinter;

import core.Element;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import util.ObjectModel;

public class RopPushButton extends OperationElem
{
   public Element eval(Element device, ListElem args)
   {      
      // Resolves the argument to the device object whose capabilities are read and to which
      // commands are sent.
      device = ObjectModel.getDevice(device);
      
      if (device.getChild("capabilities").getChild("panelVersion").intValue() == 1)
         {
         String buttonId = args.getChild(0).stringValue();
         
         if ("SoftReset".equals(buttonId) || "SoftContinue".equals(buttonId))
            {
            Element button = ObjectStore.callMethod("commands", "newCommand",
                                                        new ListElem().add(new StringBuilder().
                                                        append("Npa.Request.DranotiaExtension.MiscellaneousPrinterVariables.").append(buttonId).toString())); 
            ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(button));
            }
         else
            {         
            Element buttonIdElem;
            
            try
               {
               // An id absent from the map is reported as an ObjectStoreException naming that id,
               // so no command is sent.
               buttonIdElem = device.getChild("_buttonIdMap").getChild(buttonId);
               }
            catch (NoSuchElementException ex)
               {
               throw new ObjectStoreException(new StringBuilder().append("Invalid button id: ").
                                              append(buttonId).toString());
               }
            
            Element button = ObjectStore.callMethod("commands", "newCommand",
                                                        new ListElem().add("Npa.Request.DranotiaExtension.FrontPanelPushButton"));
            button.addChild(buttonIdElem, "button");
         
            // Unlike the SoftReset/SoftContinue path, this send passes a third argument of 0.
            ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(button).add(0));
            }
         }
      else
         {
         Element buttonId = args.getChild(0);
         Element button = ObjectStore.callMethod("commands", "newCommand", new ListElem().
                                                     add("Npa.Request.DranotiaExtension.FrontPanelPushButton"));
         button.addChild(buttonId, "button");
         
         ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(button).add(0));      
            
         }
      
      return NullElem.getInstance();
   }
}
