/*
 * Removes devices from the device factory. The constructor selects one of four nested commands by
 * name, and eval delegates to it. Single removal detaches the device from each connected device,
 * while the recursive path also removes connected devices that nothing else keeps in use, tracking
 * visited keys to stop cycles. Connected print servers and printers that stay in place have the
 * address objects tied to the removed device stripped out. These are found with a filter map that
 * isCorrectAddressObject checks. Each removal clears refinery addresses, observers and
 * connections, deletes the factory entry and notifies deviceFactory observers with
 * "deviceRemoved".
 */
package device.discovery.rules;

import core.Element;
import core.ElementIterator;
import core.Evaluatable;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import logging.Severity;
import logging.log;

import services.discovery.ProfileFilter;

public class RemoveDevice extends OperationElem
{
	/**
	 * Log key used by RemoveMultiple when removing one device fails.
	 */
	private	static	final	String TRACE_KEY = "device.remove";

	//
	// Evaluates request
	//
	public Element eval( Element context, ListElem parsedData )
		throws ObjectStoreException
	{
		// _command is set once by the constructor, so every eval on this instance runs the same
		// nested command.
		return _command.eval( context, parsedData );
	}


	//
	// Remove a single device, detaching it from the devices it is connected to
	//
	private static void removeSingleDevice( String	device )
	{
		// Takes the text after the last dot as the devices key. "deviceFactory.devices.dev7" gives
		// "dev7", and a string without a dot gives itself, since lastIndexOf returns -1 and the
		// substring starts at 0.
		String deviceIP = device.substring( device.lastIndexOf( "." ) + 1 );
		
		Element deviceFactory = ObjectStore.getAttribute( "deviceFactory" );
		Element devices = deviceFactory.getChild( "devices" );
		// A missing device throws NoSuchElementException to the caller here, whereas
		// removeConnectedDevices returns quietly.
		Element singleDevice = devices.getChild( deviceIP );

		{
			ElementIterator it = singleDevice.getChild( "connectedDevices" ).iterator();
			while ( it.hasNext() )
			{
				// Get connected device
				Element connDevice = it.next();
				Element connObj;
				try
				{
					// A connection whose name no longer resolves to an object is skipped.
					connObj = ObjectStore.getObject( connDevice.getChild( "name" ).stringValue() );
				}
				catch ( NoSuchElementException e )
				{
					continue;
				}
				try
				{
					// Drops the connected object's back-reference to this device; a missing entry
					// is ignored.
					connObj.getChild( "connectedDevices" ).removeChild( deviceIP );
				}
				catch ( NoSuchElementException e )	{}
				
				// Print servers lose every address object with a non-empty tunneledDevice, and
				// printers lose those whose primaryDeviceReference equals this device string.
				// Unlike the recursive path, no connected device is itself removed.
				if ( connObj.getChild("category").stringValue().equals( "PrintServer" ) )
				{
					Element li = new MapElem();
					li.addChild( "tunneledDevice", new StringElem( "*" ) );
					deleteAddressObjectsFromPrimaryDevice( connObj, li );
				}
				else if ( connObj.getChild("category").stringValue().equals( "Printer" ) )
				{
					Element li= new MapElem();
					li.addChild( "primaryDeviceReference", new StringElem( device ) );
					deleteAddressObjectsFromSecondaryDevice( connObj, li );
				}
			}
		}


		String refineryDeviceKey = "";
		try
		{
			// Discovered device, use these explicit key names
			refineryDeviceKey = singleDevice.getChild("_statusPingRefineryId").stringValue();
			ObjectStore.callRule( "RemoveAddresses", new ListElem().add( refineryDeviceKey ) );
      
			Element refineryDevices = ObjectStore.getObject( "deviceRefinery.devices" );
			refineryDevices.removeChild( refineryDeviceKey );
		}
		catch ( NoSuchElementException e )
		{
			// Refined or configured device, use transport address string
			ObjectStore.callRule( "RemoveAddresses", new ListElem().add( device ) );
		}

		// Do we need to distroy tasks running on this device
		singleDevice.getChild( "removeAllObservers" );
		// Disconnect observer relations before removing device
		singleDevice.getChild( "connectedDevices" ).removeChildren();
		// The factory entry goes only after observers and connections are cleared; observers then
		// receive the device string as given.
		devices.removeChild( deviceIP );
		ObjectStore.callMethod( deviceFactory, "notifyObservers", new ListElem().add( "deviceRemoved" ).add( device ) );
	}


