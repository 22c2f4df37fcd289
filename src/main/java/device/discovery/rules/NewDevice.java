/*
 * Turns a map of discovery properties into a refined device object and registers it. eval builds a
 * Params holder from its first argument and then runs fixed steps, each of which fills or reads
 * the holder's fields. The device is instantiated and parked in the device refinery while it is
 * refined. It then gets addresses for its IP or IPX transport, and refinement yields its name. The
 * device is then either added to the device factory or merged into the device already known under
 * that name, after which attachments are discovered and observers notified. An
 * LxkNonNpaRefinementException restarts the rule as an SnmpDevice, and an optional callback in the
 * second argument is invoked when eval ends.
 */
package device.discovery.rules;

import core.AliasElem;
import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;
import core.Task;

import device.LxkNonNpaRefinementException;

import java.util.Calendar;
import java.util.Map;

import logging.Severity;
import logging.log;

import transport.rules.CommunicationException;

import util.CallBack;
import util.Debug;
import util.ObjectModel;

public final class NewDevice extends OperationElem 
{
    /**
     * Key used by every log.write and Debug.TRACE call in this rule.
     */
    public static final String TRACE_KEY = "device.refine";

    public Element eval(final Element context, final ListElem evalParams)
    {

        // Reads the property map and looks up the device refinery once; all steps below share this
        // holder.
        final Params params = new Params(evalParams);

        // When present, the second argument's object value must be a CallBack; a failed cast
        // happens before the try block, so the finally block does not run for it.
        final CallBack cb =evalParams.hasChild(1) 
                    ? (CallBack) evalParams.getChild(1).objectValue()
                    : null;
         
        // Order matters: addDeviceToDeviceRefinery sets newDeviceKey, which refineDevice releases,
        // and refineDevice sets the newDeviceName that the factory lookup uses. addToDeviceFactory
        // sets firstTime and may replace newDevice with an already known device, so the later
        // steps act on that device.
        try
        {
            createNewDevice(params);
            // Runs before cacheDiscoveryParameters, so the gdStatusId entry it removes never
            // reaches the cached _discoveryParameters.
            cacheGdStatusId(params);
            addDeviceToDeviceRefinery(params);
            cacheDiscoveryParameters(params);
            createAppropriateAddresses(params);
            refineDevice(params);
            addToDeviceFactory(params);
            setBidiStatusActive(params.newDevice);
            discoverAttachments(params);
            optionallyNotifyDeviceFactoryObservers(params);
            notifyDiscoveryObservers(params);
        }

        catch (LxkNonNpaRefinementException lxkException)
        {
            // The nested run's result is returned; the finally block still invokes the callback
            // once, after the nested run has finished.
            return resetAndRerefine(evalParams);
        }

        catch (CommunicationException commException)
        {
            // Communication failures are logged and not rethrown, so the remaining steps are
            // skipped and eval returns NullElem.
            log.write(NewDevice.TRACE_KEY
                    , Severity.WARNING
                    , "Comm Exception in NewDevice\n" + params
                    , commException);
        }

        // -> even unexpected runtime exceptions are our responsibility to
        //    notify callback for...
        catch (RuntimeException unexpectedBug)
        {
            log.write(NewDevice.TRACE_KEY
                    , Severity.ERROR
                    , "Unexpected top-level exception in NewDevice\n" + 
                      params, unexpectedBug);
            // Rethrown after logging; the finally block invokes the callback before the exception
            // leaves eval.
            throw unexpectedBug;
        }
          
        // notify the callback however the refinement ended
        finally 
        { 
            if (cb != null)
                cb.callBack(null); 
        }


        // only the re-refine path returns something other than NullElem
        return NullElem.getInstance();
    }
    
    private void createNewDevice(final Params params)
    {
        // The class to instantiate comes from the className property, and the full eval arguments
        // go to instantiate.
        params.newDevice=ObjectStore.instantiate(params.className, params.evalParams);
    }
    
