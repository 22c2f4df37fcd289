/*
 * Base message for the transport conduits, carrying management data, a graph ID, a transport
 * address and a flag that marks send commands.
 */
package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.TransportAddress;

import conduits.Message;
import conduits.Messenger;

public class ConduitsMessage extends Message
{
   boolean              _isSendCmd;
   ManagementData       _mdata;
   short                _graphID;
   TransportAddress     _address;

   public ConduitsMessage()
   {
   }

   /**
    * Leaves every field at its default: null data and address, graph ID 0, not a send command.
    */
   public ConduitsMessage(Messenger m)
   {
      super(m);
   }
   
   public ManagementData getManagementData()
   {
      return _mdata;
   }

   public void setManagementData(ManagementData mdata)
   {
      _mdata = mdata;

   }

   public DeviceData getDeviceData()
   {
      // Throws NullPointerException when no management data has been set.
      return _mdata.getDeviceData();
   }
   
   public short getGraphID()
   {
      return _graphID;
   }

   public TransportAddress getAddress()
   {
      return _address;
   }
   
   public void setAddress(TransportAddress address)
   {
      _address = address;
   }

   public boolean isSendCommand()
   {
      return _isSendCmd;
   }

   public void setIsSendCommand(boolean isSendCmd)
   {
      _isSendCmd = isSendCmd;
   }

}
