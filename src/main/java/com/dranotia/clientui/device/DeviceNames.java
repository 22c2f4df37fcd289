/*
 * Wraps a device-names visual proxy obtained from the conduit and adds Undo, Apply and a
 * context-help button into the proxy's own button row. The proxy sends every event type it raises
 * back to this panel. Undo and Apply are enabled while the proxy reports dirty and disabled again
 * when it reports clean. Refresh, shutdown and listener synchronization are passed straight
 * through to the proxy, so the proxy must exist from the constructor onward.
 */
package com.dranotia.clientui.device;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPContextHelpButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;

public class DeviceNames
  extends MVPanel
{
  
  VisualProxy _proxy;
  MVPButton _applyButton;
  MVPButton _undoButton;

  
  /**
   * Only events the superclass accepts are acted on; a rejected event returns false and leaves the
   * buttons alone. Accepted events of any type other than dirty or clean also return true without
   * changing the buttons.
   */
  public boolean eventOccurred(Object source, Object data, int type) {
    if (super.eventOccurred(source, data, type)) {
      
      if (type == MVEventListener.EVENT_DIRTY) {
        
        this._applyButton.setEnabled(true);
        this._undoButton.setEnabled(true);
      } else if (type == MVEventListener.EVENT_CLEAN) {
        
        this._applyButton.setEnabled(false);
        this._undoButton.setEnabled(false);
      } 
      return true;
    } 
    return false;
  }

  
  /**
   * Stretches to the viewport height only while the viewport is taller than the preferred height.
   */
  public boolean getScrollableTracksViewportHeight() {
    return (getParent() instanceof JViewport && ((JViewport)getParent()).getHeight() > getPreferredSize().height);
  }

  
  public void refresh() {
    this._proxy.refresh();
  }
  
  public void shutDown() {
    // The superclass shuts down before the proxy it does not know about.
    super.shutDown();
    this._proxy.shutDown();
  }

  
  public void synchronize(SynchronizationListener listener) {
    this._proxy.synchronize(listener);
  }
  
  public DeviceNames(OutputConduit conduit, Hashtable params) {
    super(conduit, true, false);
    
    setLayout(new BorderLayout());
    
    // The proxy has to exist before the event registration and the button insertion below, which
    // both go through it.
    this._proxy = this._conduit.requestVisualProxy("clientui.device.InnerDeviceNames", params);
    
    // Registers this panel for event types 0 through 14 inclusive, which covers the dirty and
    // clean types handled in eventOccurred.
    for (int i = 0; i < 15; i++) {
      this._proxy.registerForEvent(i, this);
    }
    // the proxy's first child holds the button row
    Container container = (JPanel)((JComponent)this._proxy).getComponent(0);
    // The buttons are inserted at indexes 0, 1 and 2, so Undo, Apply and help lead the row in that
    // order ahead of whatever the proxy already placed there.
    this._undoButton = new MVPButton("Undo");
    // Disabled until the first dirty event arrives.
    this._undoButton.setEnabled(false);
    this._undoButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // Undo calls refresh(), which hands the work to the proxy.
            DeviceNames.this.refresh();
          }
        });
    container.add(this._undoButton, 0);
    this._applyButton = new MVPButton("Apply");
    this._applyButton.setEnabled(false);
    this._applyButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // Apply calls the inherited no-argument synchronize, not the listener overload defined
            // in this class.
            DeviceNames.this.synchronize();
          }
        });
    container.add(this._applyButton, 1);
    container.add(new MVPContextHelpButton(conduit, "tips_device_names"), 2);
    add((JComponent)this._proxy, "Center");
  }
}
