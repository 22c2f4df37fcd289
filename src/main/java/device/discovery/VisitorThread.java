/*
 * Worker loop that waits on the shared visitor list, takes the first visitor, and runs its next
 * stage outside the lock, so producers and other workers are not blocked. Any exception that
 * escapes a stage is logged and ends this thread.
 */
package device.discovery;

import java.util.List;

import logging.Severity;
import logging.log;

public final class VisitorThread extends Thread {

  public final static String TRACE_KEY = "device.discovery";

  private final List _visitorList;

  public void run() {
    try {
      while (true) {
        Visitor visitor;

        // Get a visitor
        synchronized (_visitorList) {
          while (_visitorList.isEmpty()) {
            try {
              _visitorList.wait();
            }
            catch (InterruptedException ignore) {
            }
          }

          // Removal happens under the same lock as the emptiness check, so two workers never take
          // the same visitor.
          visitor = (Visitor) _visitorList.remove(0);
        }

        // Run the visitor
        visitor.run();
      }
    }
    catch (Exception ex) {
      log.write(TRACE_KEY, Severity.ERROR, "VisitorThread.run() caught ", ex);
    }
  }

  public VisitorThread(String name, List visitorList) {
    super(name);
    _visitorList = visitorList;
  }
}