    private void cacheGdStatusId(final Params params)
    {
        final String key = "gdStatusId";
        // A gdStatusId entry, whose value must be a String, moves from the property map into the
        // device's _snmpCache child.
        if (!params.newDeviceProperties.containsKey(key))
            return;
        
        String gdStatusId = (String)params.newDeviceProperties.remove(key);
        params.newDevice.getChild("_snmpCache").addChild(key, new StringElem(gdStatusId));
    }
    
    private void addDeviceToDeviceRefinery(final Params params)
    {
        // The key returned by addDevice is kept so that refineDevice can remove the device from
        // the refinery again.
        params.newDeviceKey=ObjectStore.callMethod(params.deviceRefinery,"addDevice",new ListElem().add(params.newDevice)).stringValue();
    }
    
    private void cacheDiscoveryParameters(final Params params)
    {
        // addToDeviceFactory copies this map to an existing device only when that device has no
        // _discoveryParameters yet.
        params.newDevice.addChild("_discoveryParameters",new ObjectElem(params.newDeviceProperties));
    }
    
    private void createAppropriateAddresses(final Params params)
    {
        final String transportProtocol = (String) params.newDeviceProperties.get("transportProtocol");
        final Element newDevice        = params.newDevice;
        final Map newDeviceProperties  = params.newDeviceProperties;
        final String className         = params.className;

        // address1 first names the new device as primaryDeviceReference; addToDeviceFactory resets
        // that reference once the final device is known.
        final Element address1 = ObjectStore.instantiate("Address", null);
        final StringElem topLevelDeviceName = new StringElem(ObjectStore.getName(newDevice));
        ObjectStore.setAttribute(address1, "primaryDeviceReference", topLevelDeviceName);

        // IP devices get a TcpipTransportAddress keyed IP and an SNMP-managed address that carries
        // the read and write community names from the properties.
        if ("IP".equals(transportProtocol))
        {
            final Element transportAddress = ObjectStore.instantiate("TcpipTransportAddress", null);
            newDevice.getChild("transportAddresses").addChild(transportAddress, "IP");
            
            ObjectStore.setAttribute(transportAddress, "ipAddress"  , new StringElem((String) newDeviceProperties.get("ipAddress")));
            // Uses the hostName property when present and otherwise the ipAddress.
            ObjectStore.setAttribute(transportAddress, "hostName", hostNameOrIp(newDeviceProperties));  
            ((ListElem)newDevice.getChild("addresses")).add(address1);
            ObjectStore.setAttribute(address1, "deviceProtocol", new StringElem("SNMP"));
            ObjectStore.setAttribute(address1, "transportProtocol", new StringElem((String) newDeviceProperties.get("transportProtocol")));
            ObjectStore.setAttribute(address1, "managementProtocol", new StringElem("SNMP"));
            ObjectStore.setAttribute(address1, "relativeDestination", new StringElem("self"));
            ObjectStore.setAttribute(address1, "transportAddress", new AliasElem(transportAddress));
            ObjectStore.setAttribute(address1, "readCommunityName", new StringElem((String) newDeviceProperties.get("readCommunityName")));
            ObjectStore.setAttribute(address1, "writeCommunityName", new StringElem((String) newDeviceProperties.get("writeCommunityName")));
            // params.address serves only log messages and Params.toString.
            params.address=(String) newDeviceProperties.get("ipAddress");
            
            log.write(NewDevice.TRACE_KEY, Severity.INFORMATION, 
                       "New IP refinement request for className=" + className + 
                       " address=" + params.address  +
                       " readName=" + newDeviceProperties.get("readCommunityName"));
            
        }
        
        else if ("IPX".equals(transportProtocol))
        {
            final Element transportAddress= ObjectStore.instantiate("IpxTransportAddress", null);
            newDevice.getChild("transportAddresses").addChild(transportAddress, "IPX");
            ObjectStore.setAttribute(transportAddress, "ipxAddress", new StringElem((String) newDeviceProperties.get("ipxAddress")));
            
            // The LPA branch also stores the lpaParameters byte array on the device as
            // _lpaParameters; any other managementProtocol value, including a missing one, gives
            // NPA.
            if ("LPA".equals((String)newDeviceProperties.get("managementProtocol")))
            {
                ((ListElem)newDevice.getChild("addresses")).add(address1);
                ObjectStore.setAttribute(address1, "deviceProtocol", new StringElem((String)newDeviceProperties.get("deviceProtocol")));
                ObjectStore.setAttribute(address1, "transportProtocol", new StringElem("IPX"));
                ObjectStore.setAttribute(address1, "managementProtocol", new StringElem("LPA"));
                ObjectStore.setAttribute(address1, "relativeDestination", new StringElem("self"));
                ObjectStore.setAttribute(address1, "transportAddress", new AliasElem(transportAddress));

                ObjectStore.setAttribute(newDevice,"_lpaParameters",
                                         new ObjectElem((byte[])newDeviceProperties.get("lpaParameters")));

            } 
            else 
            {
                ((ListElem)newDevice.getChild("addresses")).add(address1);
                ObjectStore.setAttribute(address1, "deviceProtocol", new StringElem((String)newDeviceProperties.get("deviceProtocol")));
                ObjectStore.setAttribute(address1, "transportProtocol", new StringElem("IPX"));
                ObjectStore.setAttribute(address1, "managementProtocol", new StringElem("NPA"));
                ObjectStore.setAttribute(address1, "relativeDestination", new StringElem("self"));
                ObjectStore.setAttribute(address1, "transportAddress", new AliasElem(transportAddress));
            }
            
            params.address=(String) newDeviceProperties.get("ipxAddress");

            log.write(NewDevice.TRACE_KEY, Severity.INFORMATION, "New IPX refinement request for className=" + className + " address=" + params.address);

        } else {

            // Any other transport, including a missing transportProtocol, is logged using the
            // ipAddress property and rejected, so refineDevice and the later steps do not run.
            log.write(NewDevice.TRACE_KEY, Severity.ERROR, "***FAILURE*** refining className="+
                    className+" address="+(String) newDeviceProperties.get("ipAddress")+" : Unsupported transport.");
            throw new NotSupportedException();

        }
        
    }
    
