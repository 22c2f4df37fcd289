package device.discovery;

import core.ListElem;
import core.ObjectStore;

import java.util.List;

import logging.Severity;
import logging.log;

import transport.DeviceData;
import transport.DeviceDataFactory;
import transport.ManagementDataFactory;
import transport.SendService;

import transportImpl.LpaManagementData;
import transportImpl.NpaManagementData;

import com.dranotia.ctt.util.Convert;
import util.Debug;

/**
* Management class, activates Producer and sends each generated address 
* to transport.sendData
*/
public class IpxBroadcast
{
    private boolean _done;
    private IpxLpaListener _lpaListener;
	private IpxNpaListener _npaListener;
	private IpxAddress _includeAddresses = null;
	private IpxAddress _excludeAddresses = null;
	private IpxAddress _verifyExcludeAddresses = null;
  
    /*
     * sendBroadcasts: uses transport.sendData
     * stop sending if _done is set to true
	 * Check for NPA and LPA devices
     */
    public void sendBroadcasts()
    {
		// get access to the device discovery service.  This call is made to be
		// able to persist discovered addresses as they are discovered.
		Object serviceManager = null;
		try
		{
		  serviceManager = ObjectStore.callMethod("serviceManager",
			"GetService", new ListElem().add("Discovery"));
		}
		catch (Exception e)
		{
		  log.write("device.discovery", Severity.ERROR, 
			"Error getting discovery service for persisting IPX addresses.", e);
		}

		// NPA query packet
		String preformattedNpaQuery = "A5000650E0D7000621";
		byte[] npaQueryBytes       = Convert.hexStringToByteArray(preformattedNpaQuery);
	
		// LPA ENA broadcast packet
		String lpaEnaQueryString   = new String("Query LPA Parameters");          
		// One extra byte is left for a trailing zero terminator after the text.
		byte[] lpaEnaQueryBytes    = new byte[lpaEnaQueryString.length() + 1]; 
	
		System.arraycopy(lpaEnaQueryString.getBytes(), 0,
			lpaEnaQueryBytes, 0, (lpaEnaQueryBytes.length-1));
	
		lpaEnaQueryBytes[lpaEnaQueryBytes.length-1] = 0x00;

		// LPA INA broadcasts packet
		// Build this packet by copying the existing ENA packet and modifying the 
		// last two bytes which changes it to become a SetIna record
		byte[] lpaInaQueryBytes    = new byte[lpaEnaQueryBytes.length + 1];
		// Copies all but the last two target bytes, that is the ENA packet without its zero
		// terminator.
		System.arraycopy(lpaEnaQueryBytes, 0, 
			lpaInaQueryBytes, 0, (lpaInaQueryBytes.length-2));
	
		lpaInaQueryBytes[lpaInaQueryBytes.length-2] = 0x00;
		lpaInaQueryBytes[lpaInaQueryBytes.length-1] = (byte)0xF8;

		while (!_done)
		{
			// get the next address
			String address = null;
			try
			{
				// Exhausted production ends the whole loop; it is the only normal exit besides
				// _done.
				address = _includeAddresses.next();
			}
			catch (ProductionCompleteException e)
			{
				return;
			}
			
			// Exclude the address if its on an exclude list
			if (_excludeAddresses != null && _excludeAddresses.contains(address))
				continue;
			if (_verifyExcludeAddresses != null && _verifyExcludeAddresses.contains(address))
				continue;
			
			// An 8-character value is taken as a network number only and is broadcast to all nodes
			// on it; a 21-character value is a full address and gets directed sends with the port
			// appended.
			if (address.length() == 8)
			{
				// Broadcast IPX address
				// Create a NetPrintServer broadcast address
				transportImpl.IpxAddress npaDeviceAddress = 
						new transportImpl.IpxAddress(address,"FFFFFFFFFFFF","861C");
				DeviceData npaDeviceData = DeviceDataFactory.getInstance().newDeviceData(
								"NPAV0",
								"BROADCAST_NPAV0",
								npaDeviceAddress);
					
				// LPA server
				transportImpl.IpxAddress lpaDeviceAddress = 
						new transportImpl.IpxAddress(address,"FFFFFFFFFFFF","83C1");
				DeviceData lpaDeviceData = DeviceDataFactory.getInstance().newDeviceData(
								"LPAV0",
								"BROADCAST_LPA",
								lpaDeviceAddress);

				// _done is checked before each send so stop() takes effect between the three
				// queries for one address.
				if (!_done)
				{
					// BROADCAST NPAV0
					try {
						Debug.TRACE("device.discovery","NPA broadcast to " + address);
						NpaManagementData npaData = 
							(NpaManagementData)ManagementDataFactory.getInstance().newManagementData("NPA",npaDeviceData);
						npaData.writeByteArray(npaQueryBytes);

						// Get response
						NpaManagementData response = (NpaManagementData) SendService.getInstance().broadcastData(
								npaData,_npaListener);
						Debug.TRACE("device.discovery","past NPA broadcast to " + address);
					}
					catch (Exception e)
					{
						// Stop Broadcast Queries and move on
					}
				}

				if (!_done)
				{
					// BROADCAST LPAV0
					try {
						Debug.TRACE("device.discovery","LPA broadcast to ENA " + address);
						LpaManagementData lpaData1 = 
							(LpaManagementData)ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
						lpaData1.writeByteArray(lpaEnaQueryBytes);

						// Get response
						LpaManagementData response1 = (LpaManagementData) SendService.getInstance().broadcastData(
							  lpaData1,_lpaListener);
						Debug.TRACE("device.discovery","past LPA broadcast to ENA " + address);
					}
					catch (Exception e)
					{
						// Stop Broadcast Queries and move on
					}
				}

				if (!_done)
				{
					// LPA SetINA
					try {
						Debug.TRACE("device.discovery","LPA broadcast to INA " + address);
						LpaManagementData lpaData2 = 
							(LpaManagementData)ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
						lpaData2.writeByteArray(lpaInaQueryBytes);
						// Get response
						LpaManagementData response2 = (LpaManagementData) SendService.getInstance().broadcastData(
							  lpaData2,_lpaListener);
						Debug.TRACE("device.discovery","past LPA broadcast to INA " + address);
					}
					catch (Exception e)
					{
						// Stop Broadcast Queries and move on
					}
				}
			}
			else if (address.length() == 21)
			{
				// IPX Address:Port
				transportImpl.IpxAddress npaDeviceAddress = 
						new transportImpl.IpxAddress(address + ":861C");
				DeviceData npaDeviceData = DeviceDataFactory.getInstance().newDeviceData(
								"NPAV0",
								"DIRECTED_NPAV0",
								npaDeviceAddress);
					
				// LPA server
				transportImpl.IpxAddress lpaDeviceAddress = 
					new transportImpl.IpxAddress(address + ":83C1");
				DeviceData lpaDeviceData = DeviceDataFactory.getInstance().newDeviceData(
								"LPAV0",
								"DIRECTED_LPA",
								lpaDeviceAddress);

				if (!_done)
				{
					// NPA SEND
					try {
						Debug.TRACE("device.discovery","NPA send to " + address);
						NpaManagementData npaData = 
							(NpaManagementData)ManagementDataFactory.getInstance().newManagementData("NPA",npaDeviceData);
						npaData.writeByteArray(npaQueryBytes);

						// Get response
						NpaManagementData response = (NpaManagementData)SendService.getInstance().sendData(npaData);
						// Handles setting the discovered device data to the elements that will
						// be used in the right attributes of the device class.
						if (true == _npaListener.handleBrdcstResponse(response))
							continue;
					}
					catch (Exception e)
					{
						// Punt and move on to sending LPA requests
					}
				}
				
				// LPA is tried INA first and ENA second for directed sends, the reverse of the
				// broadcast order.
				if (!_done)
				{
					// LPA SetINA
					try {
						Debug.TRACE("device.discovery","LPA send to INA " + address);
						LpaManagementData lpaData = 
							(LpaManagementData)ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
						lpaData.writeByteArray(lpaInaQueryBytes);

						// Get response
						LpaManagementData response = (LpaManagementData) SendService.getInstance().sendData(lpaData);
						// Handles setting the discovered device data to the elements that will
						// be used in the right attributes of the device class.
						if (true == _lpaListener.handleBrdcstResponse(response))
							continue;
					}
					catch (Exception e)
					{
						// Punt and move on to sending LPA requests
					}
				}
				
				if (!_done)
				{
					// LPA ENA
					try {
						Debug.TRACE("device.discovery","LPA send to ENA " + address);
						LpaManagementData lpaData = 
							(LpaManagementData)ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
						lpaData.writeByteArray(lpaEnaQueryBytes);

						// Get response
						LpaManagementData response = (LpaManagementData) SendService.getInstance().sendData(lpaData);
						// Handles setting the discovered device data to the elements that will
						// be used in the right attributes of the device class.
						if (true == _lpaListener.handleBrdcstResponse(response))
							continue;
					}
					catch (Exception e)
					{
						// Stop Broadcast Queries and move on
					}
				}
			}
			else {
				// Addresses of any other length are logged and skipped; production continues.
				Debug.TRACE("device.discovery","Invalid IPX discovery network number or address given: "
						+address);
				log.write("device.discovery", Severity.ERROR, 
						"Invalid IPX discovery network number or address given: "
						+address);
			}
		}
    }
          