	//
	// Recursively remove devices and anything that they are supporting
	//
	private static void removeConnectedDevices( String	device )
	{
		// Each top-level call gets a fresh visited set, so the set spans one recursion tree only.
		removeConnectedDevices( device, new HashSet() );
	}

	private static void removeConnectedDevices( String	device, Set visiting )
	{
		String deviceIP, deviceKey;
		
		// Accepts a bare key or a dotted path. "dev7" gives deviceKey
		// "deviceFactory.devices.dev7", and "deviceFactory.devices.dev7" gives deviceIP "dev7".
		if (device.indexOf('.')  == -1)
		{
			deviceIP = device;
			deviceKey = "deviceFactory.devices." + device;
		}
		else
		{
		   deviceIP = device.substring( device.lastIndexOf( "." ) + 1 ); // strip the entity name
		   deviceKey = device;
		}
		
	    Element deviceFactory = ObjectStore.getAttribute( "deviceFactory" );
	    Element devices = deviceFactory.getChild( "devices" );
		Element thisDevice;
		
		try
		{
			// A device that is already gone ends the call quietly, so repeats within
			// RemoveMultiple do no harm.
			thisDevice = devices.getChild( deviceIP );
		}
		catch ( NoSuchElementException nseExc )
		{
			// May have already been removed
			// do nothing
			return;
		}

		// Set.add returns false for a key already present, which stops a cycle of connections from
		// recursing forever.
		if ( !visiting.add( deviceIP ) )
		{
			// Already being removed further up this recursion
			return;
		}

		{
			ElementIterator it = thisDevice.getChild( "connectedDevices" ).iterator();
			while ( it.hasNext() )
			{
				// Get connected device
				String connDevice = it.next().getChild( "name" ).stringValue();
				Element connObj = null;
				
				try
				{
					connObj = ObjectStore.getObject(  connDevice );
				}
				catch ( NoSuchElementException e )	
				{
					continue;
				}
				
				try
				{
					connObj.getChild( "connectedDevices" ).removeChild( deviceIP );
                }
                catch ( NoSuchElementException e )	{}
                
                // The back-reference was removed just above, so a print server with no connections
                // left falls through and is removed recursively. One that still has connections
                // keeps running, and only the addresses tied to this device are stripped before
                // continue skips the recursion.
                if ( connObj.getChild("category").stringValue().equals( "PrintServer" ) )
                {
                    // Remove any ports/addresses this device is talking through from the connected printer
                    if ( !checkConnectedPrimaryDeviceForRemoval( connObj ) )
                    {
                        Element li = new MapElem();
                        li.addChild( "tunneledDevice", new StringElem( "*" ) );
                        deleteAddressObjectsFromPrimaryDevice( connObj, li );
                        continue;
                    }
                }
                else if ( connObj.getChild("category").stringValue().equals( "Printer" ) )
                {
                    // Remove any ports/addresses the connected printer is talking through from this device
                    if ( !checkConnectedSecondaryDeviceForRemoval( connObj ) )
                    {
                        Element li= new MapElem();
                        li.addChild( "primaryDeviceReference", new StringElem( deviceKey ) );
                        deleteAddressObjectsFromSecondaryDevice( connObj, li );
                        continue;
                    }
				}
				
				// Recursion stops because removed devices leave the factory map, and devices
				// already being removed in this pass return early above.
				removeConnectedDevices(  connDevice, visiting );
			}
		}

		String refineryDeviceKey = "";
		try
		{
			// Discovered device, use these explicit key names
			refineryDeviceKey = thisDevice.getChild("_statusPingRefineryId").stringValue();
			ObjectStore.callRule( "RemoveAddresses", new ListElem().add( refineryDeviceKey ) );
      
			Element refineryDevices = ObjectStore.getObject( "deviceRefinery.devices" );
			refineryDevices.removeChild( refineryDeviceKey );
		}
		catch ( NoSuchElementException e )
		{
			// Refined or configured device, use transport address string
			ObjectStore.callRule( "RemoveAddresses", new ListElem().add( deviceKey ) );
		}

		// Do we need to distroy tasks running on this device
		thisDevice.getChild( "removeAllObservers" );
		// Disconnect observer relations before removing device
		thisDevice.getChild( "connectedDevices" ).removeChildren();
		devices.removeChild( deviceIP );
		ObjectStore.callMethod( deviceFactory, "notifyObservers", new ListElem().add( "deviceRemoved" ).add( deviceKey ) );
	}
	
