package device.discovery.ip;

import core.ListElem;
import core.MapElem;
import core.StringElem;

import device.discovery.Address;
import device.discovery.Discovery;
import device.discovery.DiscoveryBuilder;
import device.discovery.ObjectPool;
import device.discovery.ProductionCompleteException;
import device.discovery.Stage;
import device.discovery.Visitor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import util.Parameter;

/** Unicast IP discovery.  IP ranges to probe and the settings to use are
  * configured with MapElems.  Anything missing falls back to configured
  * defaults.
  */
public final class IpUnicastDiscovery extends Discovery implements Stage
{
  private static final StringElem IP_PROTOCOL = new StringElem ("IP");
  
  private static final String PRINTMIB_CLASS = "SnmpDevice";
  private static final String LEXMIB_CLASS = "LexPrintServer";
  
  private static final String PRINTMIB_OID = "1.3.6.1.2.1.43";
  // OID for Dranotia printers
  private static final String LEXMIB_OID = "1.3.6.1.4.1.641.1.1.2.0";
  private static final String GD_STATUS_ID_OID = "1.3.6.1.4.1.11.2.3.9.1.1.7.0";
  
  private final Stage _addressProducer;
  private final DiscoveryBuilder.DeviceClass _deviceClass;
  private final List _visitorList;
  private final List _visitorDnsList;
  private boolean _done = false;
  private final ObjectPool _visitorPool;
  private int _IPUnicastTries, _IPUnicastLocalTries;
  private String _defaultReadCommunityName;
  private String _defaultWriteCommunityName;
  
  // Maximum number of Visitor instances that can be created for this discovery
  // instance.
  private long _maxVisitorCount = 0;
  
  // Number of outstanding Visitor instances.  Accesses must be synchronized on
  // _visitorCountSync.
  private int _curVisitorCount = 0;
  private Object _visitorCountSync = new Object();
  
  /**
   * Each visitor re-entering here is reset and given the next address; once production ends,
   * visitors are checked in.
   */
  public void next (Visitor v)
  {
    if (_done)
    {
      checkinVisitor(v);
    }
    else
    {
      try
      {
        v.reset();
        v.setRestartStage(this);
        _addressProducer.next(v);
      }
      catch (ProductionCompleteException pce)
      {
        // Setting _done and recursing checks this visitor in.
        _done = true;
        next(v);
      }  
    }
  }
  
  /** Causes this thread to execute the new visitor task. */
  public void run()
  {
    // Visitors are launched until production ends; checkoutVisitor blocks, throttling by
    // _maxVisitorCount.
    while (!_done)
    {
      Visitor v = checkoutVisitor();
      v.setMaxTries (_IPUnicastTries);
      v.setLocalTries (_IPUnicastLocalTries);
      v.setNextStage (this);
      v.addToList (_visitorList);
    }
    // Wait here for all the visitors to be checked back in before returning.
    // This method cannot return until the visitors are checked back in so
    // that the visitor pool can be safely cleaned up without affecting
    // outstanding visitors.
    synchronized (_visitorCountSync) {
      while (_curVisitorCount > 0) {
        try {
          _visitorCountSync.wait();
        } catch (InterruptedException e) {
          // Ignore and keep waiting.
        }
      }
    }
  }
  
  /** request the discovery to stop. */
  public void stop()
  {
    _done = true;
    _addressProducer.stop();
  }
  
  /** Stores the settings and builds the discovery pipeline. */
  private Stage setupIpDiscovery (ListElem unicastAddresses, ListElem
      exclusions, MapElem params)
  {   // Get unicast prams or get defaults if not present.
      storeSettings(params);

      return buildStageGraph(unicastAddresses, exclusions);
  }
  
  private void storeSettings(MapElem params)
  {
    if (params.hasChild("retries")) 
    {
      // retries counts re-sends, so tries is retries+1: "retries" 2 gives 3 attempts. Local tries
      // default to 2 attempts.
      _IPUnicastTries = params.getChild("retries").intValue() + 1;
      _IPUnicastLocalTries = params.getChild("retries").intValue() + 1;
    }
    else 
    {
      _IPUnicastTries = new Integer(
          Parameter.get("device.discovery.IP.retries", 0) + 1);
      _IPUnicastLocalTries = new Integer(
          Parameter.get("device.discovery.IP.localRetries", 1) + 1);
    }
    
    _defaultReadCommunityName = Parameter.get("device.discovery.SNMP.defaultReadCommunityName",
                                              "public");
    _defaultWriteCommunityName = Parameter.get("device.discovery.SNMP.defaultWriteCommunityName",
                                              "public");
  }
  
