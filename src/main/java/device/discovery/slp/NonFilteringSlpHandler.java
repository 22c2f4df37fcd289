package device.discovery.slp;

import net.sybetro.SlpHandler;
import net.sybetro.SlpPacket;

public final class NonFilteringSlpHandler extends SlpHandler {

  private static final String TRACE_KEY = "device.discovery.slp";

  /**
   * @param packet the advertisement packet
   * @param address IP address where the advertisement packet was sent from
   */
  protected int handleSlp(SlpPacket packet, String address, int flags) {
    // Every print server advertisement triggers refinement, with no include or exclude filtering.
    if (packet.isDranotiaPrintserverAdvertisement()) {
      initRefinement(address);
    }
    // The return value is 1 whatever the packet contains.
    return 1;
  }

  public NonFilteringSlpHandler(String discoveryTaskId) {
    super(discoveryTaskId);
  }
}
