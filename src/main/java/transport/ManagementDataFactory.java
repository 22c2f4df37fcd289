package transport;

import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.ManagementDataFactoryImpl;

import transportImpl.LpaManagementData;
import transportImpl.NpaManagementData;
import transportImpl.SnmpManagementData;

/**
 * Management data of the older transport: SNMP, LPA, and NPA for the device data made by
 * transport.DeviceDataFactory; everything else is made by ManagementDataFactoryImpl.
 */
public final class ManagementDataFactory {
    private static final ManagementDataFactory _instance = new ManagementDataFactory();

    public static ManagementDataFactory getInstance() {
        return _instance;
    }

    /**
     * Names are matched exactly and case-sensitively, as getMgmtProtocol gives them, e.g. "LPA"
     * and not "LPAV0". A null protocol throws NullPointerException.
     */
    public ManagementData newManagementData(String protocol, DeviceData deviceData) throws Exception {
        if (protocol.equals("SNMP")) {
            return new SnmpManagementData(deviceData);
        }
        if (protocol.equals("LPA")) {
            return new LpaManagementData(deviceData);
        }
        if (protocol.equals("NPA")) {
            return new NpaManagementData(deviceData);
        }
        // Any other name, including "LPAV0", is made by ManagementDataFactoryImpl.
        return ManagementDataFactoryImpl.getInstance().newManagementData(protocol, deviceData);
    }
}