  /**
   * Pipeline: include filter, optional exclude filter, detectors, DNS resolver, adder, back to
   * this stage. Each detector is chained ahead of the previous one, so the last built is tried
   * first.
   */
  private Stage buildStageGraph(ListElem unicastAddresses, ListElem exclusions)
  {
    // Build the discovery pipline.
    Stage nextDetector = null;
    Stage adderStage = 
      new IpAdapterAdder (this, _discoveryTaskId, super.getRefinementFacade());
    
    // Gets DNS for each visitor prior to checking adapters and address filters.
    Stage dnsResolverStage = new IpResolver (adderStage, this, _visitorDnsList);
    
    // Build SNMP detectors for recognized device classes.
    if (_deviceClass.equals(DiscoveryBuilder.DeviceClass.ALL) ||
	_deviceClass.equals(DiscoveryBuilder.DeviceClass.SNMP))
    {
      nextDetector = new IpAdapterDetector (
	this, nextDetector, dnsResolverStage, _visitorList, PRINTMIB_OID,
	"PrintMIB", PRINTMIB_CLASS, (byte) 1);
    
    
      nextDetector = new IpAdapterDetector (
	this, nextDetector, dnsResolverStage, _visitorList, "1.3.6.1.4.1.368.2.3.2.601",
	"custom_axisPing", "SnmpDevice", (byte) 1);

      nextDetector = new IpAdapterDetector (
	this, nextDetector, dnsResolverStage, _visitorList, 
	"1.3.6.1.4.1.480.1.1.1001.0", "custom_qmsLifetimePageCount", 
	"SnmpDevice", (byte) 0);


      // Detect "ghost" devices - print servers that respond to SNMP
      // MIB-II queries, but have no community strings configured.
      nextDetector = new IpAdapterDetector (
	      this, nextDetector, dnsResolverStage, _visitorList,
	      GD_STATUS_ID_OID, "gdStatusID",
	      "SnmpDevice", (byte) 0);
    }
    
    if (_deviceClass.equals(DiscoveryBuilder.DeviceClass.ALL) ||
	_deviceClass.equals(DiscoveryBuilder.DeviceClass.DRANOTIA))
    {
    // Build the Dranotia Printer OID detector.  Must perform
    // detection prior to checking valid address names since
    // getting only a SNMP community is not considered sufficient
    // to add an address to the database.
      nextDetector = new IpAdapterDetector
	(this, nextDetector, dnsResolverStage, _visitorList,
	 LEXMIB_OID, "LexMIB",
	 LEXMIB_CLASS, (byte) 0);
    }

    Stage nextExcludeFilter = nextDetector;
    // With no exclusions the include filter feeds the detectors directly.
    if (exclusions.getNumChildren() != 0)
    {
      nextExcludeFilter = new CompositeIpAddressProducer
	(this, nextDetector, exclusions, null, null, _visitorDnsList, true, true, false);
      ((Address)nextExcludeFilter).resolve();
    }
    Stage firstStage =
      new CompositeIpAddressProducer
      (this, nextExcludeFilter, unicastAddresses, _defaultReadCommunityName, 
       _defaultWriteCommunityName, _visitorDnsList, false, false, true);
    
    // Cap the visitors at the configured maximum or the estimated address count.
    _maxVisitorCount = Math.min(Parameter.get("device.discovery.maxVisitorsPerDiscovery",128),  ((Address)firstStage).estimatedNumberOfAddresses());
    // Zero estimated addresses would block checkout forever; at least one visitor is allowed.
    if (_maxVisitorCount<=0)
      _maxVisitorCount = 1;
    return firstStage;
  }
  
  /** Retrieves a Visitor from the object pool. Blocks until a Visitor is available
   *  without exceeding _maxVisitorCount.
   */
  protected final Visitor checkoutVisitor() {
    // Block until a visitor is free without exceeding allowable upper limit.
    waitForAvailableVisitor();
    
    // At this point, at least one visitor is available in the pool.
    // Synchronize the increment with decrements that occur in checkinVisitor,
    // and checkout a new visitor.
    synchronized (_visitorCountSync) {
      // Incremented under the lock only after the wait; waiting and incrementing are separate
      // locked blocks, so concurrent callers could overshoot the limit.
      _curVisitorCount++;
    }
    return (Visitor) _visitorPool.checkout();
  }

  /** Method blocks until a Visitor is available without exceeding _maxVisitorCount.
   * Accesses to _curVisitorCount are synchronized here with decrements in
   * checkinVisitor. Callers need to synchronize as well (or reorganize).
   */
  private void waitForAvailableVisitor() {
    // Wait in a loop until it's okay to use another visitor.
    synchronized (_visitorCountSync) {
      while (_curVisitorCount >= _maxVisitorCount) {
        try {
          _visitorCountSync.wait();
        } catch (InterruptedException e) {
          // Ignore and do nothing.
        }
      }
    }
  }
  
  /** Checkin the given Visitor.  Decrements _curVisitorCount and notifies any
   * threads that may be blocked from checking out visitors in
   * waitForAvailableVisitor().
   */
  protected final void checkinVisitor(Visitor v) {
    // Pool checkin happens before the count drops, so run() finishes only after every visitor is
    // back in the pool.
    _visitorPool.checkin(v);
    
    synchronized (_visitorCountSync) {
      _curVisitorCount--;
      // notifyAll wakes both blocked checkouts and run()'s final wait.
      _visitorCountSync.notifyAll();
    }
  }
  
  /** main ctor. Constructs pipeline according to supplied args. */
  public IpUnicastDiscovery
  (
     ListElem unicastAddresses, ListElem exclusions, 
     DiscoveryBuilder.DeviceClass deviceClass,
     MapElem params, Map facades
  ) throws IOException
  {
    // Allow superclass to store representative facades.
    super (facades);
    _visitorPool = (ObjectPool)facades.get("visitorPool");
    _visitorList = (List)facades.get("visitorList");
    _visitorDnsList = (List)facades.get("visitorDnsList");
    _deviceClass = deviceClass;

    // Only IP entries of both lists reach the pipeline.
    _addressProducer = setupIpDiscovery
      (filterOnProtocol (unicastAddresses, IP_PROTOCOL),
       filterOnProtocol (exclusions, IP_PROTOCOL),
       params);
  }
}
