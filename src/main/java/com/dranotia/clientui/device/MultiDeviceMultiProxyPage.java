package com.dranotia.clientui.device;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SortedLinkedList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//A page showing one proxy panel per target device.
//Proxy panels are loaded asynchronously on a timer: panels inside
//the viewport window are activated first, and if none of those
//needs activating, the rest are tried from the top.
//Scrolling restarts the timer through this.stateChanged()
//and this.adjustmentValueChanged().

public class MultiDeviceMultiProxyPage extends DevicePage
            implements AdjustmentListener, ChangeListener {
  LinkedList _panels = new LinkedList();
  Timer _timer;
  boolean _shutDown = false;

  public MultiDeviceMultiProxyPage(OutputConduit conduit, Hashtable params) {
    super(conduit, params);
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    // A scroll bar move is handled like a viewport change.
    stateChanged(null);
  }

  public void initialize() {
    super.initialize();
    if ( _targets.size() > 0 ) {
      try {
        // Create a hashtable mapping each target ID to its device name
        // (from the target's getName method, plus the model name if available).
        Hashtable targetsByDeviceName = new Hashtable(_targets.size());
        String tempTargetID, tempDeviceName;
        for ( Enumeration e = _targets.elements(); e.hasMoreElements(); ) {
          tempTargetID = (String)e.nextElement();
          tempDeviceName = _conduit.callMethod( tempTargetID, "getName" )
                                   .stringValue();
          try {
            tempDeviceName += " (" + _conduit.getData(tempTargetID + ".configuration.summary.modelName").stringValue() + ")";
          } catch (GetDataException gde) {
          }
          targetsByDeviceName.put(tempTargetID, tempDeviceName);
        }
        SortedLinkedList sl = new SortedLinkedList();
        Vector targets = new Vector(targetsByDeviceName.size(), 1); //keys sorted by device name
        for (Enumeration tbdn=targetsByDeviceName.keys();tbdn.hasMoreElements();) {
          tempTargetID = (String)tbdn.nextElement();
          sl.add(targetsByDeviceName.get(tempTargetID));
          // The panel's index in sl equals its row, so targets stays in name order. Equal names
          // give the same index, so relative order of duplicates follows hashtable order.
          targets.insertElementAt(tempTargetID, sl.indexOf(targetsByDeviceName.get(tempTargetID)));
        }

        ScrollablePanel scrollable = new ScrollablePanel(this);
        scrollable.setLayout(new GridBagLayout());
        scrollable.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0,0,10,0);

        int models = 0;
        for (Enumeration e = targets.elements(); e.hasMoreElements(); models++) {
          // Construct a new ProxyPanel for the device.
          tempTargetID = (String)e.nextElement();
          // sl.get(models) is the name at this row, since targets and sl were built in the same
          // order.
          ProxyPanel pp = new ProxyPanel(_conduit, tempTargetID, (String)sl.get(models), _proxyName, _capability, _observeBidi, _params);
          pp.registerForEvent(2, this);
          pp.registerForEvent(3, this);
          for (int eventType = 4; eventType <= 8; eventType++) {
            pp.registerForEvent(eventType, this);
          }
          pp.registerForEvent(11, this);
          pp.registerForEvent(12, this);
          _panels.add(pp);
          gbc.gridy++;
          // Only the last panel takes extra vertical space, so spare height collects below the
          // list instead of spreading between panels.
          gbc.weighty = e.hasMoreElements() ? 0 : 1;
          scrollable.add(pp, gbc);
          // The first panel is activated at once; the others wait for the timer.
          if (models==0) { pp.activate(); }
        }

        final JScrollPane sp = new JScrollPane(scrollable);
        sp.setBorder(BorderFactory.createEmptyBorder());
        _timer = new Timer(1000, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // First figure out those that are in the viewport--start with them.
            Rectangle viewport = sp.getViewport().getViewRect();
            // Try to activate an in-view panel.
            Iterator iter = _panels.iterator();
            // Each tick activates at most one panel, so loading is spread over one-second steps.
            while(iter.hasNext() && !_shutDown) {
              ProxyPanel pp = (ProxyPanel)iter.next();
              // getBounds is relative to the scrollable panel, the same space as the view
              // rectangle, so the two can be compared directly.
              if(viewport.intersects(pp.getBounds())) {
                if(pp.activate()) {
                  // A panel was activated--return.
                  return;
                }
              }
            }

            //If we're still here, an out-of-view panel needs to be activated.
            iter = _panels.iterator();
            while(iter.hasNext() && !_shutDown) {
              ProxyPanel pp = (ProxyPanel)iter.next();
              if(pp.activate()) {
                return;
              }
            }

            // If we're still here, there are no more panels to activate,
            // so stop the timer.
            _timer.stop();
          }
        });
        _timer.setRepeats(true);
        //The two listeners to be added.
        sp.getVerticalScrollBar().addAdjustmentListener(this);
        sp.getViewport().addChangeListener(this);

        // Adding to the component tree is handed to the event thread, since initialize may run
        // elsewhere.
        SwingUtilities.invokeLater (
          new Runnable() {
            public void run() {
              MultiDeviceMultiProxyPage.this.add(sp, BorderLayout.CENTER);
              MultiDeviceMultiProxyPage.this.revalidate();
              MultiDeviceMultiProxyPage.this.repaint();
            }
          }
        );

      } catch (final OutputConduitException oce) {
        // Show the error in place of the panels, on the event thread.
        SwingUtilities.invokeLater (
          new Runnable() {
            public void run() {
              MultiDeviceMultiProxyPage.this.add(new JLabel(VisualProxy._labels.getString("Error") + ": " + oce.getMessage()), BorderLayout.CENTER);
              MultiDeviceMultiProxyPage.this.revalidate();
              MultiDeviceMultiProxyPage.this.repaint();
            }
          }
        );
      }
    }
  }

  public void shutDown() {
  super.shutDown();
  _shutDown=true;
    try {
      // Shutting down a panel may change _panels, so a copy is iterated.
      LinkedList copy = (LinkedList)_panels.clone();
      for(Iterator i = copy.iterator(); i.hasNext(); ) {
        ((ProxyPanel)i.next()).shutDown();
      }
    } catch(NullPointerException npe) {}
  }

  public void stateChanged(ChangeEvent e) {
    // _timer is null when there were no targets or a name lookup failed; in that case restart
    // throws a NullPointerException.
    if(!_shutDown) {
      //Restart the timer so panels in the new view are activated first.
      _timer.restart();
    }
    return;
  }

  public void synchronize(SynchronizationListener sync) {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, sync);
    try {
      // Synchronize each ProxyPanel directly.
      for(Iterator i = _panels.iterator(); i.hasNext(); ) {
          // Each panel is counted before it is synchronized, so the monitor expects one reply per
          // panel.
          monitor.incrementCalls();
          ((ProxyPanel)i.next()).synchronize(monitor);
      }
    } catch(NullPointerException npe) {}

    monitor.finalCall();
    // An event of type 3 is raised after finalCall; panels are registered for this type too.
    eventOccurred(this, new String(), 3);
  }

  //A panel implementing Scrollable, so that a JScrollPane can
  //get its scrolling increments and viewport tracking from it.
  static class ScrollablePanel extends JPanel implements Scrollable {
    private final MultiDeviceMultiProxyPage page;

    //Return the preferred size of the viewport (also controls height)
    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }

    //This controls the vertical page scrolling amount
    public int getScrollableBlockIncrement (Rectangle visibleRect,
         int orientation, int direction)  {

      //Components can be sized differently, so the idea here is to
      //position yourself at an upper edge of a new component.
      if (direction < 0) { //Going UP
        // Finds the top of the last component above the view; 0 when none lies above it.
        int p = 0;
        for (int i = 0; i < getComponentCount(); i++) {
          int c = getComponent(i).getLocation().y;
          if ( c < visibleRect.y ) {
            p = c;
          } else {
            break;
          }
        }
        // Example: components at y=0, 300, 600 and a view at y=450 give 450-300=150, bringing the
        // panel at 300 to the top.
        return (visibleRect.y - p);
      } else { //Going DOWN
        for (int i = 0; i < getComponentCount(); i++) {
          int c = getComponent(i).getLocation().y;
          if ( c > visibleRect.y ) {
            // Example: components at y=0, 300, 600 and a view at y=450 give 600-450=150.
            return c - visibleRect.y;
          }
        }
        // No component starts below the view top, so the step scrolls to the bottom of the panel.
        return (getSize().height - visibleRect.y - visibleRect.height);
      }
    }

    //The amount one "unit" scrolls
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)  {
      //Go up/down 1/10 at a time, regardless the scroll bar position.
      return visibleRect.height / 10;
    }

    //Track the viewport height when there is a single target or when
    //the viewport is taller than the panel's preferred height.
    public boolean getScrollableTracksViewportHeight()  {
      // Assumes the parent is a JViewport; any other parent throws a ClassCastException. A single
      // target always fills the height.
      return page._targets.size() == 1
          || ((JViewport)getParent()).getHeight() > getPreferredSize().height;
    }

    //This is a Vertical Scroller, so always return true.
    public boolean getScrollableTracksViewportWidth()  {
      return true;
    }

    ScrollablePanel(MultiDeviceMultiProxyPage page) {
      this.page = page;
    }
  }
}
