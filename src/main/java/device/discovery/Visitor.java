/*
 * Mutable per-host state carried through a chain of Stage objects. run hands this visitor to the
 * current next stage, and setNextStage and setRestartStage decide where it goes afterwards. It
 * holds the host address and name, device class, read and write community names, the last SNMP
 * response and retry counters. addToList queues it on a shared list for a waiting worker thread.
 */
package device.discovery;

import java.util.ArrayList;
import java.util.List;

import logging.Severity;
import logging.log;

import transportImpl.SnmpManagementData;
import com.dranotia.ctt.transportImpl.conduits.TransportAdapterImpl;

public final class Visitor {
  private Stage _nextStage;
  private Stage _restartStage;
  private String _hostAddress;
  private String _hostName;
  private String _deviceClass;
  private String _gdStatusId;
  private List _readCommunityNames;
  private List _writeCommunityNames;
  private SnmpManagementData _response;
  private int _tries;
  private int _maxTries;
  private int _localTries;
  private int _netmask;


  /**
   * Clears host data and replaces both community lists, but leaves the try counters and netmask
   * untouched, so a reused visitor keeps its retry settings.
   */
  public void reset() {
    _nextStage = null;
    _restartStage = null;
    _hostAddress = null;
    _hostName = null;
    _deviceClass = null;
    _response = null;
    _gdStatusId = null;
    _readCommunityNames = new ArrayList();
    _writeCommunityNames = new ArrayList();
  }

  public Stage getRestartStage() {
    return _restartStage;
  }

  public void setRestartStage(Stage restartStage) {
    _restartStage = restartStage;
  }

  public void setNextStage(Stage nextStage) {
    _nextStage = nextStage;
  }

  /**
   * Throws NullPointerException if no next stage has been set, for example right after reset.
   */
  public void run() {
    _nextStage.next(this);
  }

  public String getHostAddress() {
    return _hostAddress;
  }

  public void setHostAddress(String hostAddress) {
    _hostAddress = hostAddress;
  }

  public String getHostName() {
    return _hostName;
  }

  public void setHostName(String hostName) {
    _hostName = hostName;
  }

  public String getDeviceClass() {
    return _deviceClass;
  }

  public void setDeviceClass(String deviceClass) {
    _deviceClass = deviceClass;
  }

  public String getReadCommunityName(int index) {
    return (String)_readCommunityNames.get(index);
  }

  /**
   * Inserts at index rather than replacing, which shifts later names; index must lie between 0 and
   * the list's current size.
   */
  public void setReadCommunityName(String communityName, int index) {
    _readCommunityNames.add(index, communityName);
  }

  public String getWriteCommunityName(int index) {
    return (String)_writeCommunityNames.get(index);
  }

  public void setWriteCommunityName(String communityName, int index) {
    _writeCommunityNames.add(index, communityName);
  }

  /**
   * Counts only the read names; the write list is not consulted.
   */
  public int getNumberOfCommunityNamesPairs() {
    return _readCommunityNames.size();
  }

  public SnmpManagementData getResponse() {
    return _response;
  }

  public void setResponse(SnmpManagementData response) {
    _response = response;
  }

  public int getTries() {
    return _tries;
  }

  public void setTries(int tries) {
    _tries = tries;
  }

  /**
   * A local host gets the larger of localTries and maxTries, and any other host gets maxTries. For
   * example, with localTries 5 and maxTries 3, a local address gets 5 and a remote one gets 3.
   */
  public void resetTries() {
    try {
      if (TransportAdapterImpl.isInetAddressLocal(_hostAddress)) {
        if (_localTries > _maxTries) {
          _tries = _localTries;
        } 
        else {
          _tries = _maxTries;
        }
      } 
      else {
        _tries = _maxTries;
      }
    }
    catch(NumberFormatException ignore)
    {
      log.write(Discovery.TRACE_KEY, Severity.CRITICAL, "Exceptional case in Visitor:",ignore);
    }
  }

  public void setMaxTries(int maxTries) {
    _maxTries = maxTries;
  }

  public void setLocalTries(int localTries) {
    _localTries = localTries;
  }

  public int getNetMask() {
    return _netmask;
  }

  public void setNetMask(int netmask) {
    _netmask = netmask;
  }

  public String getGdStatusId() {
    return _gdStatusId;
  }

  public void setGdStatusId(String gdStatusId) {
    _gdStatusId = gdStatusId;
  }

  /**
   * Adds under the list's monitor and notifies, waking one thread waiting on that list, as
   * VisitorThread does.
   */
  public void addToList(List list) {
    synchronized (list) {
      list.add(this);
      list.notify();
    }
  }
}
