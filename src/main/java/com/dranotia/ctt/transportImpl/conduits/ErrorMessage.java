/*
 * Error raised for one graph, with a type such as TIMEOUT or NETWORK_DOWN.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.Messenger;

public class ErrorMessage extends ConduitsMessage
{
   public static final String TIMEOUT = "TIMEOUT";
   public static final String NETWORK_DOWN = "NETWORK_DOWN";
   
   String _errType;
   /**
    * Hides the inherited _graphID; getGraphID returns this field.
    */
   short _graphID;
   
   public ErrorMessage(short graphID, String errType)
   {
      super();

      _graphID = graphID;
      _errType = errType;
   }

   public ErrorMessage(Messenger m)
   {
      super(m);
   }
   
   public short getGraphID()
   {
      return _graphID;
   }

   public String getErrType()
   {
      return _errType;
   }

}
