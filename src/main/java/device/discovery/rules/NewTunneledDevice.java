/*
 * Registers a device reached through a print server and links the two. It builds a device object
 * from the parsed data and registers it with the device refinery for the length of this call. It
 * reads the device's adapter capabilities into configuration flags, then refines the object to get
 * its identity. If the device factory already holds that identity, the new object's addresses are
 * merged into the stored device, which replaces it. Otherwise the new object is added. Connection
 * records are then written on both the device and the print server, and observers are notified.
 */
package device.discovery.rules;

import com.dranotia.ctt.mvp.command.Command;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;
import core.Task;

import java.util.Calendar;

import logging.Severity;
import logging.log;

import util.ObjectModel;

public class NewTunneledDevice extends OperationElem
{
   
   /**
    * parsedData holds the print server element at 0, the device class name at 1, the address at 2,
    * and at 3 a key into the print server's _portIDs map. The result is always NullElem, so all
    * effects are on the object store. Refine failures are logged and rethrown.
    */
   public Element eval(Element context, ListElem parsedData)
   {
        Element printServer = parsedData.getChild( 0 );
        String deviceType = parsedData.getChild( 1 ).stringValue();
        //IP address
        //port number
        Element deviceRefinery = ObjectStore.getAttribute( "deviceRefinery" );
        
      // Every flag starts false, so a capability read that fails part way leaves the remaining
      // capabilities switched off in the configuration below.
      boolean npantSupported           = false;
      boolean httpSupported            = false;
      boolean httpConfigSupported      = false;
      boolean ntpSupported             = false;
      boolean appleTalkSupportedModes  = false;
      boolean powerBoxSupported        = false;
      boolean receiveOnlyFaxSupported  = false;
      boolean faxSupported             = false;
      boolean copierSupported          = false;
      boolean isNewDevice              = false;
      boolean deviceDiscoveredFirstTime = false;

        Element device = ObjectStore.instantiate( deviceType, parsedData );
        
        // The id returned by addDevice is used only to remove the device from the refinery again
        // in the finally block after refining.
        String deviceID = ObjectStore.callMethod(deviceRefinery,
                                                          "addDevice",
                                                          new ListElem().add( device ) ).stringValue();

        Element addresses = device.getChild("addresses");
        // Inserting at index 0 makes this address the one read by addresses.getChild(0) in the
        // refine failure messages.
        addresses.addChild(0,parsedData.getChild( 2 ));
        
        // go get the capabilities
      Command cmd = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Navm.Request.Read"));
      // Names the attribute the read command asks for; the reply is read below under "Adapter
      // Capabilities" and then "value".
      cmd.setAttribute("Adapter Capabilities", null);
      Element cmdReturn = ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add((Element)cmd) );      

      // we want to figure out which devices are enabled so we can assign children to them. aka if someone tunnels through a
      // psk v4 and we send it a command for a networked device, we don't want the server bound server device to be assumed
      // to be the one that caught the command.
      try 
      {
            // Each lookup may throw NoSuchElementException, which ends the remaining reads. For
            // example, if "NTP" is missing, the first three flags keep the values read and NTP and
            // every later flag stay false.
            Element capabilities = cmdReturn.getChild("Adapter Capabilities").getChild("value");
            npantSupported = capabilities.getChild("NPANT").booleanValue();
            httpSupported = capabilities.getChild("Adapter HTTP").booleanValue();
            httpConfigSupported = capabilities.getChild("HTTP Configuration").booleanValue();
            ntpSupported = capabilities.getChild("NTP").booleanValue();
            appleTalkSupportedModes = capabilities.getChild("AppleTalk Data Modes").booleanValue();
            powerBoxSupported = capabilities.getChild("Power Box").booleanValue();
            receiveOnlyFaxSupported = capabilities.getChild("Receive-Only Fax").booleanValue();
            faxSupported = capabilities.getChild("Fax Support").booleanValue();
            copierSupported = capabilities.getChild("Copier Option").booleanValue();
      }   
      catch (NoSuchElementException eexc)
      {
         // Logged only as information; the method goes on with whatever flags were set before the
         // failure.
         ObjectModel.logWithDevice( device, "device.refine", Severity.INFORMATION,
                                    "Unable to determine capabilities in NewTunneledDevice()" );
      }

        Element config = device.getChild("configuration");
        config.addChild("_npantSupported", npantSupported?BooleanElem.TRUE:BooleanElem.FALSE );        
        config.addChild("_httpSupported", httpSupported?BooleanElem.TRUE:BooleanElem.FALSE );        
        config.addChild("_httpConfigSupported", httpConfigSupported?BooleanElem.TRUE:BooleanElem.FALSE );           
        config.addChild("_ntpSupported", ntpSupported?BooleanElem.TRUE:BooleanElem.FALSE );                  
        config.addChild("_appleTalkAdvanced", appleTalkSupportedModes?BooleanElem.TRUE:BooleanElem.FALSE );
        config.addChild("_powerBoxSupported", powerBoxSupported?BooleanElem.TRUE:BooleanElem.FALSE );                           
        config.addChild("_receiveOnlyFaxSupported", receiveOnlyFaxSupported?BooleanElem.TRUE:BooleanElem.FALSE );                           
        config.addChild("_faxSupported", faxSupported?BooleanElem.TRUE:BooleanElem.FALSE );      
        // The copier option is stored under _scsiSupported, and scanner status support is always
        // recorded as false.
        config.addChild("_scsiSupported", copierSupported?BooleanElem.TRUE:BooleanElem.FALSE );                                
        config.addChild("_scannerStatusSupported", BooleanElem.FALSE);   
        
