package com.dranotia.clientui.device.printer.oppanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <code>Action</code> that raises focus out of the embedded LCD's
 * <code>JTextArea</code>.  This makes sure the progression of focus in the
 * app is as expected when forward tabbing.
 */
class TabOutAction extends AbstractAction
{
   private final OpPanelLCD lcd;

   TabOutAction(OpPanelLCD lcd)
   {
      this.lcd = lcd;
   }

   /**
    * Forces focus out of the embedded <code>JTextArea</code>.
    */
   public void actionPerformed (ActionEvent e)
   {
      // Moving focus to the next component rather than inserting a tab is what takes tabbing out
      // of the LCD.
      lcd._textArea.transferFocus();
   }
}
