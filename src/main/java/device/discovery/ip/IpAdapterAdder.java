/*
 * Pipeline stage that turns a detected IP device into refinement requests, one property set per
 * community name pair on the visitor. It then hands the visitor to the restart stage, including
 * after stop or a failed refinement.
 */
package device.discovery.ip;

import device.discovery.Discovery;
import device.discovery.Stage;
import device.discovery.Visitor;

import java.util.Properties;

/** Add found adapters to device data store.
 */
final class IpAdapterAdder implements Stage
{
  private static final String TRACE_KEY = "device.discovery";
  private final Stage _restartStage;
  private boolean _done = false;
  private final Discovery.RefinementFacade _refinement;
  private final String _discoveryTaskId;
  
  
  public void next (Visitor v)
  {
    try
    { 
      // Any exception from building or starting a refinement is discarded, so control still
      // reaches the restart stage below.
      if (!_done)
	      startNewDevice(v);
    }
    catch (Exception e)
    {
    }

    _restartStage.next(v);
  }
  
  public void stop()
  {
    _done = true;
  }

  private void startNewDevice(Visitor v)
  {
      int numPairs = v.getNumberOfCommunityNamesPairs();
      // For example, a visitor with two pairs yields two property sets that share the address and
      // class but differ in community names.
      for(int iterator = 0;iterator < numPairs; iterator ++)
      {
         Properties prop = loadProperties(v, iterator);
         _refinement.initRefinement (prop);
      }
  }

  private Properties loadProperties(Visitor v, int iterator)
  {
    Properties prop = new Properties();
    prop.put ("readCommunityName", v.getReadCommunityName(iterator));
    prop.put ("writeCommunityName", v.getWriteCommunityName(iterator));
    prop.put ("className", v.getDeviceClass());
    prop.put ("transportProtocol", "IP");
    prop.put ("ipAddress", v.getHostAddress());
    // The status id and host name are optional; absent values are left out because Properties
    // rejects null values.
    if(v.getGdStatusId() != null) prop.put("gdStatusId", v.getGdStatusId());
    if(v.getHostName() != null) prop.put("hostName", v.getHostName());
    return prop;
  }
  
  /** Constructor */
  public IpAdapterAdder (
    Stage restartStage,
    String discoveryTaskId,
    Discovery.RefinementFacade refinement
  )
  {
    _restartStage = restartStage;
    _refinement = refinement;
    _discoveryTaskId = discoveryTaskId;
  }
}