        String refinedID;
        try
        {
          // The refined id becomes the key of the device in the device factory's devices map
          // below.
          refinedID = ObjectStore.callMethod(device, "refine", new ListElem() ).stringValue();
        }
        catch (NotSupportedException ne)
        {
          log.write("device.refine", Severity.WARNING, "***FAILURE*** refining className=" + deviceType +
                                               " address=" + addresses.getChild(0).getChild("transportAddress").getChild("getDisplayString").stringValue() + " : Not supported.");
          // Rethrowing stops the method, so no device is added or merged; the finally block still
          // runs first.
          throw ne;
        }
        catch (ObjectStoreException e)
        {
          log.write("device.refine", Severity.WARNING, "***FAILURE*** refining className=" + deviceType +
                                               " address=" + addresses.getChild(0).getChild("transportAddress").getChild("getDisplayString").stringValue(),e);
          throw e;
        }
        finally
        {
          // Runs after success and after both failures, so the refinery registration from
          // addDevice does not outlive this call.
          ObjectStore.callMethod( deviceRefinery, "removeDevice", new ListElem().add( deviceID ) );
        }
        
        
      Element deviceFactory = ObjectStore.getAttribute( "deviceFactory" );
        Element devices = ObjectStore.getAttribute( deviceFactory, "devices" );
      //need to see if device already exists
      // yes - then check bidi status and connected devices to merge
      // no - well then add it to _devices
      
      try
      {
        // When refinedID is not a key of devices, getChild throws NoSuchElementException and the
        // outer catch adds the new device. A NoSuchElementException raised later inside the merge
        // is taken by the inner catch instead.
        Element foundDevice = devices.getChild(refinedID);
        try
        {
          // A stored device whose bidi status is inactive has its _childrenToDelete cache cleared
          // before the new data is merged in.
          if(foundDevice.getChild("bidiStatus").stringValue().equals("bidiInactive"))
          {
            ObjectModel.deleteCache(foundDevice, "_childrenToDelete");
          }
          Element transportAddresses = device.getChild("transportAddresses");
          // Each transport address is passed to the stored device under its own name, so the
          // stored device gains the addresses found this time.
          ElementIterator it = transportAddresses.iterator();
          while(it.hasNext())
          {
            String value = it.nextName();
            Element child = it.next();
            foundDevice.getChild("addTransportAddress", new ListElem().add(value).add(child));
          }
        
          Element oldAddresses = device.getChild("addresses");
          ElementIterator it2 = oldAddresses.iterator();
          while(it2.hasNext())
          {
            Element child = it2.next();
            foundDevice.getChild("addAddress", new ListElem().add(child));
          }
        
          // For each port of the new device, its addresses are offered to the stored device's port
          // of the matching name.
          Element ports = device.getChild("ports");
          ElementIterator it3 = ports.iterator();
          while(it3.hasNext())
          {
            Element dev = device.getChild("ports").getChild(it3.nextName());
            Element portAddresses = dev.getChild("addresses");
            ElementIterator it4 = portAddresses.iterator();
            while(it4.hasNext())
            {
              Element address = it4.next();
              foundDevice.getChild("ports").getChild(it3.nextName()).getChild("addAddress", new ListElem().add(address));
            }
            it3.next(); //move on
          }
          
          // After the merge, device points at the stored object, so the connection updates and
          // notifications below act on it. The temporary object is dropped.
          ObjectModel.mergeData(foundDevice, device, "_childrenToMerge");
        
          device = foundDevice;
          ObjectModel.deleteCache(device, "_childrenToDeleteWhenMerged");
      
          ObjectStore.callMethod(device, "refreshName", new ListElem() );
          // A merged device is not new, so isNewDevice stays false and no newDevice notification
          // is sent.
          deviceDiscoveredFirstTime = false;
          device.setChild("dateLastDiscovered", new StringElem(Calendar.getInstance().getTime().toString()));
        }
        catch(NoSuchElementException eexc)
        {
          // A missing child during the merge is logged, and the method stops without linking or
          // reporting the temporary device object.
          log.write("device.refine", Severity.ERROR, "NewTunneledDevice() caught unexpected " + eexc);
          return NullElem.getInstance();
        }
     }
      catch(NoSuchElementException eexc)
      {
        //refined device needs to be added to devices
        devices.addChild(device, refinedID);
        isNewDevice = true;
        deviceDiscoveredFirstTime = true;
        Element dateStamp = new StringElem(Calendar.getInstance().getTime().toString());
        try
        {
          // This lookup only probes for an existing first-discovery date. When it throws
          // ObjectStoreException, the date is set here, so both dates share one timestamp.
          device.getChild("dateFirstDiscovered");
        }
        catch(ObjectStoreException oexc)
        {
          ObjectStore.setAttribute(device, "dateFirstDiscovered", dateStamp);
        }
        device.addChild("dateLastDiscovered", dateStamp);
      }

