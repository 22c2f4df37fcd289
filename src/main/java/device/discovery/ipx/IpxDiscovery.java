/*
 * Runs IPX discovery: it initializes IPX sockets through IpxWinSocket, then drives an IpxBroadcast
 * built from the include and exclude lists reduced to IPX entries. The broadcaster's listeners
 * hand each accepted response to the refinement facade. Calling stop sets the done flags, which
 * end the send loop before the next send.
 */
package device.discovery.ipx;

import core.ListElem;
import core.MapElem;
import core.StringElem;

import device.discovery.Discovery;
import device.discovery.DiscoveryBuilder;

import java.io.IOException;
import java.util.Map;

import logging.Severity;
import logging.log;

import transportImpl.conduits.IpxWinSocket;

import util.Debug;

public final class IpxDiscovery extends Discovery {
  final private IpxBroadcast _ipxBroadcast;

  private static final String TRACE_KEY = "device.discovery.ipx";

  public void run() {
    try {
      try {
        // Note: The constructor already filtered the include and exclude
        // lists down to the IPX protocol.

        if (IpxWinSocket.init()) {
          Debug.TRACE(TRACE_KEY, _discoveryTaskId + " Discovery.run() sendBroadcasts()");
          // Blocks until the include addresses run out or stop is called.
          _ipxBroadcast.sendBroadcasts();
          Debug.TRACE(TRACE_KEY, _discoveryTaskId + " Discovery.run() after sendBroadcasts()");
        }
        else {
          Debug.TRACE(TRACE_KEY, _discoveryTaskId + " IPX is not available for discovery.");
          log.write(TRACE_KEY, Severity.ERROR, "IPX is not available for discovery.");
        }
      }
      catch (UnsatisfiedLinkError e) {
        // A missing native library raises an Error, not an Exception, so the outer catch would not
        // see it.
        Debug.TRACE(TRACE_KEY, _discoveryTaskId + " IPX is not available for discovery because the ipx dll could not be loaded.");
        log.write(TRACE_KEY, Severity.ERROR, "IPX is not available for discovery because the ipx dll could not be loaded.");
      }
    }
    catch (Exception e) {
      // Other exceptions are logged here rather than thrown out of run.
      log.write(TRACE_KEY, Severity.ERROR, "Exception while discovering over IPX.", e);
    }
  }

  public void stop() {
    // Also stops both listeners, so later responses are ignored.
    _ipxBroadcast.stop();
  }

  /**
   * Key passed to filterOnProtocol for both lists.
   */
  private static final StringElem IPX_PROTOCOL = new StringElem("IPX");

  public IpxDiscovery(ListElem include, ListElem exclude,
                       DiscoveryBuilder.DeviceClass deviceClass, MapElem devices, Map persisted) throws IOException {
    super(persisted);
    // IpxBroadcast treats a null exclude list as excluding nothing.
    _ipxBroadcast = new IpxBroadcast(_discoveryTaskId,
                                     super.getRefinementFacade(),
                                     filterOnProtocol(include, IPX_PROTOCOL),
                                     filterOnProtocol(exclude, IPX_PROTOCOL));
  }
}
