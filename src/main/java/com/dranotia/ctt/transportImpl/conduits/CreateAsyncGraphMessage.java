/*
 * Asks AsyncGraphFactory to build the per-device session pair; it holds the device data itself and
 * is not a send command.
 */
package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.DeviceData;

import conduits.Messenger;

public class CreateAsyncGraphMessage extends ConduitsMessage
{

   DeviceData _devData;
   
   public CreateAsyncGraphMessage(DeviceData devData)
   {
      super();
      
      _devData = devData;
      setIsSendCommand(false);
   }
   
   public CreateAsyncGraphMessage(Messenger m)
   {
      super(m);
   }
   
   public DeviceData getDeviceData() 
   {
      return _devData;
   }

}
