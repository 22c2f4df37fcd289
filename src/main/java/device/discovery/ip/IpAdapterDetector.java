/*
 * Pipeline stage that probes the visitor's host with a single SNMP request for one configured OID
 * and decides whether the device belongs to its class. While tries remain and no response is
 * present, it sends an asynchronous request, setting itself as the visitor's next stage first.
 * When tries are used up, the visitor moves to the next detector in the chain, or to the restart
 * stage if there is none. A valid reply records a status id and the device class and goes to the
 * success stage, while an invalid reply is cleared and handled again as no response. Calling stop
 * marks this detector done and passes stop down the chain.
 */
package device.discovery.ip;

import device.discovery.Stage;
import device.discovery.Visitor;
import device.discovery.VisitorAsyncListener;

import java.util.List;

import logging.Severity;
import logging.log;

import util.Parameter;

import com.dranotia.ctt.transport.DeviceData;
import transport.DeviceDataFactory;
import transport.ManagementDataFactory;
import transport.SendService;

import transportImpl.SnmpManagementData;
import com.dranotia.ctt.transportImpl.TcpipAddress;

/** Calls the success stage if an IP device is identified at the visitor
  * address.
  */
final class IpAdapterDetector implements Stage
{
  private static final String TRACE_KEY = "device.discovery";
  private final static String GD_STATUS_ID_OID = "1.3.6.1.4.1.11.2.3.9.1.1.7.0";
  
  private final Stage _restartStage;
  private boolean _done = false;
  private final Stage _nextStage, _successStage;
  private final List _visitorList;
  private final String _oid, _oidDescription;
  private final String _deviceClass;
  /**
   * Command type set on each request; the value 1 also turns on the null-echo check in
   * isNullEchoPathologicalCase.
   */
  private final byte _commandType;
  
  public void stop()
  {
    _done = true;
    if (_nextStage != null)
      _nextStage.stop();
  }
  
  public void next (Visitor v)
  {
    try
    {
      if (_done)
      {
        // Make sure all visitors stop on the _restartStage.
        _restartStage.next(v);
      }
      else
      {
        SnmpManagementData response = v.getResponse();
        if (response == null) // No response, send out a request.
        {
          // Each request sent uses up one try; at zero, the visitor leaves this detector.
          int tries = v.getTries();
          if (tries > 0)
          {
            // Send out a GET_REQ or GETNEXT_REQ.
            v.setTries(tries-1);
            // Set before the send so that, while the request is outstanding, the visitor's next
            // stage is this detector.
            v.setNextStage(this);
            String address = v.getHostAddress();
            TcpipAddress addr = new TcpipAddress(address);
            // SNMP agents listen on UDP port 161 (transport.snmp.port).
            addr.setIPPortNumber(Parameter.get("transport.snmp.port", 161));
	          DeviceData request =
                DeviceDataFactory.getInstance().newDeviceData("SNMP", address, addr);
            SnmpManagementData smd = (SnmpManagementData)
              ManagementDataFactory.getInstance()
              .newManagementData ("SNMP", request);
            smd.addAttribute (_oid);
            smd.setCommandType(_commandType);

            // Requests go out one community name at a time.
            smd.setReadCommunityName(v.getReadCommunityName(0));
	    
            SendService.getInstance().sendDataAsync
              (smd, new VisitorAsyncListener(_visitorList, v));
          }
          else if (_nextStage != null)
          {
            // Otherwise, time to try the next device type.
            v.resetTries();
            // Tries are reset before the hand-off so the next detector starts its own count.
            _nextStage.next(v);
          }
          else
          {
            // Otherwise, time to try the next address.
            _restartStage.next(v);
          }
        }
        else if (isValidResponse(response))
        {
          storeGdStatusId(v,response);
          v.setDeviceClass(_deviceClass);
          _successStage.next(v);
        }
        else
        {
          // Clearing the rejected reply makes the recursive call take the no-response branch,
          // which either spends another try or moves the visitor on.
          v.setResponse(null);
          this.next(v);
        }
      }
    }
    catch (Exception e)
    {
      // Any unexpected failure is logged with this detector's OID description, and the visitor
      // returns to the restart stage rather than being dropped.
      log.write (TRACE_KEY, Severity.ERROR, "IpAdapterDetector.next() unexpected exception on " + _oidDescription, e);
      _restartStage.next(v);
    }
  }

  private void storeGdStatusId(Visitor v, SnmpManagementData response)
  {
    try
    {
      // The value is converted with the platform default charset. If it is missing or not a byte
      // array, the exception is swallowed and the visitor's status id is left as it was.
      String gdStatusId = new String((byte[])response.getValue(GD_STATUS_ID_OID));
      v.setGdStatusId(gdStatusId);
    }
    catch(Exception e)
    {
    }
  }
  
  /**
   * A reply is accepted only if its status is exactly "RESPONSE COMPLETE", its first attribute
   * lies in the subtree of the configured OID, and it is not a null echo.
   */
  private boolean isValidResponse(SnmpManagementData response)
  {
    if (!response.getStatus().equals("RESPONSE COMPLETE")) return false;

    String firstAttribute = (String)response.getAttributeList().firstElement();
    if (!response.IsInOidSubtree(_oid,firstAttribute)) return false;
    
    if (isNullEchoPathologicalCase(response)) return false;
    
    return true;
  }
  
  /**
   * Flags a reply that returns exactly one attribute, equal to the requested OID, with a null
   * value. The check runs only for command type 1, and such a device is logged by address and
   * rejected.
   */
  private boolean isNullEchoPathologicalCase(SnmpManagementData response)
  {
    if (_commandType != 1) return false;
    if (response.getAttributeList().size() != 1) return false;

    String firstAttribute = (String)response.getAttributeList().firstElement();
    if (!_oid.equals(firstAttribute)) return false;

    Object value = response.getValue(firstAttribute);
    if (value != null) return false;

    // Pathological case found!  Log the discovery of the misbehaving device:
    log.write (TRACE_KEY, Severity.ERROR, "Found misbehaving SNMP device: " + response.getDeviceData().getAddress().getDisplayString());
    return true;
  }   
  
  /** Constructor sets up the detector's place in the chain. */
  public IpAdapterDetector (
    Stage restartStage, Stage nextStage, Stage successStage, List visitorList,
    String oid, String oidDescription, String deviceClass, byte commandType
  )
  {
    _restartStage = restartStage;
    _nextStage = nextStage;
    _successStage = successStage;
    _visitorList = visitorList;
    _oid = oid;
    _oidDescription = oidDescription;
    _deviceClass = deviceClass;
    _commandType = commandType;
  }
}
