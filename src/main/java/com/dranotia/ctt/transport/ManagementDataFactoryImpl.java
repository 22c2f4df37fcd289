package com.dranotia.ctt.transport;

import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;
import com.dranotia.ctt.transportImpl.XmlManagementData;

import org.apache.log4j.Logger;

/**
 * A singleton factory for producing concrete ManagementData implementations.  The callers of this
 * factory specify the management data they're requesting, and implementation of that ManagementData
 * is returned.  This class does not care what types of ManagementData are created, as long as they
 * implement the ManagementData interface.  An empty ManagementData object is returned.
 * 
 *
 */
public final class ManagementDataFactoryImpl implements ManagementDataFactory
{
    /**
     * Per-instance logger; there is only ever one instance, the singleton below.
     */
    Logger logger = Logger.getLogger(ManagementDataFactoryImpl.class);
    
    private static final ManagementDataFactoryImpl singleton = new ManagementDataFactoryImpl();
    

    public static ManagementDataFactoryImpl getInstance()
    {
        return singleton;
    }
    
    /**
     * Creates a new ManagementData object of the given protocol type.
     * @param packetprotocol the management protocol type
     * @return the new ManagementData object
     */
    public ManagementData newManagementData(String packetprotocol, DeviceData deviceData ) throws Exception
    {
        // Names are matched case-sensitively; any other name is logged and causes a plain
        // Exception to be thrown.
        if(packetprotocol.equals("NPA"))
            return new NpaManagementDataImpl(deviceData);   
        else if(packetprotocol.equals("XML"))
            return new XmlManagementData(deviceData);

        else
        {
            if(logger.isInfoEnabled())
            {
                logger.info("Unable to create ManagementData object for mgmt proto type <" +packetprotocol+ ">");
            }
            throw new Exception("No valid ManagementData for " +packetprotocol);
        }
    }
    
    /**
     * Creates a new ManagementData object of the given protocol type.
     * @param packetprotocol the management protocol type
     * @return the new ManagementData object
     */
    public ManagementData newManagementData(byte packetdata[],String packetprotocol, DeviceData deviceData) throws Exception
    {
        if(packetprotocol.equals("NPA"))
            return new NpaManagementDataImpl(packetdata, deviceData);
        else if(packetprotocol.equals("XML"))
            return new XmlManagementData(packetdata, deviceData);

        else
        {
            if(logger.isInfoEnabled())
            {
                logger.info("Unable to create ManagementData object for mgmt proto type <" +packetprotocol+ ">");
            }
            throw new Exception("No valid ManagementData for " +packetprotocol);
        }
    }
}
