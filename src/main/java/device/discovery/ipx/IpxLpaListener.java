package device.discovery.ipx;

import device.discovery.Discovery;

import java.util.Properties;

import com.dranotia.ctt.transport.BrdcstListener;
import com.dranotia.ctt.transport.ManagementData;

import transportImpl.LpaManagementData;

/**
 * Turns LPA replies that pass all address filters into refinement requests.
 */
class IpxLpaListener implements BrdcstListener {
  private boolean _done = false;
  private final String _taskNumber;
  private final Discovery.RefinementFacade _refinement;
  private final IpxAddress _verifyIncludeAddresses;
  private final IpxAddress _verifyExcludeAddresses;
  private final IpxAddress _excludeAddresses;

  private static final String TRACE_KEY = "device.discovery";

  public boolean handleBrdcstResponse(ManagementData data) {
    boolean handled = false;

    if (!_done) {
      // Keeps the first 21 characters of the display string, the network:node form that contains()
      // understands, dropping anything after it such as a socket.
      String address = ((transportImpl.IpxAddress)data.getDeviceData().getAddress()).getDisplayString().substring(0, 21);

      // Check if the network address of the given address is in the Exlude list.
      if (_excludeAddresses == null || !_excludeAddresses.contains(address)) {
        // If OK so far, check if the address is in the verify include
        // address list.
        if (_verifyIncludeAddresses == null || _verifyIncludeAddresses.contains(address)) {
          // If OK so far, check if the address is in the verify exclude
          // address list.
          if (_verifyExcludeAddresses == null || !_verifyExcludeAddresses.contains(address)) {
            try {
              // If we get here, the IPX address passed all tests, so pass it to
              // the refinement logic.
              _refinement.initRefinement(loadProperties(data, address));
              handled = true;
            }
            catch (Exception e) {
            }
          }
        }
      }
    }

    return handled;
  }

  private Properties loadProperties(ManagementData data, String address) {
    Properties properties = new Properties();
    byte[] rawData = ((LpaManagementData)data).toByteArray();

    properties.put("className", "LexPrintServer");
    properties.put("managementProtocol", "LPA");
    properties.put("transportProtocol", "IPX");
    properties.put("deviceProtocol", "LPAV0");
    properties.put("ipxAddress", address);
    // The whole raw reply is stored without parsing.
    properties.put("lpaParameters", rawData);

    return properties;
  }

  public void stop() {
    _done = true;
  }

  public IpxLpaListener(String taskNumber, Discovery.RefinementFacade refinement,
                        IpxAddress excludeAddresses,
                        IpxAddress verifyIncludeAddresses,
                        IpxAddress verifyExcludeAddresses) {
    _taskNumber = taskNumber;
    _refinement = refinement;
    _excludeAddresses = excludeAddresses;
    _verifyIncludeAddresses = verifyIncludeAddresses;
    _verifyExcludeAddresses = verifyExcludeAddresses;
  }
}
