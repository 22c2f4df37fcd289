/*
 * Send command for one graph, carrying a command type such as SHUTDOWN_RECEIVER together with the
 * management data it targets.
 */
package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;

import conduits.Messenger;

public class CommandMessage extends ConduitsMessage
{
   public static final String SHUTDOWN_RECEIVER = "SHUTDOWN_RECEIVER";

   String     _cmdType;

   public CommandMessage(ManagementData mdata, short graphID, String cmdType)
   {
      super();

      _mdata = mdata;
      _graphID = graphID;
      // The management data must already hold device data, since the address is read from it here.
      _address = _mdata.getDeviceData().getAddress();
      _cmdType = cmdType;
      setIsSendCommand(true);
   }
   
   public CommandMessage(Messenger m)
   {
      super(m);
   }
   
   public short getGraphID()
   {
      return _graphID;
   }

   public String getCommandType()
   {
      return _cmdType;
   }
}