    private void refineDevice(final Params params)
    {
        final String className2 = params.className;
        final String address2 = params.address;
        
        try
        {
            // refine receives the transport protocol captured in Params and returns the device
            // name, which addToDeviceFactory uses as the key into the factory's devices.
            params.newDeviceName=ObjectStore.callMethod(params.newDevice,
                                                         "refine", new ListElem().add(params.transportProtocol)).stringValue();
        }

        catch (final LxkNonNpaRefinementException lxkException)
        {
            // Rethrown untouched so that eval can restart the rule as an SnmpDevice.
            throw lxkException;
        }

        catch (final NotSupportedException notSupported)
        {
              // NotSupportedException and ObjectStoreException are logged as errors with the class
              // name and address, then rethrown.
              log.write(NewDevice.TRACE_KEY, Severity.ERROR, 
                        "***FAILURE*** refining className=" + className2 
                        + " address=" + address2
                        + " : Not supported.");
               throw notSupported;
        }

        catch (final ObjectStoreException osException)
        {
             log.write(NewDevice.TRACE_KEY, Severity.ERROR,
                       "***FAILURE*** refining className=" + className2 
                       + " address=" + address2, osException);
             throw osException;
        }

        catch(final Exception unknown)
        {
            // Unforeseen exceptions are logged and rethrown, so the later steps never run
            // without a device name.
            log.write(NewDevice.TRACE_KEY, Severity.CRITICAL, 
                       "***CRITICAL ERROR*** Unforseen exception refining className=" 
                       + className2 
                       + " address=" + address2, unknown);
            // Runtime exceptions keep their type; any other exception is wrapped in a
            // RuntimeException.
            if (unknown instanceof RuntimeException)
                throw (RuntimeException) unknown;
            throw new RuntimeException(unknown);
        }

        finally
        {
            // Runs on success and on failure, so the device leaves the refinery whether refine
            // returns or throws.
            ObjectStore.callMethod(params.deviceRefinery,"removeDevice",new ListElem().add(params.newDeviceKey));
        }
        
    }
    
