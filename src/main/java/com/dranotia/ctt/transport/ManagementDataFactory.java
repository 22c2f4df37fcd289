/*
 * Contract for creating ManagementData for a protocol and device, optionally from raw packet
 * bytes.
 */
package com.dranotia.ctt.transport;

public interface ManagementDataFactory
{
    public ManagementData newManagementData(String protocol, DeviceData deviceData) throws Exception ;
    
    public ManagementData newManagementData(byte packetdata[], String protocol, DeviceData deviceData) throws Exception;
}
