package com.dranotia.ctt.transport;

import com.dranotia.ctt.transportImpl.RcvNpantDeviceData;
import com.dranotia.ctt.transportImpl.RcvUDP9300v2DeviceData;
import com.dranotia.ctt.transportImpl.RcvXmlntDeviceData;
import com.dranotia.ctt.transportImpl.SendNpantDeviceData;
import com.dranotia.ctt.transportImpl.SendUDP9300v2DeviceData;
import com.dranotia.ctt.transportImpl.SendXmlntDeviceData;

/**
 * The DeviceDataFactory creates implementations of the DeviceData interface.  It keeps track
 * of <code>requestID</code>s so callers don't have to worry about them.
 */
public final class DeviceDataFactory {
	// holds the next request ID this factory will pass out
	private static short _requestID = 0x0002;
	
	/**
	 * Eagerly created singleton; request IDs are held in a static field, so every factory instance
	 * shares one sequence.
	 */
	private static DeviceDataFactory _instance = new DeviceDataFactory();
	
	public static DeviceDataFactory getInstance() {
		return _instance;
	}
	
	/**
	 * Creates an implementation of the DeviceData interface for the given device type
	 * @param protocol the device protocol (e.g. "NPANT", "9300V2", "XMLNT")
	 * @param deviceID the ID of the device
	 * @param address the device's transport address
	 * @return a new DeviceData object for this protocol type
	 * @throws TransportException if the given protocol isn't valid
	 */
    public DeviceData newDeviceData(String protocol, String deviceID, TransportAddress address) throws TransportException
    {
        // Each outgoing DeviceData takes a fresh request ID, so a reply can be matched to its
        // request.
        DeviceData retVal = null;
        
        if (protocol.equals("NPANT"))
        {
            retVal = new SendNpantDeviceData(deviceID, address, getNextRequestID());
        }
        else if(protocol.equals("9300V2"))
        {
            retVal = new SendUDP9300v2DeviceData(deviceID, address, getNextRequestID());                        
        }
        else if(protocol.equals("XMLNT"))
        {
            retVal = new SendXmlntDeviceData(deviceID, address, getNextRequestID());                        
        }
        
        else
            throw new TransportException("Unknown device protocol: " + protocol + ": " + deviceID + ": " + address.getDisplayString());
            
        return retVal;
    }
    
    /**
     * Creates a DeviceData object out of packet data.
     * @param packetData the array of bytes received on the wire
     * @param sourceAddress the device's transport address
     * @return a DeviceData object for the given packet data and protocol
     */
    public DeviceData newDeviceData(byte[] packetData, TransportAddress sourceAddress)
    {
        DeviceData retVal = null;
        
        // the first byte of the packet identifies the protocol
        if (1 == packetData[0])
        {
            retVal = new RcvNpantDeviceData(packetData, sourceAddress);
        }
        else if (2 == packetData[0])
        {			
            retVal = new RcvXmlntDeviceData(packetData, sourceAddress);
        }
        
        else if (0 == packetData[0])
        {			
            retVal = new RcvUDP9300v2DeviceData(packetData, sourceAddress);
        }
        
        else            
            throw new TransportException("Cannot produce a DeviceData object for this packet data: " + sourceAddress.getDisplayString());        
        
        return retVal;
    }
    
    /**
     * Creates a DeviceData object out of packet data.
     * @param protocol the protocol used in the packet
     * @param packetData the array of bytes received on the wire
     * @param sourceAddress the device's transport address
     * @return a DeviceData object for the given packet data and protocol
     */
    public DeviceData newDeviceData(String protocol, byte[] packetData, TransportAddress sourceAddress) 
    {
        // Same decoders as the byte-tag overload, but the protocol name is supplied by the caller;
        // a null name reaches the exception branch.
        DeviceData retVal = null;
               
        if ("NPANT".equals(protocol))
            retVal = new RcvNpantDeviceData(packetData, sourceAddress);
                
        else if ("XMLNT".equals(protocol))
            retVal = new RcvXmlntDeviceData(packetData, sourceAddress);
        else if ("9300V2".equals(protocol))        
            retVal = new RcvUDP9300v2DeviceData(packetData, sourceAddress);
        
        else
            throw new TransportException("Invalid device protocol for creating new DeviceData object: " + protocol + " for device: " + sourceAddress.getDisplayString());
        

        return retVal;
    }
    
    /**
     * Only NPANT and XMLNT can arrive through the LST channel; 9300V2 is rejected here.
     */
    public DeviceData newDeviceDataThroughLST(String protocol, byte[] packetData, TransportAddress sourceAddress) 
    {
        DeviceData retVal = null;
        
        boolean isLstChannel = true;
               
        if ("NPANT".equals(protocol))
            retVal = new RcvNpantDeviceData(packetData, sourceAddress, isLstChannel);
            
        else if ("XMLNT".equals(protocol))
            retVal = new RcvXmlntDeviceData(packetData, sourceAddress, isLstChannel);        
        else
            throw new TransportException("Invalid device protocol for creating new DeviceData object: " + protocol + " for device: " + sourceAddress.getDisplayString() + " received through LST channel");
            

        return retVal;
    }
    
	
	/**
	 * Gets the next request ID.
	 * @return the next request ID
	 */
	private static short getNextRequestID() {
		// IDs cycle from 2 up to Short.MAX_VALUE - 1 and then restart at 2, so they never overflow
		// to negative values and never use 0 or 1.
		if (_requestID == Short.MAX_VALUE) {
			_requestID = 0x0002;
		}
		return _requestID++;
	}
}
