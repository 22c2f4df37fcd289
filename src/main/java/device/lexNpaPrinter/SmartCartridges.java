package device.lexNpaPrinter;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ExceptionElem;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;

import logging.Severity;
import logging.log;

import util.ObjectModel;

/**
 * Lazily builds smart cartridge data keyed by cartridge id, using ExtendedRdc on newer devices and
 * SmartCartridgeCharacteristics on older ones.
 */
public class SmartCartridges extends LazyEvalElem
{

  public SmartCartridges()
  {
    super();
  }

  public Element eval(Element parent, ListElem args)
  {
    Element dev = ObjectModel.getDevice(parent);
    Element scParamList;

    // Extension level 17 and above supports the ExtendedRdc supplies request; lower levels use the
    // older request.
    if (dev.getChild("configuration").getChild("summary").getChild("npaExtLevel").intValue() >= 17)
    {

                         // Create the command to be sent to the device
                         Element cmd = ObjectStore.callMethod("commands", "newCommand", new ListElem().
                                                    add("Npa.Request.DranotiaExtension.BaseCommandExtension.DeviceCharacteristics.ExtendedRdc"));
        // Limits the ExtendedRdc request to the supplies block.
        cmd.addChild("Supplies", NullElem.getInstance());
        // Send the command to the device and wait for the response

        Element rdcAttr = ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(dev).add(cmd));

        Element dataContainer = rdcAttr.getChild("rdcContainer");
        scParamList = parseSmartCartridgeInfo(dev,dataContainer);     

         // if there are no Smart Cartridges in use, toss up an exception
         if (scParamList.getNumChildren() == 0)
         {
            // Storing the exception element caches "no cartridges" so later reads fail without
            // another device query.
            parent.addChild("smartCartridges", ExceptionElem.getNoSuchElementException());
            throw new NoSuchElementException();
         }
                
                parent.addChild("smartCartridges", scParamList);

             } // end of the extendedrdc gathering rdc data from the device

      else  { // npaExtLevel below 17, so use SmartCartridgeCharacteristics

                         // Create the command to be sent to the device
                         Element cmd = ObjectStore.callMethod("commands", "newCommand", new ListElem().
                                                    add("Npa.Request.DranotiaExtension.BaseCommandExtension.DeviceCharacteristics.SmartCartridgeCharacteristics"));

                         // Send the command to the device and wait for the response

                         Element cmdResponse = ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(dev).add(cmd));

                         // A device error stores the same cached no-such-element marker before
                         // throwing.
                         if(cmdResponse.getChild("flag.error").booleanValue())
                         {
                                 parent.addChild("smartCartridges", ExceptionElem.getNoSuchElementException());
                                 throw new NoSuchElementException();
                         }

                         int version = cmdResponse.getChild("version").intValue();

                         // Only layout versions 1 and 2 are parsed; any other version is treated
                         // as having no data.
                         if ( 1 != version  && 2 != version)
                         {
                            parent.addChild("smartCartridges", ExceptionElem.getNoSuchElementException());
                                 throw new NoSuchElementException();
                         }

                         Element oldSmartCartParamList = new MapElem();

