/*
 * Shows one visual proxy that edits several target devices together, but only after checking that
 * the targets respond and can perform the task. _displayMode moves through waiting (0), not
 * responding (1), incapable (2) and proxy (3). initialize seeds every target as inactive and
 * replays each current bidiStatus through event(), which moves targets between the device lists
 * and display modes. Once no target is inactive, checkCapabilities tests the responding targets
 * inside a Runnable given to the conduit's post. That test either records failures and calls
 * createProxy, or shows an incapable or error view. setNames and the Refresh and Continue buttons
 * drive the waiting-list panel, and each component swap is queued with SwingUtilities.invokeLater.
 */
package com.dranotia.clientui.device;

import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedLinkedList;

import core.Element;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class MultiDeviceSingleProxyPage
  extends DevicePage
{
  static final int DISPLAY_WAITING = 0;
  static final int DISPLAY_NOTRESPONDING = 1;
  static final int DISPLAY_INCAPABLEOFTASK = 2;
  static final int DISPLAY_PROXY = 3;
  VisualProxy _proxy;
  /**
   * The switches below compare against the literals 0 to 3, which match the DISPLAY_ constants
   * above; any change to the constants must be mirrored in those literals.
   */
  int _displayMode = 0;
  
  /**
   * Holds the status label, device-name list and buttons that setNames rebuilds; createProxy
   * replaces it on the page while a proxy is showing.
   */
  JPanel _panel = new JPanel();

  
  MVPButton _refreshButton;

  
  MVPButton _continueButton;
  
  /**
   * Targets whose latest bidiStatus was not "bidiActive"; initialize starts with every target in
   * this list.
   */
  LinkedList _inactiveDevices = new LinkedList();
  
  /**
   * Targets that failed the capability test. A target is dropped from this list when it goes
   * inactive, so it is tested again once it responds.
   */
  LinkedList _incapableDevices = new LinkedList();
  
  /**
   * Maps each target to the display name fetched in initialize; setNames reads names from it.
   */
  HashMap _names = new HashMap(20);

  
  public void event(String urnTarget, String urnKey, Element data) {
    super.event(urnTarget, urnKey, data);
    
    // Only bidiStatus changes are handled here; all other keys stop after the superclass.
    if (urnKey.equals("bidiStatus")) {
      
      if (data.stringValue().equals("bidiActive")) {

        
        // An active report for a target that is not in the inactive list changes nothing.
        if (this._inactiveDevices.contains(urnTarget)) {
          
          this._inactiveDevices.remove(urnTarget);
          
          switch (this._displayMode) {

            
            case 0:
            case 1:
              // With two inactive targets A and B, A's return only redraws the list without A; B's
              // return empties the list and starts the capability check.
              if (this._inactiveDevices.size() == 0) {
                checkCapabilities();
              } else {
                setNames();
              } 
              return;
            case 2:
              // A returning target may be capable, so the check runs again. The code then falls
              // into case 3 and returns; in mode 3 a returning target does not change the existing
              // proxy.
              checkCapabilities();
            case 3:
              return;
          } 
        } 
      } else if (!this._inactiveDevices.contains(urnTarget)) {
        
        // Any status other than "bidiActive" counts as not responding; repeated reports for a
        // target already in the list are ignored.
        this._inactiveDevices.add(urnTarget);
        this._incapableDevices.remove(urnTarget);
        
        switch (this._displayMode) {

          
          case 3:
            // a proxy is showing: detach it before switching to the not-responding list
            this._proxy.unregisterForEvent(2, this);
            this._proxy.unregisterForEvent(3, this);
            
            // Types 2, 3, 4 to 8, 11 and 12 are exactly the set createProxy registers, and the two
            // lists must stay identical.
            for (int i = 4; i <= 8; i++) {
              this._proxy.unregisterForEvent(i, this);
            }
            this._proxy.unregisterForEvent(11, this);
            this._proxy.unregisterForEvent(12, this);
            this._proxy.shutDown();
            
            // Fires event type 3 through eventOccurred, the same call synchronize ends with.
            eventOccurred(this, new String(), 3);
          
          // Case 3 has no break and falls into case 2, so both modes switch to the not-responding
          // layout.
          case 2:
            
            this._displayMode = 1;
            
            // The page content is swapped on the event thread back to a scroll pane around _panel,
            // which the setNames call below fills.
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    MultiDeviceSingleProxyPage.this.removeAll();
                    javax.swing.JComponent scrollpane = new JScrollPane(MultiDeviceSingleProxyPage.this._panel);
                    scrollpane.setBorder(BorderFactory.createEmptyBorder());
                    MultiDeviceSingleProxyPage.this.add(scrollpane, "Center");
                    MultiDeviceSingleProxyPage.this.revalidate();
                    MultiDeviceSingleProxyPage.this.repaint();
                  }
                });
            break;
        } 
        // Modes 0 and 1 match no case and only redraw the list.
        setNames();
      } 
    }
  }

  
  public void initialize() {
    super.initialize();

    
    // With no targets nothing is fetched, no observer is added, and the mode stays 0.
    if (this._targets.size() > 0) {
      
      try {
        Vector keys = new Vector(this._targets.size(), 1);
        for (Enumeration e = this._targets.elements(); e.hasMoreElements();) {
          
          String target = (String)e.nextElement();
          keys.addElement(target + ".getName");
        } 

        
        // All names come back from one batched request, keyed as target + ".getName".
        Hashtable table = this._conduit.getData(keys);

        
        for (Enumeration enumeration1 = this._targets.elements(); enumeration1.hasMoreElements(); ) {
          
          String target = (String)enumeration1.nextElement();
          this._names.put(target, ((Element)table.get(target + ".getName")).stringValue());
          this._inactiveDevices.add(target);
        } 

        
        setNames();
        
        if (this._observeBidi) {
          
          // The observer is registered before the current statuses are fetched, so both the replay
          // below and later changes reach event().
          this._conduit.addObserver(this._targets, "bidiStatus", this);
        }
        
        Vector keys1 = new Vector(this._targets.size(), 1);
        for (Enumeration enumeration = this._targets.elements(); enumeration.hasMoreElements();) {
          
          String target = (String)enumeration.nextElement();
          keys1.addElement(target + ".bidiStatus");
        } 
        
        table = this._conduit.getData(keys1);
        for (Enumeration enumeration2 = this._targets.elements(); enumeration2.hasMoreElements();) {
          
          String target = (String)enumeration2.nextElement();
          // Replaying each status through event() while the mode is still 0 removes active
          // targets. If every target is active, the last removal starts checkCapabilities.
          event(target, "bidiStatus", (Element)table.get(target + ".bidiStatus"));
        } 
        
        // Any target still inactive after the replay switches the page to the not-responding list.
        if (this._inactiveDevices.size() > 0) {
          
          this._displayMode = 1;
          setNames();
        }
      
      }
      catch (OutputConduitException e) {
        
        SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                MultiDeviceSingleProxyPage.this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                
                MVPLabel title = new MVPLabel("Error");
                title.setBackground(Color.white);
                title.setOpaque(true);
                title.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
                
                MultiDeviceSingleProxyPage.this.removeAll();
                MultiDeviceSingleProxyPage.this.add(title, "North");
                MultiDeviceSingleProxyPage.this.revalidate();
                MultiDeviceSingleProxyPage.this.repaint();
              }
            });
      } 
    }
  }

  
  public void shutDown() {
    super.shutDown();
    
    try {
      // _proxy stays null until createProxy runs; the caught NullPointerException covers a page
      // that never reached that step.
      this._proxy.shutDown();
    } catch (NullPointerException e) {}

    
    // The observer is removed under the same _observeBidi condition that initialize used to add
    // it.
    if (this._observeBidi) {
      this._conduit.removeObserver(this._targets, "bidiStatus", this, new RemoveObserverAdapter());
    }
  }

  
  public void synchronize(SynchronizationListener listener) {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
    
    // With a proxy, one call is counted before the proxy synchronizes against the monitor. Without
    // one, the monitor receives finalCall with no calls counted.
    if (this._proxy != null) {
      
      monitor.incrementCalls();
      this._proxy.synchronize(monitor);
    } 
    
    monitor.finalCall();

    
    eventOccurred(this, new String(), 3);
  }

  
  protected void onContinue() {
    // From the not-responding list, Continue re-tests the targets that now respond. From the
    // incapable list, it builds the proxy for the capable remainder. In other modes it does
    // nothing.
    switch (this._displayMode) {

      
      case 1:
        checkCapabilities();
        break;
      case 2:
        createProxy();
        break;
    } 
  }

  
  protected void onRefresh() {
    MethodAdapter adapter = new MethodAdapter();
    // Asks each inactive target to run "refresh". The calls share one MethodAdapter, and their
    // results are not awaited here.
    for (Iterator iterator = this._inactiveDevices.iterator(); iterator.hasNext(); ) {
      
      String target = (String)iterator.next();
      this._conduit.callMethod(target, "refresh", adapter);
    } 
  }

  
  private void checkCapabilities() {
    
    this._conduit.post(new Runnable() {
          Vector checks;
          
          public void run() {
            this.checks = new Vector();
            
            for (Enumeration enumeration = MultiDeviceSingleProxyPage.this._targets.elements(); enumeration.hasMoreElements(); ) {
              
              String target = (String)enumeration.nextElement();
              
              // Only targets that are responding and not already marked incapable are tested.
              if (!MultiDeviceSingleProxyPage.this._inactiveDevices.contains(target) && !MultiDeviceSingleProxyPage.this._incapableDevices.contains(target)) {
                this.checks.addElement(target);
              }
            } 
            
            Hashtable table = null;
            
            try {
              table = MultiDeviceSingleProxyPage.this._conduit.getTestData(this.checks, "clientui.device.Capabilities." + MultiDeviceSingleProxyPage.this._type + ".containsCapabilities");
            
            }
            catch (OutputConduitException e) {
              
              SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                      MultiDeviceSingleProxyPage.this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                      
                      MVPLabel title = new MVPLabel("Error");
                      title.setBackground(Color.white);
                      title.setOpaque(true);
                      title.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
                      
                      MultiDeviceSingleProxyPage.this.removeAll();
                      MultiDeviceSingleProxyPage.this.add(title, "North");
                      MultiDeviceSingleProxyPage.this.revalidate();
                      MultiDeviceSingleProxyPage.this.repaint();
                    }
                  });
              return;
            } 
            
            int capabilitiesPassed = 0;
            
            for (Enumeration enumeration2 = table.keys(); enumeration2.hasMoreElements(); ) {
              
              String target = (String)enumeration2.nextElement();
              
              // A target passes when its result Element reports multiValue() as true.
              if (((Element)table.get(target)).multiValue()) {
                ++capabilitiesPassed;
              }
            } 
            
            if (table.size() > 0 && capabilitiesPassed == 0) {
              
              // The remaining count uses the lists as they were before this test. For example,
              // three targets with one inactive and none incapable give 1, which shows the
              // type-specific incapable label.
              switch (MultiDeviceSingleProxyPage.this._targets.size() - MultiDeviceSingleProxyPage.this._inactiveDevices.size() - MultiDeviceSingleProxyPage.this._incapableDevices.size()) {

                
                case 1:
                  SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                          MultiDeviceSingleProxyPage.this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                          javax.swing.JComponent label = new MVPLabel(MultiDeviceSingleProxyPage.this._type + "IncapableOfTask");
                          label.setBackground(Color.white);
                          label.setOpaque(true);
                          label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
                          
                          MultiDeviceSingleProxyPage.this.removeAll();
                          MultiDeviceSingleProxyPage.this.add(label, "North");
                          MultiDeviceSingleProxyPage.this.revalidate();
                          MultiDeviceSingleProxyPage.this.repaint();
                        }
                      });
                  return;
                case 0:
                  SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                          MultiDeviceSingleProxyPage.this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

                          
                          // The mode changes on the event thread just before setNames reads it.
                          MultiDeviceSingleProxyPage.this._displayMode = 2;
                          MultiDeviceSingleProxyPage.this.setNames();
                        }
                      });
                  return;
              } 

              
              // Any other remaining count shows the generic error view.
              SwingUtilities.invokeLater(new ErrorLabelRunnable(MultiDeviceSingleProxyPage.this));
              
              return;
            } 
            
            for (Enumeration enumeration1 = table.keys(); enumeration1.hasMoreElements(); ) {
              
              String target = (String)enumeration1.nextElement();
              
              // Reached when at least one target passed or the result table is empty. For results
              // A true, B false and C true, only B is added here, and the proxy is built for A and
              // C.
              if (!((Element)table.get(target)).multiValue()) {
                MultiDeviceSingleProxyPage.this._incapableDevices.add(target);
              }
            } 
            
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    MultiDeviceSingleProxyPage.this.createProxy();
                  }
                });
          }
        });
  }

  
  final void createProxy() {
    // The mode is set to 3 before any proxy work, so event() treats the page as showing a proxy
    // from this point on.
    this._displayMode = 3;
    
    // responding, capable targets joined with ';'
    String targets = "";
    for (Enumeration enumeration = this._targets.elements(); enumeration.hasMoreElements(); ) {
      
      String target = (String)enumeration.nextElement();
      if (!this._inactiveDevices.contains(target) && !this._incapableDevices.contains(target)) {
        // For targets A, B and C with B inactive, the result is "A;C".
        targets = targets + ((targets.length() > 0) ? ";" : "") + target;
      }
    } 
    
    // The shared _params table is cloned, so the "Target" entry set here applies only to this
    // proxy request.
    Hashtable params = (Hashtable)this._params.clone();
    params.put("Target", targets);
    
    this._proxy = this._conduit.requestVisualProxy(this._proxyName, params);
    
    this._proxy.registerForEvent(2, this);
    this._proxy.registerForEvent(3, this);
    for (int i = 4; i <= 8; i++) {
      this._proxy.registerForEvent(i, this);
    }
    this._proxy.registerForEvent(11, this);
    this._proxy.registerForEvent(12, this);
    
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
    TitledBorder title = null;
    
    // When some targets are left out, the title counts the included ones. With 3 targets and 1
    // excluded, it is formatted from the XofY key with the values 2 and 3. A type of "*" selects
    // the "Devices" variant of the key; any other type appends "s" to the type.
    if (this._inactiveDevices.size() + this._incapableDevices.size() > 0) {
      
      int total = this._targets.size();
      int count = total - this._inactiveDevices.size() - this._incapableDevices.size();
      
      title = BorderFactory.createTitledBorder(emptyBorder, MessageFormat.format(VisualProxy._labels.getString("XofY" + (this._type.equals("*") ? "Devices" : (this._type + "s"))), new String[] { String.valueOf(count), String.valueOf(total) }), 1, 1, new Font("SansSerif", 1, 12));
    }
    else {
      
      // The justification and position values of 1 are TitledBorder.LEFT and TOP, and the font
      // style 1 is Font.BOLD.
      title = BorderFactory.createTitledBorder(emptyBorder, getTitle(), 1, 1, new Font("SansSerif", 1, 12));
    } 
    
    ((JComponent)this._proxy).setBorder(title);
    
    final javax.swing.JComponent scrollpane = new JScrollPane((JComponent)this._proxy);
    scrollpane.setBorder(BorderFactory.createEmptyBorder());
    
    // The scroll pane is built in advance, but the page content is swapped only on the event
    // thread.
    SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            MultiDeviceSingleProxyPage.this.removeAll();
            MultiDeviceSingleProxyPage.this.add(scrollpane, "Center");
            MultiDeviceSingleProxyPage.this.revalidate();
            MultiDeviceSingleProxyPage.this.repaint();
          }
        });
  }

  
  final void setNames() {
    final MVPLabel topLabel;
    switch (this._displayMode) {

      
      case 0:
        topLabel = new MVPLabel("WaitingForResponse");
        break;
      case 1:
        topLabel = new MVPLabel("DevicesNotResponding");
        break;
      case 2:
        topLabel = new MVPLabel("DeviceIncapableOfTask");
        break;
      default:
        // In mode 3 and any other mode, the top label has no text.
        topLabel = new MVPLabel();
        break;
    } 

    
    final com.dranotia.util.SortedLinkedList sortedList = new SortedLinkedList();
    
    // A single-target page shows only the status label, without a name list.
    if (this._targets.size() > 1) {
      
      // Mode 2 lists the incapable targets; every other mode lists the inactive ones.
      LinkedList list = (this._displayMode == 2) ? this._incapableDevices : this._inactiveDevices;
      
      for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
        
        String target = (String)iterator.next();
        sortedList.add(this._names.get(target));
      } 
    } 
    
    final boolean addRefresh = (this._displayMode == 1);
    // Continue appears only in modes 1 and 2 and only while at least one target is neither
    // inactive nor incapable.
    final boolean addContinue = ((this._displayMode == 1 || this._displayMode == 2) && this._targets.size() - this._inactiveDevices.size() - this._incapableDevices.size() > 0);
    
    SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            MultiDeviceSingleProxyPage.this._panel.removeAll();
            
            GridBagConstraints gbc = new GridBagConstraints();
            // Anchor 18 is GridBagConstraints.NORTHWEST.
            gbc.anchor = 18;
            gbc.insets = new Insets(0, 0, 5, 0);
            gbc.weightx = 1.0D;
            
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The last row in column 0 gets weighty 1, which pushes the content to the top. That
            // row is the top label when there are no names, otherwise the last name.
            gbc.weighty = (sortedList.size() == 0) ? 1.0D : 0.0D;
            MultiDeviceSingleProxyPage.this._panel.add(topLabel, gbc);
            
            gbc.insets = new Insets(0, 20, 0, 0);
            
            MVPLabel label = null;
            for (Iterator iterator = sortedList.iterator(); iterator.hasNext(); ) {
              
              String name = (String)iterator.next();
              
              gbc.gridy++;
              gbc.weighty = iterator.hasNext() ? 0.0D : 1.0D;
              label = new MVPLabel();
              label.setTextLiteral(name);
              MultiDeviceSingleProxyPage.this._panel.add(label, gbc);
            } 
            
            // Anchor 12 is NORTHEAST. The buttons sit in row 0, with Refresh in column 1 and
            // Continue after it.
            gbc.anchor = 12;
            gbc.insets.top = 0;
            gbc.insets.left = 5;
            gbc.insets.right = 0;
            gbc.insets.bottom = 0;
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.weighty = 0.0D;
            
            if (addRefresh) {
              
              gbc.weightx = 1.0D;
              MultiDeviceSingleProxyPage.this._panel.add(MultiDeviceSingleProxyPage.this._refreshButton, gbc);
              
              gbc.gridx++;
            } 
            
            if (addContinue) {
              
              // Continue takes the extra width only when Refresh is absent and Continue therefore
              // sits in column 1.
              gbc.weightx = (gbc.gridx == 1) ? 1.0D : 0.0D;
              MultiDeviceSingleProxyPage.this._panel.add(MultiDeviceSingleProxyPage.this._continueButton, gbc);
            } 
            
            MultiDeviceSingleProxyPage.this._panel.revalidate();
            MultiDeviceSingleProxyPage.this._panel.repaint();
          }
        });
  }

  
  public MultiDeviceSingleProxyPage(OutputConduit conduit, Hashtable params) {
    super(conduit, params);
    
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    this._panel.setLayout(new GridBagLayout());
    this._panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    // The page starts on this scroll pane around _panel, matching the layout that event() restores
    // for the not-responding mode.
    final javax.swing.JComponent scrollpane = new JScrollPane(this._panel);
    scrollpane.setBorder(BorderFactory.createEmptyBorder());
    add(scrollpane, "Center");
    
    // Both buttons are created once here and added again by each setNames rebuild.
    this._refreshButton = new MVPButton("Refresh");
    this._refreshButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            MultiDeviceSingleProxyPage.this.onRefresh();
          }
        });
    this._continueButton = new MVPButton("Continue");
    this._continueButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            MultiDeviceSingleProxyPage.this.onContinue();
          }
        });
  }
}