	/**
	 * Returns true only when the device has no connections left. A print server with two
	 * connections, one just removed, has a count of 1 and gives false.
	 */
	public static boolean checkConnectedPrimaryDeviceForRemoval( Element deviceObject )
	{

	    if( deviceObject.getChild("connectedDevices").getNumChildren() > 0)
	    {
	    //Most of the time, there's only one connected child. Therefore not checking if childElement equals who I'm talking to.
	        return false;
	    }
	    return true;
	}

	/**
	 * Returns false when _printServerWeAreTalkingThrough resolves to a non-null element; a lookup
	 * that throws ObjectStoreException leaves the result true.
	 */
	public static boolean checkConnectedSecondaryDeviceForRemoval( Element deviceObject )
	{
	    boolean deviceRemoval = true;
	    try
	    {
	        Element deviceThisdeviceIsTalkingThrough = deviceObject.getChild("_printServerWeAreTalkingThrough");
	        if( deviceThisdeviceIsTalkingThrough != null )
	        {
	            deviceRemoval = false;
	        }
	        }
	        catch (ObjectStoreException e)
	        {
		}
		return deviceRemoval;
	}

	//Walk up the tree looking for port and address objects that were created as a result. delete them parent to connected child.
	public static void deleteAddressObjectsFromSecondaryDevice(Element secondaryDeviceObject, Element filterObj)
	{
		// Strips each primary device the secondary connects to first, then the secondary's own
		// addresses, all with the same filter.
		deleteAddressObjectsFromConnectedPrimaryDevices( secondaryDeviceObject, filterObj );
		deleteAddresses( secondaryDeviceObject, filterObj );
	}

    private static void deleteAddressObjectsFromConnectedPrimaryDevices( Element secondaryDeviceObject, Element filterObj )
    {
        ElementIterator connDeviceIt = secondaryDeviceObject.getChild( "connectedDevices" ).iterator();
        while ( connDeviceIt.hasNext() )
        {
            Element connDevice = connDeviceIt.next();
            // Connected names are resolved without a catch, so a name that does not resolve ends
            // the whole strip with an exception.
            Element connPrimaryDeviceObj = ObjectStore.getObject( connDevice.getChild( "name" ).stringValue() );
            RemoveDevice.deleteAddressObjectsFromPrimaryDevice( connPrimaryDeviceObj, filterObj );
        }
    }

	//Walk down the tree looking for port and address objects that were created as a result. delete them parent to connected child.
	public static void deleteAddressObjectsFromPrimaryDevice(Element primaryDeviceObject, Element li)
	{
		deletePortAddressInformation( primaryDeviceObject, li );
		deleteAddresses( primaryDeviceObject, li );
	}
	
	private static void deletePortAddressInformation( Element primaryDeviceObject, Element li )
	{
		Element ports = primaryDeviceObject.getChild( "ports" );
		
		ElementIterator portIt = ports.iterator();
		while ( portIt.hasNext() )
		{
			Element port = portIt.next();
			Element portAddresses = port.getChild( "addresses" );
			try
			{
				int i = 0;
				while( true )
				{
				   // Removing at index i shifts the next entry into i, so i advances only past a
				   // kept entry, and the loop ends when getChild(i) throws past the end. For [A
				   // match, B keep, C match]: A is removed at 0, B is kept and i becomes 1, then C
				   // is removed and getChild(1) throws.
				   Element portAddress = portAddresses.getChild( i );
		
				   if ( isCorrectAddressObject( portAddress, li ) )
				   {
					  portAddresses.removeChild( i );
				   }
				   else
				   {           
					  i++;
				   }
				}
			}
			catch ( NoSuchElementException e )
			{
				// Does nothing, let loop expire
			}
		}
	}
	