      //set the connection stuff for this
      {
         String connectedToPrintServerVia = "integratedPort1"; // hosed if port1 is not the id for the C82x integrated port.
         // The two verify calls run before the connection records are written, using the print
         // server port and the printer port.
         ObjectModel.verifyPrintServerConnectedDevices( device, printServer, connectedToPrintServerVia );
         
         // Index 3 of the parsed data selects the print server port this device sits behind; that
         // port element is stored as connectedToPrinterVia.
         Element connectedToPrinterVia = printServer.getChild( "_portIDs" ).getChild( parsedData.getChild( 3 ).stringValue() );
         ObjectModel.verifyPrinterConnectedDevices( device, printServer, connectedToPrinterVia.stringValue() );
      
        // The records mirror each other: the device keeps an entry keyed by the print server's
        // name, and the print server keeps one keyed by the device's name. An existing entry has
        // its three fields overwritten, and otherwise both entries are created.
        if(device.getChild("connectedDevices").hasChild(printServer.getName())) // if port numbers change and address from printserver discovery changes. not anticipated/accounted for
        {
          device.getChild("connectedDevices").getChild(printServer.getName()).setChild("connectedToPrintServerVia", new StringElem(connectedToPrintServerVia));
          device.getChild("connectedDevices").getChild(printServer.getName()).setChild("connectedToPrinterVia", connectedToPrinterVia);
          device.getChild("connectedDevices").getChild(printServer.getName()).setChild("name", new StringElem(ObjectStore.getName(printServer)));
          printServer.getChild("connectedDevices").getChild(device.getName()).setChild("connectedToPrintServerVia", new StringElem(connectedToPrintServerVia));
          printServer.getChild("connectedDevices").getChild(device.getName()).setChild("connectedToPrinterVia", connectedToPrinterVia);
          printServer.getChild("connectedDevices").getChild(device.getName()).setChild("name", new StringElem(ObjectStore.getName(device)));
        }
        else
        {
          // Each side gets its own Connection object, holding the same port values and the other
          // side's name.
          Element newConnection = ObjectStore.instantiate("Connection", null);
          newConnection.setChild("connectedToPrintServerVia", new StringElem(connectedToPrintServerVia));
          newConnection.setChild("connectedToPrinterVia", connectedToPrinterVia);    
          newConnection.setChild("name", new StringElem(ObjectStore.getName(printServer)));
          device.getChild("connectedDevices").addChild(printServer.getName(), newConnection);
          
         Element printServerConnection = ObjectStore.instantiate("Connection", null);
         printServerConnection.setChild("connectedToPrintServerVia", new StringElem(connectedToPrintServerVia));
          printServerConnection.setChild("connectedToPrinterVia", connectedToPrinterVia);    
         printServerConnection.setChild("name", new StringElem(ObjectStore.getName(device)));
         printServer.getChild("connectedDevices").addChild(device.getName(), printServerConnection);
        } 
      }
      try
      {
          // A device reporting bidiInactive is switched to bidiActive; a device without a
          // bidiStatus child is left as it is.
          Element batteryBackedElement = device.getChild("bidiStatus");
          String batteryBacked = batteryBackedElement.stringValue();
        if( batteryBacked.equals("bidiInactive") )
        {
          device.getChild("_setBidiStatus", new ListElem().add("bidiActive"));
        }
      }
      catch( NoSuchElementException neexc ) { }

      if ( isNewDevice )
      {
         ObjectStore.callMethod( deviceFactory, "notifyObservers", new ListElem().add( "newDevice" ).add( ObjectStore.getName( device ) ) );
      }

      //
      // If this task was started by a call to the Discover method in the discovery service,
      // notify the discovery service of the new tunneled device
      //
      String	discoveryNumber;
      // Only tasks carrying a discoveryNumber attribute notify the discovery service. The
      // taskNumber sent is what SyncDiscoverCallback compares with its taskId.
      if ( (discoveryNumber = (String)Task.getCurrentTask().getAttribute( "discoveryNumber" )) != null )
      {
        Element map = new MapElem();
        map.addChild( "device", new StringElem( ObjectStore.getName( device ) ) );
        // Always false for a merged device.
        map.addChild( "firstTime", deviceDiscoveredFirstTime?BooleanElem.TRUE:BooleanElem.FALSE );
        map.addChild( "taskNumber", new StringElem( discoveryNumber ) );

		  ObjectStore.callMethod( "discoveryService", "notifyObservers",
								new ListElem().add( "deviceDiscovered" ).add( map ) );
      }
      
      return NullElem.getInstance();
   }
   
}
