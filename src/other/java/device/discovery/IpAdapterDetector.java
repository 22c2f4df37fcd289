package device.discovery;

import java.util.List;

import logging.Severity;
import logging.log;

import transport.DeviceData;
import transport.DeviceDataFactory;
import transport.ManagementDataFactory;
import transport.SendService;

import transportImpl.SnmpManagementData;
import transportImpl.TcpipAddress;

/**
* 
* This is the object that implements the detection of IP Adapters.
*/
public class IpAdapterDetector implements Stage
{
	private boolean _done = false;
	private Stage _restartStage;
	private Stage _nextStage;
	private Stage _successStage;
	private List _visitorList;
	private String _oid;
	private String _oidDescription;
	private String _deviceClass;
	private byte _commandType;

	/*
	* stop: this method sets the _done flag to true which will cause any calls
	  to next() after the return to restart the production.  The
	  _nextStage->stop() call will play itself out through the
	  "pipeline" in due course.
	*/
	public void stop()
	{
		_done = true;
		if (_nextStage != null)
			_nextStage.stop();
	}

	/*
	* next: sends an SNMP request for the configured OID to the visitor's
	  host, retrying while the visitor has tries left.  A matching response
	  sets the device class and forwards the visitor to the success stage;
	  otherwise the visitor goes on to the next stage, or to the restart
	  stage when there is none.
	*/
	public void next(Visitor visitor)
	{
		try
		{
			if (_done)
			{
				// Once stopped, visitors are no longer probed and go straight to the restart
				// stage.
				_restartStage.next(visitor);
			}
			else
			{
				// 1st       -- get the response
				{
					SnmpManagementData response = null;
					if ((response = (SnmpManagementData)visitor.getResponse()) == null)
					{
						// 2nd       -- repeated calls while response == null use up the tries
						{
							int tries;
							if ((tries = visitor.getTries()) > 0)
							{
								// One try is used for each request sent, so a host that never
								// answers gets tries requests before it is passed on.
								visitor.setTries(tries - 1); 
								// 3rd       -- this stage handles the asynchronous response
								visitor.setNextStage(this);
								String hostAddress = visitor.getHostAddress();
								
								// create the TcpipAddress object for the
								// IP address.
								TcpipAddress deviceAddress = 
									new TcpipAddress(hostAddress);
								// Port 161 is the standard SNMP agent port; every request from
								// this stage goes there.
								deviceAddress.setIPPortNumber(161);
								
								// use the deviceAddress to create a new DeviceData object
								DeviceData deviceData = 
									DeviceDataFactory.getInstance().newDeviceData(
											"SNMP",
											hostAddress,
											deviceAddress);
								
								// Run an SNMP based request
								ManagementDataFactory mdf = ManagementDataFactory.getInstance();
								SnmpManagementData request = (SnmpManagementData)mdf.newManagementData("SNMP",deviceData);
								
								request.addAttribute(_oid);
								request.setCommandType(_commandType);
								// Only the first read community name (index 0) is used.
								request.setReadCommunityName(visitor.getReadCommunityName(0));
								
								SendService.getInstance().sendDataAsync(request, 
										new VisitorAsyncListener(_visitorList,visitor));
							}
							else if (_nextStage != null)
							{
								// The tries are reset so the next stage starts with a full count
								// for the same visitor.
								visitor.resetTries();
								_nextStage.next(visitor);
							}
							else
								_restartStage.next(visitor);
						}
					}
					else if (response.getStatus().equals("RESPONSE COMPLETE") &&
						 response.IsInOidSubtree(_oid,
								(String)response.getAttributeList().firstElement()))
					{
						// The response came and was not holding an error code, we
						// found an IP Adapter
						visitor.setDeviceClass(_deviceClass);
						_successStage.next(visitor);
					}
					else
					{
						// Clearing the response makes the recursive call below go down the
						// send-or-give-up path, which uses up another try.
						visitor.setResponse(null);
						// Try again
						next(visitor);
					}
				}
			}
		}
		catch (Exception e)
		{
			log.write("device.discovery", Severity.ERROR,
				"IpAdapterDetector.next() unexpected exception.");
			// Any exception, including a failed cast of the response, sends the visitor to the
			// restart stage instead of propagating.
			_restartStage.next(visitor);
		}
	}
	
	public IpAdapterDetector(
			Stage restart, 
			Stage next, 
			Stage success,
			List visitorsList,
			String oid,
			String oidDescription,
			String deviceClass,
			byte commandType)
	{
		super();
		_restartStage = restart;
		_nextStage = next;
		_successStage = success;
		_visitorList = visitorsList;
		_oid = oid;
		_oidDescription = oidDescription;
		_deviceClass = deviceClass;
		_commandType = commandType;
	}
}
