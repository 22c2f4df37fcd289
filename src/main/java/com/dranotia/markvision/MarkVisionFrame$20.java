package com.dranotia.markvision;

import com.dranotia.clientui.RuleException;

import core.ListElem;

import java.awt.Dialog;

import javax.swing.SwingUtilities;

class MarkVisionFrame$20 implements Runnable
{
   final MarkVisionFrame.SessionExpirationDialog dialog;
   
   private final MarkVisionFrame frame;
  
  public void run()
  {
    try
    {
      // The rule's "state" child tells whether the user name and password were accepted; the
      // dialog closes and the session timeout restarts only on success.
      if (frame._conduit.callRule("SetCurrentUser", new ListElem().add(dialog._currentUserName).add(String.valueOf(dialog._password.getPassword()))).getChild("state").booleanValue())
      {
        ((Dialog)dialog).hide();
        ((Dialog)dialog).dispose();
        
        frame.setupSessionTimeout();
      }
      else
      {
        dialog.displayBadPasswordDialog();
      }
      
      // Queued on the event thread whether or not the password was accepted, to reset the dialog
      // cursor.
      SwingUtilities.invokeLater(new MarkVisionFrame$21(this));
    }
    catch (RuleException ex) {
      dialog.displayBadPasswordDialog();
    }
  }
  
  MarkVisionFrame$20(MarkVisionFrame.SessionExpirationDialog dialog)
  {
    this.dialog = dialog;
    this.frame=dialog.frame;
    init(dialog);
  }
  
  private final void init(MarkVisionFrame.SessionExpirationDialog dialog) {}
}
