package device.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import logging.Severity;
import logging.log;

public final class VisitorDnsThread extends Thread {
  private static final String TRACE_KEY = "device.discovery.dns";

  private final List _visitorDnsList;
  private final List _visitorList;
  private final boolean _doReverseDns;

  public void run() {
    try {
      while (true) {
        // Gives other threads a turn between lookups, since the list stays locked during each
        // resolve.
        Thread.yield();

        synchronized (_visitorDnsList) {
          while (_visitorDnsList.isEmpty()) {
            try {
              _visitorDnsList.wait();
            }
            catch (InterruptedException ignore) {
            }
          }

          Visitor visitor = (Visitor) _visitorDnsList.remove(0); //get first element
          // DNS lookups run while holding the list lock, so producers block on it for their
          // duration.
          resolve(visitor);
        }
      }
    }
    catch (Exception ex) {
      log.write(TRACE_KEY, Severity.ERROR, "VisitorDnsThread.run() 2 caught ", ex);
    }
  }

  private void resolve(Visitor visitor) {

    String hostAddress = visitor.getHostAddress();
    String hostName = visitor.getHostName();

    if (hostAddress == null) {
      // add the IP address to visitor object

      try {
        InetAddress address = InetAddress.getByName(hostName);
        hostAddress = address.getHostAddress();
        visitor.setHostAddress(hostAddress);
      }
      catch (UnknownHostException ignore) {
        // Visitor has failed; send it back to its restart stage
        log.write(TRACE_KEY, Severity.ERROR, "VisitorDnsThread.run() could not resolve " + hostName + ", discarding");

        // A failed forward lookup sends the visitor back to its restart stage, without resetting
        // tries.
        visitor.setNextStage(visitor.getRestartStage());
        visitor.addToList(_visitorList);
        return;
      }
    }
    else { // hostAddress != null
      if (_doReverseDns) {
        try {
          InetAddress address = InetAddress.getByName(hostAddress);
          String reverseHostName = address.getHostName();
          // Reverse lookup returns the address text itself when no name is found, so that case is
          // treated as a failure.
          if (reverseHostName.equals(hostAddress)) {
            //No reverse DNS entry was found. The host name returned by
            //the InetAddress returned is *always* set to the fallback
            //if reverse dns fails.  And this fallback is interpreted to be a
            //real host name even though it was not found.
            throw new UnknownHostException();
          }
          // On reverse-lookup failure the host name is left as it was and processing goes on.
          visitor.setHostName(reverseHostName);
        }
        catch (UnknownHostException e) {
          // if we can not resolve the host name, we just log.write an error message and go on
          log.write(TRACE_KEY, Severity.INFORMATION, "VisitorDnsThread.run() could not reverse-resolve " + hostAddress);
        }
      }

    }

    // Reset the number of tries

    visitor.resetTries();

    // Add the visitor to the visitorlist

    visitor.addToList(_visitorList);

    return;
  }

  public VisitorDnsThread(String name, List visitorDnsList, List visitorList, boolean doReverseDns) {
    super(name);
    _visitorDnsList = visitorDnsList;
    _visitorList = visitorList;
    _doReverseDns = doReverseDns;
  }
}