    private void addToDeviceFactory(final Params params)
    {
        String newDeviceName2         = params.newDeviceName;
        Map newDeviceProperties2      = params.newDeviceProperties;
        final String className3       = params.className;
        final String address4         = params.address;
        final Element deviceFactory = ObjectStore.getAttribute("deviceFactory");
        final Element devices = ObjectStore.getAttribute(deviceFactory,"devices");

        // firstTime stays FALSE unless the new-device branch runs, including when the merge branch
        // stops on a NoSuchElementException.
        params.firstTime=Boolean.FALSE;
        
        // An unknown name registers the new device under it; a known name merges the new device
        // into the one already registered.
        if (!devices.hasChild(newDeviceName2))
        {
            devices.addChild(newDeviceName2, params.newDevice);
            for (final ElementIterator i=params.newDevice.getChild("addresses").iterator();i.hasNext();)
            {
                // Every top-level address, and below every port's addresses, gets the device's
                // name as primaryDeviceReference.
                i.next().setChild("primaryDeviceReference", 
                                  new StringElem(ObjectStore.getName(params.newDevice)));
            }         
          
            for (final ElementIterator i=params.newDevice.getChild("ports").iterator();i.hasNext();)
            {
              
                try
                {
                    // The port name is read before i.next() moves on; the catch swallows any
                    // exception from one port, so the remaining ports are still processed.
                    for (final ElementIterator j=params.newDevice.getChild("ports").getChild(i.nextName()).getChild("addresses").iterator();j.hasNext();)
                    {
                        j.next().setChild("primaryDeviceReference",new StringElem(ObjectStore.getName(params.newDevice)));
                    }
                }
                catch(Exception e)
                {}//ports do not necessarily have addresses
                
                i.next();
            }
          
            // Cache the discovery parameters by protocol under a new child element.
            Element backup=new MapElem();
            // The backup map has one entry per transport protocol, here only the one just used.
            backup.addChild(params.transportProtocol,new ObjectElem(newDeviceProperties2));
            params.newDevice.addChild("_discoveryParametersBackup",backup);
            
            StringElem timStamp = new StringElem(Calendar.getInstance().getTime().toString());
            // dateFirstDiscovered is set only when absent, while dateLastDiscovered always gets
            // the same timestamp, a default Date string.
            if (!params.newDevice.hasChild("dateFirstDiscovered"))
                ObjectStore.setAttribute(params.newDevice, "dateFirstDiscovered", timStamp);
            params.newDevice.addChild("dateLastDiscovered", timStamp);

            // First discovery of this device, so device factory observers get notified
            params.firstTime=Boolean.TRUE;
            

        } else {

            Element deviceInUse=devices.getChild(newDeviceName2);
        
            // merge the newly refined device into the existing one
            try
            {
                if (deviceInUse.getChild("bidiStatus").stringValue().equals("bidiInactive"))
                {
                    //dispose of the child elements listed in _childrenToDelete
                    ObjectModel.deleteCache(deviceInUse, "_childrenToDelete");
                }
            
                // add any newly discovered transport addresses to the existing device
                for (final ElementIterator i=params.newDevice.getChild("transportAddresses").iterator();i.hasNext();)
                {
                    String transportType=i.nextName();
                    Element transportAddress=i.next();
                    // Each transport address is passed with its type name, IP or IPX as keyed in
                    // createAppropriateAddresses, to the existing device's addTransportAddress.
                    deviceInUse.getChild("addTransportAddress", new ListElem().add(transportType).add(transportAddress));
                }
            
                // point newly discovered addresses at the existing device and add them
                for (final ElementIterator i=params.newDevice.getChild("addresses").iterator();i.hasNext();)
                {
                    Element address=i.next();
                    address.setChild("primaryDeviceReference", 
                                      new StringElem(ObjectStore.getName(deviceInUse)));
                    deviceInUse.getChild("addAddress", new ListElem().add(address));
                }
          
                for (final ElementIterator i=params.newDevice.getChild("ports").iterator();i.hasNext();)
                {
                    try
                    {
                        // Copies the port's _npapStatusAtRefine to the existing device's port of
                        // the same name; the empty catch skips ports the existing device lacks.
                        deviceInUse.getChild("ports").getChild(i.nextName()).getChild("configuration").setChild("_npapStatusAtRefine", params.newDevice.getChild("ports").getChild(i.nextName()).getChild("configuration").getChild("_npapStatusAtRefine"));
                    }
                    catch (Exception e)
                    {}
                    try
                    {
                        // Port addresses are pointed at the existing device and added through the
                        // matching port's addAddress.
                        for (final ElementIterator j=params.newDevice.getChild("ports").getChild(i.nextName()).getChild("addresses").iterator();j.hasNext();)
                        {
                            Element address=j.next();
                            address.setChild("primaryDeviceReference", 
                                              new StringElem(ObjectStore.getName(deviceInUse)));
                            deviceInUse.getChild("ports").getChild(i.nextName()).getChild("addAddress", new ListElem().add(address));
                        }
                    } catch(Exception e) { }//ports do not necessarily have addresses
                    i.next();
                }
          
                // Cache the discovery parameters if they are not cached yet.
                if (!deviceInUse.hasChild("_discoveryParameters"))
                    deviceInUse.addChild("_discoveryParameters",new ObjectElem(newDeviceProperties2));
            
                // Cache the discovery parameters by protocol under the backup child element.
                try
                {
                    // Adds this protocol's entry to the existing backup map; when there is none,
                    // the catch creates a map holding just this entry.
                    deviceInUse.getChild("_discoveryParametersBackup").addChild(params.transportProtocol,new ObjectElem(newDeviceProperties2));
                } 
                catch (final NoSuchElementException e)
                {
                    Element backup=new MapElem();
                    backup.addChild(params.transportProtocol,new ObjectElem(newDeviceProperties2));
                    deviceInUse.addChild("_discoveryParametersBackup",backup);
                }
            
                // From here on params.newDevice is the existing device, so the deletion,
                // refreshName, the date and every later step in eval apply to it;
                // dateFirstDiscovered is left as it was.
                ObjectModel.mergeData(deviceInUse, params.newDevice, "_childrenToMerge");
                params.newDevice=deviceInUse;
                ObjectModel.deleteCache(params.newDevice,"_childrenToDeleteWhenMerged");
                ObjectStore.callMethod(params.newDevice, "refreshName", new ListElem());

                StringElem timStamp = new StringElem(Calendar.getInstance().getTime().toString());
                params.newDevice.setChild("dateLastDiscovered", timStamp);

            } catch(final NoSuchElementException e) {
                // A missing child during the merge is only logged; if it occurs before the
                // replacement, params.newDevice stays the freshly refined device, and firstTime
                // stays FALSE.
                log.write(NewDevice.TRACE_KEY, 
                           Severity.ERROR, "NewDevice() caught unexpected " + e);
            }
        }
        
    }
    
