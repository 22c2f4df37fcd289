package transportImpl;

import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;

/** NPA request/response data sent to (or broadcast over) IPX and IP devices. */
public class NpaManagementData extends NpaManagementDataImpl {
    /**
     * Adds nothing and takes all behaviour from NpaManagementDataImpl.
     */
    public NpaManagementData(DeviceData deviceData) {
        super(deviceData);
    }
}
