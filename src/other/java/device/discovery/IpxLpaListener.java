package device.discovery;

import core.ListElem;
import core.Task;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import transport.BrdcstListener;
import transport.ManagementData;

import transportImpl.LpaManagementData;

/**
* BrdcstListener implementation for LPA responses. Must keep running
* until object is explicitly stopped.  Assures that devices satisfy all
* inclusion and exclusion criteria.
*/
class IpxLpaListener implements BrdcstListener
{
	private boolean _done = false;
	
    private String _taskNumber;
    private List _taskList;
    private IpxAddress _excludeAddresses;
    private IpxAddress _verifyIncludeAddresses;
    private IpxAddress _verifyExcludeAddresses;
	
	/**
	 * handleBrdcstResponse: Process a packet returned in response to the packet
	 * broadcast to the network/subnet containing the device.
	 * LPA responses are processed here.  The actual work is done by an async
	 * task that gets passed the processing work.  If _done is true the method
	 * bails and false is returned.
	 */
	public boolean handleBrdcstResponse(ManagementData discoveredLPA)
	{
		boolean processed = false;
		if (!_done)
		{
			// The first 21 characters of the display string are kept so the port suffix is dropped
			// and the address matches the form used in the filter lists.
			String ipxAddress = 
			  ((transportImpl.IpxAddress)discoveredLPA.getDeviceData().getAddress()).getDisplayString().substring(0,21);
		
			// Apply the exclude addresses
			if (_excludeAddresses != null && 
					_excludeAddresses.contains(ipxAddress))
				return false;
	
			if (_verifyIncludeAddresses != null && 
					!_verifyIncludeAddresses.contains(ipxAddress))
				return false;
			if (_verifyExcludeAddresses != null && 
					_verifyExcludeAddresses.contains(ipxAddress))
				return false;
		
			Hashtable newDevice = new Properties();
			try
			{
				// The raw LPA payload is stored with the new device so the NewDevice task can read
				// its parameters.
				byte[] params = ((LpaManagementData)discoveredLPA).toByteArray();
				newDevice.put("className",
					"LexPrintServer");
				newDevice.put("managementProtocol",
					"LPA");
				newDevice.put("transportProtocol",
					"IPX");
				newDevice.put("deviceProtocol",
					"LPAV0");
				// The port number portion of the response was stripped off
				// above to make it a valid address
				newDevice.put("ipxAddress",
					ipxAddress);
				newDevice.put("lpaParameters",params);
				// The NewDevice task is started here and then added to the shared task list, so
				// whoever owns the list can track it.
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

	
  /**
	 * stop(): Set the _done state to true.
	 */
    public void stop()
    {
		_done = true;
    }
    
	public IpxLpaListener(String taskNumber,List taskList,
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
