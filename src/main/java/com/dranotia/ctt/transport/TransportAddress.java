package com.dranotia.ctt.transport;

/**
 * Interface for all Transport Addresses.
 */
public interface TransportAddress
{
   /**
    * Used to get a String representation of the DeviceAddress.
    * @return String Address string
    */
   public String getDisplayString();

   /** 
    * What port number do we talk to 
    * @param port
    */
   public void setPortNumber( byte port );
   
   /** 
    * What port number do we talk to 
    * @return the port number
    */
   public byte getPortNumber();
   
   /** 
    * Is this a broadcast address
    * @return true for a broadcast address
    */
   public boolean isBroadcastAddress();
   
   /** 
    * What protocol do we speak 
    * @return the protocol
    */
   public String getProtocol();
   
   /** 
    * Retrieves the secure port number 
    * @return the secure port number
    */
   public byte getSecurePortNumber();
  
   /** 
    * Stores the secure port number 
    * @param port
    */
   public void setSecurePortNumber( byte port);
}