	private static void deleteAddresses( Element connectedDeviceObject, Element li )
	{
		Element addressChild = connectedDeviceObject.getChild( "addresses" );
		
		try
		{
			int j = 0;
			while( true )
			{
			   // Same index walk as the port loop, applied to the device's own addresses list.
			   Element address = addressChild.getChild( j );
	
			   if ( isCorrectAddressObject( address, li ) )
			   {
				  addressChild.removeChild( j );
			   }
			   else
			   {           
				  j++;
			   }
			}
		}
		catch ( NoSuchElementException e )
		{
			// Does nothing, let loop expire
		}
	}
	
	/**
	 * Every name and value pair in the filter must match the address. "*" requires a non-empty
	 * value, and a property lookup throwing ObjectStoreException makes it a non-match. An empty
	 * filter matches any address.
	 */
	public static boolean isCorrectAddressObject( Element foundDevice, Element primaryDevicePorts )
	{   
		try
		{           
			ElementIterator it = primaryDevicePorts.iterator();
			while ( it.hasNext() )
			{
				String propertyName = it.nextName();
				String testValue = it.next().stringValue();
                
				// "*" matches any non-empty value
				if ( testValue.equals( "*" ) )
				{
				   if ( foundDevice.getChild(propertyName).stringValue().length() == 0 )
					return false;
				}
				else if ( !testValue.equals( foundDevice.getChild( propertyName ).stringValue() ) )
				{
				   return false;
				}
         }                                                  
		} 
		catch (ObjectStoreException e) 
		{               
			return false;
		}
		return true;
	}
	
	//
	// Constructor
	//
	public RemoveDevice( ListElem parsedData )
	{
		try
		{
			String			op = parsedData.getChild( 0 ).stringValue();
			// op must be the simple name of a nested class, such as "RemoveSingle". An unknown
			// name, a failed instantiation or a failed cast is wrapped in ObjectStoreException.
			Evaluatable	cmd = (Evaluatable)Class.forName( "device.discovery.rules.RemoveDevice$" + op ).newInstance();

			_command = cmd;
		}
		catch ( Exception e )
		{
			throw new ObjectStoreException( "RemoveDevice.RemoveDevice()", e );
		}
	}
	
	private static class RemoveSingle implements Evaluatable
	{
		public Element eval( Element context, ListElem parsedData )
			throws ObjectStoreException
		{
			// Index 0 is the device string. Index 1 is an optional boolean choosing recursive
			// removal, and it defaults to true when absent.
			String deviceAddress = parsedData.getChild(0).stringValue();
			boolean recusive = true;
			
			try
			{
				recusive = parsedData.getChild(1).booleanValue();
			} 
			catch ( NoSuchElementException e )	{}

			if ( recusive )
			{
				RemoveDevice.removeConnectedDevices( deviceAddress );
			}
			else
			{
				RemoveDevice.removeSingleDevice( deviceAddress );
			}
			
			return NullElem.getInstance();
		}

		RemoveSingle() {}
	}

	
	//
	// Remove multiple devices and what they are connected to
	//
	private static class RemoveMultiple implements Evaluatable
	{
		public Element eval( Element context, ListElem parsedData )
			throws ObjectStoreException
		{
			Element deviceList;

			try
			{
				deviceList = parsedData.getChild( 0 );
			}
			catch ( NoSuchElementException e )
			{
				// With no list given, the GetDevices rule supplies the devices to remove.
				deviceList = ObjectStore.callRule( "GetDevices", ListElem.EMPTY_LIST );
			}

			// each entry names a top level device to remove
			ElementIterator it = deviceList.iterator();
			while ( it.hasNext() )
			{
				String device = it.next().stringValue();

				try
				{
					// Failures are logged per device so the remaining entries are still processed.
					RemoveDevice.removeConnectedDevices( device );
				}
				catch ( ObjectStoreException e )
				{
					log.write( TRACE_KEY, Severity.ERROR, "Unexpected Error removing connected devices for " + device, e );
				}
			}

			return NullElem.getInstance();
		}

		RemoveMultiple() {}
	}
	