                         int iCartridgeIndex = 0;            // cartridge entries in the response start at 0
                         try
                         {
                              // Loops until an index child is missing; for example, entries 0 and
                              // 1 present mean the loop ends at 2.
                              while (true)
                              {
                               // get the data for this cartridge
                               Element cartParamList = new MapElem();

                               cartParamList.addChild("serialNumber", cmdResponse.getChild(iCartridgeIndex + ".serialNumber"));

                               // simulate the SmartCartridge Objects "prebate" Boolean; if we have an "unknown"
                               // state for the attribute we will not add the attribute.
                               Element cartPrebate = cmdResponse.getChild(iCartridgeIndex + ".prebate");
                               // An "unknown" value leaves the key out rather than turning it into
                               // false.
                               if (!cartPrebate.stringValue().toLowerCase().equals("unknown"))
                               {
                                       cartParamList.addChild("prebate", (cartPrebate.booleanValue()) ? BooleanElem.TRUE : BooleanElem.FALSE);
                               }

                               // simulate the SmartCartridge Objects "refilled" Boolean; if we have an "unknown"
                               // state for the attribute we will not add the attribute.
                               Element cartRefilled = cmdResponse.getChild(iCartridgeIndex + ".refilled");
                               if (!cartRefilled.stringValue().toLowerCase().equals("unknown"))
                               {
                                       cartParamList.addChild("refilled", (cartRefilled.booleanValue()) ? BooleanElem.TRUE : BooleanElem.FALSE);
                               }

                               // Duplicate current or previous entries go through addChild with
                               // the same key, so how the later one lands depends on MapElem.
                               if(cmdResponse.getChild(iCartridgeIndex + ".currentlyInstalledCartridge").booleanValue())
                               {
                                  // this is the current cartridge, so it goes under current object
                                  oldSmartCartParamList.addChild("current", cartParamList);
                               }
                               else
                               {
                                  // this is the previously installed cartridge, so it goes under previous object
                                  oldSmartCartParamList.addChild("previous", cartParamList);
                               }
                                                     
                                 iCartridgeIndex++;

                             } // End of while(true)
                         } // try
                         catch (NoSuchElementException e)
                         {
                             // We went one past the last cartridge, so we are done processing the cartridges.

                             // Find the cartridge index the info maps to by looking for the first toner supply;
                             // it defaults to 1 if no toner supply is found.
                             int iFirstToner = findFirstCartridgeId(dev);
                            // add this info under the cartridge index
                            scParamList = new MapElem();
                            // The older response has no installed id, so everything goes under the
                            // first toner supply id, or 1.
                            scParamList.addChild(iFirstToner,oldSmartCartParamList);

                            parent.addChild("smartCartridges", scParamList);

                          } // end of catch for exception parsing old supports

        } // end of else for old supports version

       return scParamList;

  }

  /**
   * Returns the id of the first supply whose type is exactly "Toner", or 1 if none is found or the
   * supplies data is missing.
   */
  private int findFirstCartridgeId(Element self)
   {
      int id = 1;   // default value is 1
      try
      {
         ElementIterator iter =
                 self.getChild("configuration").getChild("supplies").iterator();
         while (iter.hasNext())
         {
            Element cur = iter.next();
            if (cur.getChild("type").stringValue().equals("Toner"))
            {
               id = cur.getChild("id").intValue();
               break;
            }
         }
      }
      catch (NoSuchElementException ex)
      {
      }

      return id;
   }
   /**
    * Builds a map of installedId to {current: serialNumber, prebate, refilled}; an empty map means
    * no smart cartridges.
    */
   private Element parseSmartCartridgeInfo(Element dev, Element dataContainer) {
   // output scParamList --
   //     {                     // Map Object, indexed by installed ID
   //         smartCartParamList = {
   //             "current": {
   //                 refilled
   //                 prebate
   //                 serialNumber: text
   //             }
   //         }
   //     }
   Element scParamList = new MapElem();

   try{
      // Input data may not be correctly formatted, so catch exceptions if there are any
      Element oSmartCartridgeObjects;
      
      oSmartCartridgeObjects = dataContainer.getChild("supplies");

      if (log.isLoggingEnabled(Severity.INFORMATION, "objectModel.read")) // Debugging if enabled
         ObjectModel.logWithDevice(dev, "objectModel.read", Severity.INFORMATION,
            oSmartCartridgeObjects.print("SmartCartridges.parseSmartCartridgeInfo() command"));

      try {
         // Supplies are numbered from 1; the first missing index ends the loop.
         for (int i=1;;i++) {

            // for each Object...
            Element oSmartCartridgeObject = oSmartCartridgeObjects.getChild(i);
            // Data may not be correctly formatted, so catch exceptions if there are any
            try {

               // The missing-index exception comes from getChild(i) above, outside the inner try,
               // so it ends the loop instead of being logged per supply.
               ObjectModel.logWithDevice(dev, "objectModel.read", Severity.INFORMATION, "Parsing supply, i=" + i);

               // Get installedID to serve as the key
               int installedId= oSmartCartridgeObject.getChild("installedId").intValue();

               Element smartCartParamList = new MapElem();

               // Only the serial number, prebate and refilled values are needed.
               Element cartParamList = new MapElem();

               cartParamList.addChild("serialNumber", oSmartCartridgeObject.getChild("serialNumber"));

               cartParamList.addChild("prebate", oSmartCartridgeObject.getChild("isPrebate"));

               cartParamList.addChild("refilled", oSmartCartridgeObject.getChild("isRefilled"));

               smartCartParamList.addChild("current", cartParamList);

               // A repeated installedId goes through addChild with the same key, so the result
               // depends on MapElem.
               scParamList.addChild(installedId, smartCartParamList);

         } catch (ObjectStoreException ex) {
               // The supply object could not be parsed as a smart cartridge.
               ObjectModel.logWithDevice(dev, "objectModel.read", Severity.WARNING,
                  "Supply object, i=" + i + ", must not be a smart cartridge.", ex);
            }
         } // End of For loop
      } // End of try loop for piece of output
      catch (NoSuchElementException ex)
      {
         // We are done parsing the supplies
      }

   } catch (Exception ex) {
      // Exception encountered during parsing of return NPA object
      ObjectModel.logWithDevice(dev, "objectModel", Severity.ERROR, "SmartCartridges.parseSmartCartridgeInfo()", ex);
      // Nothing to return, so throw NoSuchElement exception to indicate lack of data
      throw new NoSuchElementException(getName());
   } // End of Exception catch for parsing

   return scParamList;

   }  // end of parseSmartCartridgeInfo()
}
