package com.dranotia.util;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentListener;

// A password field whose listeners hear every change of the typed text
public class MDPasswordField extends JPasswordField
{
   public MDPasswordField(int columns)
   {
      super(columns);
   }

   /**
    * Listeners attach to the current document; a later setDocument leaves them on the old one.
    */
   public void addDocumentListener(DocumentListener listener)
   {
      getDocument().addDocumentListener(listener);
   }
}
