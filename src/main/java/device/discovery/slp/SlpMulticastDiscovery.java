package device.discovery.slp;

import core.ListElem;
import core.MapElem;
import core.StringElem;

import device.discovery.Discovery;
import device.discovery.DiscoveryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Map;

import logging.Severity;
import logging.log;

import net.evberex.AvailableListeners;
import net.evberex.NetworkListener;
import net.evberex.NetworkListenerFactory;

import util.Debug;
import util.Parameter;
import util.handler.Handler;

/** 
  * Discovery task that uses Service Location Protocol multicast
  * packets to discover Dranotia network printers.  Any discovered printers that
  * pass the include and exclude filters are handed to the refinement facade.
  * <P>
  * This task does not have its own thread.  When the task is run (by calling 
  * 'run()') a multicast service request is sent out on the network and the 
  * task then waits for advertisements from network print servers.
  * <P>
  * The task waits 'timeout' milliseconds (taken from the 'timeout' option, 
  * otherwise from the 'device.discovery.SLP.multicast.timeout' Parameter in
  * seconds, 7 by default), and any time an advertisement is received the 
  * wait is restarted.  The discovery task stops once a full 'timeout' goes by
  * with no advertisement being received.
  * @see device.discovery.DiscoveryBuilder                                       
  */
public final
class SlpMulticastDiscovery extends Discovery {

  private static final String TRACE_KEY = "device.discovery.slp";

  private static final StringElem IP_PROTOCOL = new StringElem("IP");

  private final ListElem includeAddresses;
  private final ListElem excludeAddresses;
  private final long timeout;
  
  /**
   * Waits for any multicast responses from network printers, and as each
   * response comes back, an attempt is made to gather more information from
   * each printer.  
   * <P>
   * This method should only be called once per instance.  Calling a second 
   * time has undefined results.
   */
  public void run() {
    // Wrapping the filtering handler records the time of each SLP packet, which drives the idle
    // timeout in waitForResponses.
    ReportingHandler handler = new ReportingHandler(new FilteringSlpHandler(
        _discoveryTaskId, includeAddresses, excludeAddresses, super.getRefinementFacade()));
    NetworkListener listener = NetworkListenerFactory.getInstance()
        .getListener(AvailableListeners.SLP);
    // The handler is registered before the multicast is sent so that replies arriving immediately
    // are not missed.
    listener.addHandler(handler);
    sendSlpMulticast();
    waitForResponses(handler);
    // Removed after the wait so that no later advertisements start refinements for this finished
    // task.
    listener.removeHandler(handler);
  }

  /**
   * This cannot be used to stop this task.  This task is complete after
   * 'run()' finishes the first time.
   */
  public void stop() {
  }
  
  /**
   * Sends an SLP multicast packet to port 427, multicast #224.0.1.22
   */
  private void sendSlpMulticast() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeByte(1); // version == 1
      dos.writeByte(1); // function ID == service request
      // The packet length is unknown until the whole request is written, so two zero bytes reserve
      // its place.
      dos.writeShort(0); // length placeholder, filled in below
      dos.writeByte(0); // flags
      dos.writeByte(0); // dialect
      dos.writeBytes("en"); // language tag == en
      dos.writeShort(3); // character encoding
      dos.writeShort(1); // transaction ID
      dos.writeShort(0); // previous responder list length
       
      // the following is the service type we are seeking
      String serviceType = "service:printer.DRANOTIA://Query";
      dos.writeShort(serviceType.length());
      dos.writeBytes(serviceType);
      // final step is fill in the length in the header
      byte[] packet = baos.toByteArray();
      // The length is written big-endian into bytes 2 and 3; for example, a 47 byte packet gives
      // 0x00 and 0x2F.
      short len = (short) packet.length;
      packet[2] = (byte) ((len >> 8) & 0xFF);
      packet[3] = (byte) (len & 0xFF);
      DatagramPacket data = new DatagramPacket(packet, packet.length, 
          InetAddress.getByName("224.0.1.22"), 427);
      // Any IOException here, including failure to bind port 427, is logged as an error; run()
      // then still waits out the timeout with no request sent.
      MulticastSocket smc = new MulticastSocket(427);
      try {
        // TTL comes from a Parameter with a default of 255, the largest a multicast TTL can be.
        smc.setTimeToLive(Parameter.get(
            "device.discovery.SLP.multicast.ttl", 255));
        smc.joinGroup(InetAddress.getByName("224.0.1.22"));
        smc.send(data);
      }
      finally {
        smc.close();
      }
    }
    catch (IOException e) {
      log.write(TRACE_KEY, Severity.ERROR, "The SLP multicast request could not be sent.", e);
    }
  }

  /**
   * Sleeps until 'timeout' milliseconds have passed without the handler
   * being invoked.  This allows printers to be refined as SLP packets are
   * received.
   */
  private void waitForResponses(ReportingHandler handler) {
    // The first wait is a full timeout counted from when the handler was created.
    long waitTime = timeout;
    while (waitTime > 0) {
      Debug.TRACE(TRACE_KEY, _discoveryTaskId + " waiting for "
          + waitTime + " ms for more SLP advertisments from printers");
      try {
        // An interrupt only cuts the current sleep short; the remaining time is recomputed and the
        // loop goes on.
        Thread.sleep(waitTime);
      }
      catch (InterruptedException ex) {}
      // The deadline moves to the last packet time plus timeout, so each advertisement extends the
      // wait; with a 7000 ms timeout and a packet 5000 ms in, the loop sleeps about 5000 ms more.
      long lastCallTime = handler.getLastInvokedTime() + timeout;
      waitTime = lastCallTime - System.currentTimeMillis();
    }
  }

  /**
   * Constructs a printer discovery task that will send multicasts to 
   * discover Dranotia printers on the network.
   * @see SlpMulticastDiscovery
   */
  public SlpMulticastDiscovery(ListElem includeNetworkList,
                               ListElem excludeNetworkList,
                               DiscoveryBuilder.DeviceClass deviceClass,
                               MapElem options,
                               Map properties)
      throws IOException {
    super(properties);
    this.includeAddresses = 
        super.filterOnProtocol(includeNetworkList, IP_PROTOCOL);
    this.excludeAddresses = 
        super.filterOnProtocol(excludeNetworkList, IP_PROTOCOL);

    if (options.hasChild("timeout")) {
      // The option and the Parameter are both in seconds and are turned into milliseconds here,
      // for example 7 becomes 7000.
      timeout = options.getChild("timeout").intValue() * 1000;
    }
    else {
      timeout = Parameter.get(
          "device.discovery.SLP.multicast.timeout", 7)  * 1000;
    }
  }


  /**
   * Records when the delegate was last called; reads and writes are synchronized because packets
   * arrive on the listener's thread while run() polls from another.
   */
  private static final class ReportingHandler implements Handler {
    private final Handler delegate;
    
    private long lastInvokedTime;
    
    public int handle(Object arg) {
      // The time is recorded before delegating, so a slow or failing delegate still extends the
      // wait.
      invoked();
      return delegate.handle(arg); 
    }
    
    private synchronized void invoked() {
      lastInvokedTime = System.currentTimeMillis();
    }
    
    public synchronized long getLastInvokedTime() {
      return lastInvokedTime;
    }
    
    public ReportingHandler(Handler delegate) {
      this.delegate = delegate;
      // Starting at construction time makes the first deadline the creation time plus the timeout.
      this.lastInvokedTime = System.currentTimeMillis();
    }
    
  }
}
