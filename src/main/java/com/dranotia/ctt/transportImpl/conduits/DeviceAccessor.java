/*
 * Gives the mux dispatch key for a received message as the address display string, a colon and the
 * device port, matching the keys AsyncGraphFactory attaches.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

public class DeviceAccessor implements Accessor
{
   private static final String TRACE_KEY = "transportImpl.conduits";

   public Object getDispatchKey(Visitor v)
   {
      Object key = null;

      ReceiveMessage msg = (ReceiveMessage) ((MessageTransporter) v).getMessage();
      key = new String(msg.getAddress().getDisplayString() + ":" + msg.getRcvDevData().getPortNumber());
      
      return key;
   }
}