  /*
   * stop: Set the _done state and stop both listeners.
	 */
    public void stop()
    {
		_done = true;
		_lpaListener.stop();
		_npaListener.stop();
    }
    
    public IpxBroadcast(String taskNumber,List taskList,
						ListElem includeAddresses, ListElem excludeAddresses,
						ListElem verifyIncludeAddresses, ListElem verifyExcludeAddresses)
    {
    	super();
    	_done = false;
    	
    	// Only the include list is required; the exclude lists stay null when not given and are
    	// then skipped.
    	_includeAddresses = new CompositeIpxAddress(includeAddresses,false);
    	if (excludeAddresses != null)
    		_excludeAddresses = new CompositeIpxAddress(excludeAddresses,true);
    	if (verifyExcludeAddresses != null)
    		_verifyExcludeAddresses = new CompositeIpxAddress(verifyExcludeAddresses,true);
	// The verify-include list is only used by the listeners, to filter responses, not to choose
	// which addresses are sent.
	CompositeIpxAddress _verifyIncludeAddresses = null;
	if (verifyIncludeAddresses != null) {
	    _verifyIncludeAddresses = new CompositeIpxAddress(verifyIncludeAddresses,false);
	}
	
    	_lpaListener = new IpxLpaListener(taskNumber,taskList,_excludeAddresses,_verifyIncludeAddresses,_verifyExcludeAddresses);
    	_npaListener = new IpxNpaListener(taskNumber,taskList,_excludeAddresses,_verifyIncludeAddresses,_verifyExcludeAddresses);	
    }
  }