	private static class RemoveByProfile implements Evaluatable
	{
		public Element eval( Element context, ListElem parsedData )
		{
			// Removes each primary device that has at least one address inside the given profile.
			removeFilteredDevices( filterDeviceList( ProfileFilter.getFilter( parsedData.getChild(0).intValue() ) ) );
			return NullElem.getInstance();
		}

		private List filterDeviceList( ProfileFilter filter )
		{
			List deviceList = new LinkedList();
			ElementIterator it = ObjectStore.callMethod( "deviceFactory", "getPrimaryDevices", ListElem.EMPTY_LIST ).iterator();
			
			while ( it.hasNext() )
			{
				Element device = ObjectStore.getAttribute( "deviceFactory.devices." + it.next().stringValue() );
			   
			   ElementIterator addrIt = ObjectStore.callMethod( device, "getAddresses", ListElem.EMPTY_LIST ).iterator();
			   
				while ( addrIt.hasNext() )
			   {
					if ( filter.contains( getAddress( addrIt.next() ) ) )
				   {
					   // Inserting at index 0 reverses the order, and break lists each device
					   // once, at its first matching address.
					   deviceList.add( 0, device.getName() );
					   break;
					}
				}
			}

			return deviceList;
		}

		private void removeFilteredDevices( List deviceList )
		{
		   Iterator listIt = deviceList.iterator();

			while ( listIt.hasNext() )
			{
				String device = (String)listIt.next();
				RemoveDevice.removeConnectedDevices( device );
		   }
		}
		
		/**
		 * Only IP and IPX addresses are understood; any other type throws and aborts the whole
		 * pass before anything is removed.
		 */
		private String getAddress( Element networkAddrObj )
		{
			String type = networkAddrObj.getChild( "type" ).stringValue();
			
			if ( type.equals( "IP" ) )
			{
				return networkAddrObj.getChild( "ipAddress" ).stringValue();
			}
			if ( type.equals( "IPX" ) )
			{
				return networkAddrObj.getChild( "ipxAddress" ).stringValue();
			}
			
			throw new ObjectStoreException( "Unknown type: " + type );
		}

		RemoveByProfile() {}
	}
	
	private static class RemoveNotInProfile implements Evaluatable
	{
		public Element eval( Element context, ListElem parsedData )
		{
			removeFilteredDevices( filterDeviceList( ProfileFilter.getFilter( parsedData.getChild(0).intValue() ) ) );
			return NullElem.getInstance();
		}

		private List filterDeviceList( ProfileFilter filter )
		{
			List deviceList = new LinkedList();
			ElementIterator it = ObjectStore.callMethod( "deviceFactory", "getPrimaryDevices", ListElem.EMPTY_LIST ).iterator();
			
			while ( it.hasNext() )
			{
				Element device = ObjectStore.getAttribute( "deviceFactory.devices." + it.next().stringValue() );
			   
			   ElementIterator addrIt = ObjectStore.callMethod( device, "getAddresses", ListElem.EMPTY_LIST ).iterator();
			   
				while ( addrIt.hasNext() )
			   {
					// A device is removed as soon as any one address lies outside the profile,
					// even if its other addresses lie inside.
					if ( !filter.contains( getAddress( addrIt.next() ) ) )
				   {
					   deviceList.add( 0, device.getName() );
					   break;
					}
				}
			}

			return deviceList;
		}

		private void removeFilteredDevices( List deviceList )
		{
		   Iterator listIt = deviceList.iterator();

			while ( listIt.hasNext() )
			{
				String device = (String)listIt.next();
				RemoveDevice.removeConnectedDevices( device );
		   }
		}
		
		private String getAddress( Element networkAddrObj )
		{
			String type = networkAddrObj.getChild( "type" ).stringValue();
			
			if ( type.equals( "IP" ) )
			{
				return networkAddrObj.getChild( "ipAddress" ).stringValue();
			}
			if ( type.equals( "IPX" ) )
			{
				return networkAddrObj.getChild( "ipxAddress" ).stringValue();
			}
			
			throw new ObjectStoreException( "Unknown type: " + type );
		}

		RemoveNotInProfile() {}
	}
	
	/**
	 * Set only by the constructor.
	 */
	private Evaluatable _command;
}
