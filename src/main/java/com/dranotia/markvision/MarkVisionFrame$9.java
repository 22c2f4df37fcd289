package com.dranotia.markvision;

import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;

import javax.swing.SwingUtilities;

class MarkVisionFrame$9 implements Runnable
{
    final MarkVisionFrame frame;

    
    /**
     * Prefers the current user; if that rule fails, falls back to the admin account when any users
     * exist; otherwise clears _account. Conduit output errors are ignored.
     */
    public void run()
    {
      try
      {
        try
        {
          frame._account = frame._conduit.callRule("GetCurrentUser").stringValue();
          frame._conduit.addObserver(frame._account, "setName", frame);
          frame.event(frame._account, "setName", frame._conduit.callMethod(frame._account, "getName"));
        }
        catch (RuleException ex)
        {
          String accounts = frame._conduit.callRule("GetAccounts").stringValue();
          
          // With no users there is no admin to observe, so _account is cleared and only the title
          // is updated.
          if (frame._conduit.callMethod(accounts, "getUsers").getNumChildren() > 0)
          {
            frame._account = frame._conduit.callMethod(accounts, "getAdmin").stringValue();
            frame._conduit.addObserver(frame._account, "setName", frame);
            frame.event(frame._account, "setName", frame._conduit.callMethod(frame._account, "getName"));
          }
          else
          {
            frame._account = null;
            
            SwingUtilities.invokeLater(new MarkVisionFrame$10(this));
          }
        }
      }
      catch (OutputConduitException ex) {}
    }
    
    MarkVisionFrame$9(MarkVisionFrame frame)
    {
        this.frame = frame;
    
	init(frame);
    }

    private final void init(MarkVisionFrame frame)
    {}
}
