package device.discovery.ipx;

import core.NoSuchElementException;

import device.discovery.Discovery;

import java.util.Properties;

import com.dranotia.ctt.transport.BrdcstListener;
import com.dranotia.ctt.transport.ManagementData;

import transportImpl.NpaManagementData;

/**
 * Turns NPA replies that pass all address filters into refinement requests.
 */
final class IpxNpaListener implements BrdcstListener {
  private boolean _done = false;
  private final String _taskNumber;
  private final Discovery.RefinementFacade _refinement;
  private final IpxAddress _verifyIncludeAddresses;
  private final IpxAddress _verifyExcludeAddresses;
  private final IpxAddress _excludeAddresses;

  private static final String TRACE_KEY = "device.discovery";

  /**
   * Returns true only if the reply passed the filters and refinement accepted it; after stop() it
   * is always false.
   */
  public boolean handleBrdcstResponse(ManagementData data) {
    boolean handled = false;

    if (!_done) {
      String address = ((transportImpl.IpxAddress)data.getDeviceData().getAddress()).getDisplayString().substring(0, 21);

      // Check if the address is in the Exlude address list.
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
              Properties properties = loadProperties(data, address);
              _refinement.initRefinement(properties);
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
    byte[] rawData = ((NpaManagementData)data).getPacket();

    // Only 14-byte replies are accepted; any other length throws, and handleBrdcstResponse catches
    // that and leaves the reply unhandled.
    if (rawData.length != 14) {
      throw new NoSuchElementException("rawData.length was not 14 but " + rawData.length);
    }

    properties.put("className", "LexPrintServer");
    properties.put("managementProtocol", "NPA");
    properties.put("transportProtocol", "IPX");
    // The high bit of byte 10 selects NPANT; otherwise the device is NPAV0.
    if ((rawData[10] & 0x0080) == 0x0080) {
      properties.put("deviceProtocol", "NPANT");
    }
    else {
      properties.put("deviceProtocol", "NPAV0");
    }
    properties.put("ipxAddress", address);

    return properties;
  }

  public void stop() {
    _done = true;
  }

  public IpxNpaListener(String taskNumber, Discovery.RefinementFacade refinement,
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
