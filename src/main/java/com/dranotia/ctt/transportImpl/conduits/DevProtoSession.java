/*
 * Session whose starting state is the shared DevProtoProcessDataState.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.Session;

public class DevProtoSession extends Session 
{
   public DevProtoSession()
   {
      super(DevProtoProcessDataState.getInstance());
   }
}