    private void discoverAttachments(final Params params)
    {
        try
        {
            // Passes the device itself and its transport protocol; a missing element or a
            // communication failure is ignored, and NotSupportedException is only traced, so none
            // of these fails the refinement.
            ObjectStore.callMethod(params.newDevice, "discoverAttachments", 
                                   new ListElem().add(params.newDevice)
                                                 .add((String) params.newDeviceProperties.get("transportProtocol")));
        }

        catch (NoSuchElementException e)
        {}

        catch (CommunicationException e) 
        {}
        
        catch(NotSupportedException notSupported)
        {
            Debug.TRACE(NewDevice.TRACE_KEY, 
                        "***FAILURE*** discovering attachments of className=" 
                         + params.className + " address=" + params.address 
                         + " : Not supported.");
        }

    }
    
    private void setBidiStatusActive(final Element newDevice)
    {
        // If bidi status is inactive, set to active.
        if (newDevice.getChild("bidiStatus").stringValue().equals("bidiInactive"))
            ObjectStore.callMethod(newDevice, "_setBidiStatus", new ListElem().add("bidiActive"));
    }
    
    private void optionallyNotifyDeviceFactoryObservers(final Params params)
    {
        // Optionally notify device factory observers when done refining
        if (params.firstTime.booleanValue())
             ObjectStore.callMethod(ObjectStore.getAttribute("deviceFactory"),"notifyObservers",
                                        new ListElem().add("newDevice").add(ObjectStore.getName(params.newDevice)));
    }
    
