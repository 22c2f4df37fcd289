package device.discovery;

import core.ListElem;
import core.NoSuchElementException;
import core.Task;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import transport.BrdcstListener;
import transport.ManagementData;

import transportImpl.NpaManagementData;

/**
* 
* BrdcstListener implementation for NPA responses.  Must keep running until
* object is explicitly stopped. Assures that devices satisfy all inclusion
* and exclusion criteria.
*/
class IpxNpaListener implements BrdcstListener
{
	private boolean _done = false;
	
    private String _taskNumber;
    private List _taskList;
    private IpxAddress _excludeAddresses;
    private IpxAddress _verifyIncludeAddresses;
    private IpxAddress _verifyExcludeAddresses;
	
	/**
	 * handleBrdcstResponse: This method handles the callback from transport.
	 * An NPA response that passes the address filters starts a NewDevice
	 * task and the method returns true, otherwise false.
	 */
	public boolean handleBrdcstResponse(ManagementData discoveredNPA)
	{
		boolean processed = false;
		if (!_done)
		{
			// Trimmed to 21 characters so the port suffix is dropped before filtering and storing.
			String ipxAddress = 
			  ((transportImpl.IpxAddress)discoveredNPA.getDeviceData().getAddress()).getDisplayString().substring(0,21);
		
			// Apply the exclude addresses
			if (_excludeAddresses != null && _excludeAddresses.contains(ipxAddress))
				return false;
	
			if (_verifyIncludeAddresses != null && !_verifyIncludeAddresses.contains(ipxAddress))
				return false;
			if (_verifyExcludeAddresses != null && _verifyExcludeAddresses.contains(ipxAddress))
				return false;
		
			byte[] packet = null;
			Hashtable newDevice = new Properties();
			try
			{
				packet = ((NpaManagementData)discoveredNPA).getPacket();
				// Only 14-byte NPA replies are accepted; any other length is rejected through the
				// catch below and returns false.
				if (packet.length != 14)
				  throw new NoSuchElementException("rawData.length was not 14 but " +
					packet.length);
				newDevice.put("className",
					"LexPrintServer");
				newDevice.put("managementProtocol",
					"NPA");
				newDevice.put("transportProtocol",
					"IPX");
				// The high bit of byte 10 picks the device protocol: set gives NPANT, clear gives
				// NPAV0.
				if ((packet[10] & 0x80) == 0x80)
					newDevice.put("deviceProtocol",
						"NPANT");
				else
					newDevice.put("deviceProtocol",
						"NPAV0");
				// The port number was stripped off above.
				newDevice.put("ipxAddress",
					ipxAddress);
					
				// The device is only recorded once all filters have passed; the task is started
				// before it is added to the shared list.
				Task addDevice = new Task("NewDevice",new ListElem().add(newDevice));
				addDevice.addAttribute("discoveryNumber",_taskNumber);
				addDevice.start();
				{
					_taskList.add(addDevice);
				}
				
				processed = true;
			}
			catch (Exception e)
			{
				// No need to log this case
			}
		}
		
		return processed;
	}

    /*
      stop: Set the _done state to true.
    */
    public void stop()
    {
		_done = true;
    }
    
	public IpxNpaListener(String taskNumber,List taskList,
			IpxAddress excludeAddresses,
			IpxAddress verifyIncludeAddresses,
			IpxAddress verifyExcludeAddresses)
	{
		super();
		
		_taskNumber = taskNumber;
		_taskList = taskList;
		_excludeAddresses = excludeAddresses;
		_verifyIncludeAddresses = verifyIncludeAddresses;
		_verifyExcludeAddresses = verifyExcludeAddresses;
	}
}
