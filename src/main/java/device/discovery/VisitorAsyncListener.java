/*
 * Transport callback that stores an asynchronous answer or SLP host address on its visitor, then
 * queues the visitor on the shared list for a worker thread.
 */
package device.discovery;

import java.util.List;

import com.dranotia.ctt.transport.AsyncListener;
import com.dranotia.ctt.transport.ManagementData;

import transportImpl.SnmpManagementData;

public final class VisitorAsyncListener implements AsyncListener {
  private static final String TRACE_KEY = "device.discovery";

  private final List _visitorList;
  private final Visitor _visitor;

  public void handleResponse(ManagementData response) {
    // The cast accepts only SNMP management data; any other response type throws
    // ClassCastException.
    _visitor.setResponse((SnmpManagementData) response);
    _visitor.addToList(_visitorList);
  }

  public void handleSlpResponse(String hostAddress) {
    _visitor.setHostAddress(hostAddress);
    _visitor.addToList(_visitorList);
  }

  public VisitorAsyncListener(List visitorList, Visitor visitor) {
    _visitorList = visitorList;
    _visitor = visitor;
  }
}
