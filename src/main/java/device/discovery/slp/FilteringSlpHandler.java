package device.discovery.slp;

import core.ListElem;

import device.discovery.Address;
import device.discovery.Discovery;
import device.discovery.ip.CompositeIpAddressProducer;

import net.sybetro.SlpHandler;
import net.sybetro.SlpPacket;

/**
 * Sends off a refinement task for each discovered printer that passes through
 * the filters.
 */
final class FilteringSlpHandler extends SlpHandler {

  private final Address includeList;
  private final Address excludeList;
  private final Discovery.RefinementFacade refinement;

  /**
   * @param packet the advertisement packet
   * @param address IP address where the advertisement packet was sent from
   * @return always 1
   */
  protected int handleSlp(SlpPacket packet, String address, int flags) {
    // Only advertisements recognised as print server advertisements are considered; all other SLP
    // packets are ignored but still return 1.
    if (packet.isDranotiaPrintserverAdvertisement()) {
      // An address is accepted only when it is in the include list and not in the exclude list, so
      // exclusion wins when an address is in both.
      if (passesFilter(address)) {
        if (passesFilter(address)) {
           refinement.initRefinement(loadProperties(address));
        }
      }
    }
    return 1;
  }

  private boolean passesFilter(String address) {
    // An empty include list rejects every address, since nothing can be contained in it.
    return (!excludeList.contains(address) && includeList.contains(address));
  }

  /**
   * Creates a FilteringSlpHandler, which will send off refinement tasks for 
   * each discovered service advertisement that matches the filters.  
   * <P>
   * @param includeAddrs list of IP addresses of any print servers that should 
   *        be included in device creation.
   * @param excludeAddrs list of IP addresses of any print servers that should 
   *        NOT be included in device creation
   * @param refinement reference to the current refinement task to which 
   *        additional addresses will be added 
   */
  public FilteringSlpHandler(String discoveryTaskId,
                             ListElem includeAddrs, 
                             ListElem excludeAddrs,
                             Discovery.RefinementFacade refinement) {
    super(discoveryTaskId);
    // Both filters are built once here, so later changes to the passed lists are not seen by this
    // handler.
    this.includeList = new CompositeIpAddressProducer(includeAddrs);
    this.excludeList = new CompositeIpAddressProducer(excludeAddrs);
    this.refinement = refinement;
  }
}
