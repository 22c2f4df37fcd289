package transportImpl;

import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;

/**
 * LPA request/response data (the query protocol of older network adapters on IPX socket 83C1).
 * The data is kept the same way as NPA data: bytes written into the request, response packets
 * collected until the last one.
 */
public class LpaManagementData extends NpaManagementDataImpl {
    public LpaManagementData(DeviceData deviceData) {
        super(deviceData);
        // This is set after super, so it overrides whatever the base constructor stored.
        _protocol = "LPA";
    }

    public String getProtocol() {
        return "LPA";
    }
}
