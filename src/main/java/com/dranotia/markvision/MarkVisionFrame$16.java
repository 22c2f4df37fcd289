package com.dranotia.markvision;

import com.dranotia.clientui.DataConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.util.SessionExpiryHandle;

import core.MapElem;
import core.NumberElem;
import core.ObjectElem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Hashtable;

class MarkVisionFrame$16 implements Runnable
{
  private final MarkVisionFrame frame;
  
  public void run()
  {
    frame._mvPanel.shutDown();
    frame._messagePanel.shutDown();
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = ((Component)frame).getSize();


    // Slack is clamped at zero so an oversized frame counts as filling the screen.
    double heightSlack = Math.max(0, screenSize.height - size.height);
    double widthSlack = Math.max(0, screenSize.width - size.width);
   
    // Only remember the window layout when the frame does not (nearly) fill the screen
    if (heightSlack / screenSize.height > 0.1F || widthSlack / screenSize.width > 0.1F)
    {
      // Example: on a 1080-pixel-high screen, a 1000-pixel frame leaves about 7% slack, so nothing
      // is saved unless the width leaves more than 10%.
      MapElem map = new MapElem();
      map.addChild("splitlocation", new NumberElem(new Double(frame._dividerLocation)));
      map.addChild("location", new ObjectElem(((Component)frame).getLocation()));
      map.addChild("size", new ObjectElem(((Component)frame).getSize()));
      
      Hashtable ht = new Hashtable(1);
      ht.put("LocalSettings.MarkVision", map);
      
      ((DataConduit)frame._conduit).setData(ht, new SetDataAdapter());
    }
    

    // Clear the devices authorized during this session
    MapElem authorizedDeviceData = new MapElem();
    // An empty table overwrites the stored list, so the next session starts with no authorized
    // devices.
    authorizedDeviceData.add("AuthorizedDeviceList", new Hashtable());
    
    Hashtable ht = new Hashtable(1);
    ht.put("SessionBased.AuthorizedDeviceList", authorizedDeviceData);
    
    LocalConduit conduit = MarkVisionFrame._localConduit;
    // The result is ignored: the listener does nothing on success or failure, and shutdown carries
    // on without waiting.
    conduit.setData(ht, new MarkVisionFrame$17(this));
    

    // _account is null when no user or admin account was found, so there is no observer to remove.
    if (frame._account != null) {
      frame._conduit.removeObserver(frame._account, "setName", frame, new RemoveObserverAdapter());
    }
    


    SessionExpiryHandle.getInstance().removeSessionExpirationListener();
    


    ((Window)frame).dispose();
    

    ((ServerConduit)frame._conduit).shutDown();
  }
  
  MarkVisionFrame$16(MarkVisionFrame frame)
  {
    this.frame = frame;
    init(frame);
  }
  
  private final void init(MarkVisionFrame frame) {}
}
