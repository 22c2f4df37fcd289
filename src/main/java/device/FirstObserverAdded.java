/*
 * Handles the first observer of an event. It looks up the event in the device's
 * "_eventHandling.eventMap" and, when flagged, adds the device to "_alertList". It then registers
 * the alert with "commands" using DeviceAlertHandler and marks the event in "_registeredEvents".
 * Events missing from the map fall to the catch, where only "deviceGraphics" is handled.
 */
package device;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.LatchElem;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;

public class FirstObserverAdded
   extends OperationElem
{
   public Element eval(Element device, ListElem params)
   {
      try {
         String eventRef = params.getChild(0).stringValue();
         Element eventInfo = device.getChild("_eventHandling").getChild("eventMap").getChild(eventRef);

         if (eventInfo.getChild("doAlertReregister").booleanValue()) {
            // add the device to the alert list
            ObjectStore.callMethod("_alertList", "add", new ListElem().add(ObjectStore.getName(device)));
         }

         String registrationRef = eventInfo.getChild("registrationName").stringValue();
         ObjectStore.callMethod("commands", "registerAlert",
            new ListElem().add(device).add(registrationRef).add("DeviceAlertHandler"));

         // One "<i>.id" entry is added per slot name in "VariableChangeNVRAM.ids", each parsed as
         // an integer. For example, slots "12" and "40" give 0.id=12 and 1.id=40 on the command
         // before it is sent.
         if (registrationRef.equals("variableChange")) {
            Element cmd = ObjectStore.callMethod("commands", "newCommand",
               new ListElem().add("Npa.Request.DranotiaExtension.ReadWriteVariables.RegisterForVariableChange"));
            Element variableSlots = ObjectStore.getAttribute("VariableChangeNVRAM").getChild("ids");
            int i = 0;
            ElementIterator vs = variableSlots.iterator();
            while (vs.hasNext()) {
               String slotId = vs.nextName();
               cmd.addChild(new StringBuffer().append(i).append(".id").toString(), new IntegerElem(Integer.parseInt(slotId)));
               vs.next();
               i++;
            }
            ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(cmd));
         }
         if (registrationRef.equals("remoteOffline")) {
            // For remoteOffline, the device gets a fresh latch.
            device.addChild("_offlineLatch", new LatchElem());
         }

         device.getChild("_registeredEvents").addChild(eventRef, BooleanElem.TRUE);
      }
      catch (NoSuchElementException ex) {
         // Any missing child in the chain above lands here, including one that occurs after
         // registration has already happened. Only "deviceGraphics" is acted on, by adding a
         // DeviceGraphics observer for deviceStatus; other events are left alone.
         String eventType = params.getChild(0).stringValue();
         if (eventType.equals("deviceGraphics"))  {
            ObjectStore.callMethod(device, "addObserver", 
               new ListElem().add("deviceStatus").add("DeviceGraphics"));
         }
      }

      return NullElem.getInstance();
   }
}
