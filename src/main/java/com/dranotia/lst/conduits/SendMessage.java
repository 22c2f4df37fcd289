package com.dranotia.lst.conduits;

import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.data.LSTData;

import conduits.Messenger;

public class SendMessage extends ConduitsMessage
{
    public SendMessage(Messenger messenger)
    {
        super(messenger);
    }

   /**
    * Creates a new, empty instance.
    */
   public SendMessage() 
   {
   }

   /**
    * SendMessage constructor
    * @param lstData LSTData
    * @param lstContext LSTContext
    */
   public SendMessage(LSTData lstData, LSTContext lstContext)
   {
      super(lstData, lstContext);
      // Only this constructor marks the message as send data, and the other constructors leave
      // that flag as it is.
      setIsSendData(true);
   }
}