    private void notifyDiscoveryObservers(final Params params)
    {
        // Without a discoveryNumber attribute on the current task, no deviceDiscovered event is
        // sent.
        String discoveryNumber_String =
            (String) Task.getCurrentTask().getAttribute("discoveryNumber");

        if (discoveryNumber_String != null)
        {
            final Element deviceDiscoveredEventData = new MapElem();

            // The event carries the device name, whether it was new, the task number, and a
            // primaryDevice flag, which is TRUE here.
            deviceDiscoveredEventData.addChild("device", new StringElem(ObjectStore.getName(params.newDevice)));
            deviceDiscoveredEventData.addChild( "firstTime", 
                                                 params.firstTime.booleanValue()
                                                    ? BooleanElem.TRUE
                                                    : BooleanElem.FALSE );

            deviceDiscoveredEventData.addChild("taskNumber", new StringElem(discoveryNumber_String));
            deviceDiscoveredEventData.addChild("primaryDevice", BooleanElem.TRUE);

            ObjectStore.callMethod("discoveryService","notifyObservers",
                         new ListElem().add("deviceDiscovered").add(deviceDiscoveredEventData));
        }
    }
    
    private Element resetAndRerefine(final ListElem evalParams)
    {
        // refine the device again, this time as a plain SNMP device
        log.write(NewDevice.TRACE_KEY, Severity.INFORMATION, "Encountered Non-NPAP Dranotia device, refine as an SNMP device.");
        // Sets className to SnmpDevice in the first argument's property map and runs the NewDevice
        // rule with only that map, so the nested run gets no callback.
        final Map properties = (Map)evalParams.getChild(0).objectValue();
        properties.put("className","SnmpDevice");
        return ObjectStore.callRule("NewDevice", new ListElem().add(properties));

    }
    
    private StringElem hostNameOrIp(final Map properties)
    {
         // hostName wins whenever the key exists, even if it maps to null; a map holding only
         // ipAddress yields that address.
         String result = (String) ( properties.containsKey("hostName") 
                                    ? properties.get("hostName") 
                                    : properties.get("ipAddress") );
         return new StringElem(result);
    }

    private static class Params
    {
        /**
         * Fixed inputs read once from the eval arguments; the mutable fields below start null and
         * are filled as eval's steps run.
         */
        public final Map newDeviceProperties;
        public final Element deviceRefinery;
        public final ListElem evalParams;
        
        public final String className;
        public final String transportProtocol;

        public Element newDevice;
        public String newDeviceKey;
        public String address;
        public String newDeviceName;
        public Boolean firstTime;

        /**
         * Appears in eval's log messages; fields not yet filled print as null.
         */
        public String toString()
        {
            StringBuffer toReturn = new StringBuffer();

            toReturn.append("ClassName         : ").append(className).append("\n")
                    .append("Address           : ").append(address).append("\n")
                    .append("Transport Protocol: ").append(transportProtocol).append("\n")
                    .append("EvalParams        : ").append(evalParams).append("\n")
                    .append("Properties        : ").append(newDeviceProperties).append("\n")
                    .append("newDeviceName     : ").append(newDeviceName).append("\n")
                    .append("firstTime         : ").append(firstTime).append("\n")
                    .append("newDevice         : ").append(newDevice).append("\n")
                    .append("newDeviceKey      : ").append(newDeviceKey).append("\n");

            return toReturn.toString();
        }

        public Params(final ListElem evalParams)
        {
            // The first eval argument must wrap a Map of discovery properties, from which
            // className and transportProtocol are read.
            newDeviceProperties = (Map)evalParams.getChild(0).objectValue();
            deviceRefinery = ObjectStore.getAttribute("deviceRefinery");
            className = (String) newDeviceProperties.get("className");
            transportProtocol = (String) newDeviceProperties.get("transportProtocol");
            this.evalParams = evalParams;
        }

    }

}
