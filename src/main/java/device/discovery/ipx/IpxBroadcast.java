package device.discovery.ipx;

import core.ListElem;

import device.discovery.Discovery;
import device.discovery.ProductionCompleteException;

import logging.Severity;
import logging.log;

import com.dranotia.ctt.transport.DeviceData;
import transport.DeviceDataFactory;
import transport.ManagementDataFactory;
import transport.SendService;

import transportImpl.LpaManagementData;
import transportImpl.NpaManagementData;

import com.dranotia.ctt.util.Convert;
import util.Debug;

final class IpxBroadcast {
  private boolean _done = false;
  final private IpxLpaListener _lpaListener;
  final private IpxNpaListener _npaListener;
  final private IpxAddress _includeAddresses;
  final private IpxAddress _excludeAddresses;

  private static final String TRACE_KEY = "device.discovery.ipx";

  /**
   * Walks the include list once: 8-character networks get a broadcast, 21-character network:node
   * addresses get directed requests, and anything else is logged.
   */
  public void sendBroadcasts() {
    // Create NPA Broadcast Request with DatagramSocket port of 861C
    byte[] NPABroadcastdata = Convert.hexStringToByteArray("A5000650E0D7000621");

    // Create LPA ENA Broadcast Request with DatagramSocket port of 83C1
    // "Query LPA Parameters" is the name of the Request
    String prompt = new String("Query LPA Parameters");
    // One extra byte for the terminating 0 after the prompt; getBytes() uses the platform charset,
    // which is assumed to give one byte per character.
    byte[] LPAbroadcastdata = new byte[prompt.length() + 1];
    // One more byte than LPAbroadcastdata, so the INA payload ends in the prompt, a 0 and then
    // 0xF8.
    byte[] inabroadcastdata = new byte[LPAbroadcastdata.length + 1];

    // Set the Broadcast Request in byte array
    System.arraycopy(prompt.getBytes(), 0, LPAbroadcastdata, 0, LPAbroadcastdata.length - 1);
    LPAbroadcastdata[LPAbroadcastdata.length - 1] = 0;

    // Append 0xF8 to LPAbroadcastdata for INA
    System.arraycopy(LPAbroadcastdata, 0, inabroadcastdata, 0, inabroadcastdata.length - 2);
    inabroadcastdata[inabroadcastdata.length - 2] = 0;
    inabroadcastdata[inabroadcastdata.length - 1] = (byte)0xF8;

    // Each send re-checks _done so that stop() from another thread cuts a pass short between
    // requests.
    while (!_done) {
      DeviceData deviceData = null;
      final String address;
      try {
        // Get the next network address to send to.
        address = _includeAddresses.next();
      }
      catch (ProductionCompleteException e) {
        break;
      }

      // Excluded addresses are skipped before any packet is sent; the listeners check the exclude
      // list again on replies.
      if (_excludeAddresses != null && _excludeAddresses.contains(address)) {
        continue;
      }

      if (address.length() == 8) {
        // First try to discover NPA printers:
        // Create the NPA Destination DeviceData with DatagramSocket port of 861C
        transportImpl.IpxAddress deviceAddress = new transportImpl.IpxAddress(address, "FFFFFFFFFFFF", "861C");
        deviceData = DeviceDataFactory.getInstance().newDeviceData("NPAV0", "BROADCAST_NPAV0", deviceAddress);

        DeviceData lpaDeviceData = null;
        // Now try to discover LPA and ENA printers:
        // Create the LPA Destination DeviceData with DatagramSocket port of 83C1
        transportImpl.IpxAddress lpaDeviceAddress = new transportImpl.IpxAddress(address, "FFFFFFFFFFFF", "83C1");
        lpaDeviceData = DeviceDataFactory.getInstance().newDeviceData("LPAV0", "BROADCAST_LPA", lpaDeviceAddress);

        // Send NPA Broadcasts
        if (!_done) {
          try {
            Debug.TRACE(TRACE_KEY,"NPA broadcast to " + address);
            NpaManagementData npaData = (NpaManagementData) ManagementDataFactory.getInstance().newManagementData("NPA",deviceData);
            npaData.writeByteArray(NPABroadcastdata);
            // Return the response and let the _npaListener handle and strip off the responses from the Broker.
            npaData = (NpaManagementData) SendService.getInstance().broadcastData(npaData, _npaListener);
            Debug.TRACE(TRACE_KEY,"past NPA broadcast to " + address);
          }
          catch (Exception e) {}
        }
        // Send LPA ENA Brodcasts
        if (!_done) {
          try {
            Debug.TRACE(TRACE_KEY,"LPA broadcast to ENA " + address);
            LpaManagementData lpaData = (LpaManagementData) ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
            lpaData.writeByteArray(LPAbroadcastdata);
            // Return the response and let the _lpaListener handle and strip off the responses from the Broker.
            lpaData = (LpaManagementData) SendService.getInstance().broadcastData(lpaData, _lpaListener);
            Debug.TRACE(TRACE_KEY,"past LPA broadcast to ENA "+ address);
          }
          catch (Exception e) {}
        }
        // Send LPA INA Brodcasts
        if (!_done) {
          try {
            Debug.TRACE(TRACE_KEY,"LPA broadcast to INA " + address);
            LpaManagementData lpaData = (LpaManagementData) ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
            lpaData.writeByteArray(inabroadcastdata);
            // Return the response and let the _lpaListener handle and strip off the responses from the Broker.
            lpaData = (LpaManagementData) SendService.getInstance().broadcastData(lpaData, _lpaListener);
            Debug.TRACE(TRACE_KEY,"past LPA broadcast to INA "+ address);
          }
          catch (Exception e) {}
        }
      }
      else if (address.length() == 21) {
        // First try to discover NPA printers:
        // Create the NPA Destination DeviceData with DatagramSocket port of 861C
        transportImpl.IpxAddress deviceAddress = new transportImpl.IpxAddress((new StringBuffer(address)).append(":861C").toString());
        deviceData = DeviceDataFactory.getInstance().newDeviceData("NPAV0", "DIRECTED_NPAV0", deviceAddress);

        DeviceData lpaDeviceData = null;
        // Now try to discover LPA and ENA printers:
        // Create the LPA Destination DeviceData with DatagramSocket port of 83C1
        transportImpl.IpxAddress lpaDeviceAddress = new transportImpl.IpxAddress((new StringBuffer(address)).append(":83C1").toString());
        lpaDeviceData = DeviceDataFactory.getInstance().newDeviceData("LPAV0", "DIRECTED_LPA", lpaDeviceAddress);

        if (!_done) {
          try {
            Debug.TRACE(TRACE_KEY,"NPA send to " + address);
            NpaManagementData npaData = (NpaManagementData) ManagementDataFactory.getInstance().newManagementData("NPA",deviceData);
            npaData.writeByteArray(NPABroadcastdata);
            npaData = (NpaManagementData) SendService.getInstance().sendData(npaData);
            // A handled reply ends work for this address, so later protocols are tried only when
            // earlier ones get no accepted reply.
            if (true == _npaListener.handleBrdcstResponse(npaData)) {
              continue;
            }
          }
          catch (Exception e) {}
        }

        // Send LPA INA request
        if (!_done) {
          try {
            Debug.TRACE(TRACE_KEY,"LPA send to INA " + address);
            LpaManagementData lpaData = (LpaManagementData) ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
            lpaData.writeByteArray(inabroadcastdata);
            lpaData = (LpaManagementData) SendService.getInstance().sendData(lpaData);
            if (true == _lpaListener.handleBrdcstResponse(lpaData)) {
              continue;
            }
          }
          catch (Exception e) {}
        }

        // Send LPA ENA request
        if (!_done) {
          try {
            Debug.TRACE(TRACE_KEY,"LPA send to ENA " + address);
            LpaManagementData lpaData = (LpaManagementData) ManagementDataFactory.getInstance().newManagementData("LPA",lpaDeviceData);
            lpaData.writeByteArray(LPAbroadcastdata);
            lpaData = (LpaManagementData) SendService.getInstance().sendData(lpaData);
            if (true == _lpaListener.handleBrdcstResponse(lpaData)) {}
          }
          catch (Exception e) {}
        }

      }
      else {
        Debug.TRACE(TRACE_KEY,"Invalid IPX discovery network number or address given: "+address);
        log.write(TRACE_KEY, Severity.ERROR,"Invalid IPX discovery network number or address given: "+address);
      }
    }
  }

  /**
   * Stopping marks the listeners done as well, so late replies are ignored rather than refined.
   */
  public void stop() {
    _done = true;
    _lpaListener.stop();
    _npaListener.stop();
  }

  public IpxBroadcast(String discoveryTaskId, Discovery.RefinementFacade refinement,
                      ListElem includeAddresses, ListElem excludeAddresses) {
    _includeAddresses = new CompositeIpxAddress(includeAddresses, false);
    // A null exclude list means nothing is excluded, both here and in the listeners.
    _excludeAddresses = (excludeAddresses != null) ? new CompositeIpxAddress(excludeAddresses, true) : null;
    // The verify lists are passed as null, which makes those checks always pass.
    _lpaListener = new IpxLpaListener(discoveryTaskId, refinement, _excludeAddresses, null, null);
    _npaListener = new IpxNpaListener(discoveryTaskId, refinement, _excludeAddresses, null, null);
  }
}
