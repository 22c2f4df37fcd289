/*
 * Hosts a task's visual proxy in its own top-level window and keeps at most one window per Task
 * through the static _providers table, so a repeat activation restores and focuses the existing
 * window. activateTask requests the proxy named in configuration, wires its events, adds either
 * Ok/Cancel/Apply or a single Close button, and sizes the window. eventOccurred tracks dirty and
 * complete flags that drive the Apply button. dispose offers an ApplyDialog for pending complete
 * changes, shuts the proxy down and frees the task's table entry.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.ApplyDialog;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.TipsButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.Timer;

public class ProxyTaskProvider extends JFrame implements TaskProvider, MVEventListener, VisualProxyListener
{    

  /**
   * Maps each active Task to its window; entries are added in activateTask and removed in dispose.
   */
  static Hashtable _providers = new Hashtable(10);

  OutputConduit _conduit;
  VisualProxy _controlProxy;
  VisualProxy _proxy;
  
  JFrame _parent; 
  
  /**
   * Both flags must be true for Apply to be enabled and for dispose to offer an ApplyDialog.
   */
  boolean _dirty = false;
  boolean _complete = true;
  
  JButton _okButton = null;
  JButton _applyButton;
  
  //Set when pack had to shrink the frame to fit the screen
  boolean _screenRestricted = false;

  public Component activateTask(OutputConduit conduit, Task task, JFrame parent, VisualProxy proxy) {
    _parent = parent;
    _controlProxy = proxy;
    if (!_providers.containsKey(task)) {
      _providers.put(task,this);
      _conduit = conduit;
      _parent.setCursor(Cursor.WAIT_CURSOR);
      CursorManager.getCursorManager(conduit.getConduitName()).addComponent(this);

      // Listening to the control proxy lets its shutdown close this window through
      // visualProxyShutDown and dispose.
      proxy.addListener(this);
      setTitle(task.getTitle());
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setIconImage(task.getIcon().getImage());

      setRootPane(getRoot());
      JPanel content = (JPanel)getContentPane();
      content.setLayout(new BorderLayout());

      // _conduit must already be set here because getProxy requests the proxy through it.
      _proxy = getProxy(task);
      // forward events 4-8, 11 and 12 to the control proxy
      for (int i=4;i<=8;i++) {
        _proxy.registerForEvent(i,proxy);
      }
      _proxy.registerForEvent(11,proxy);
      _proxy.registerForEvent(12,proxy);
      content.add((JComponent)_proxy,BorderLayout.CENTER);
      Container temp;
      LabelResource lab = LabelResourceManager.getLabelResource("Label");
      ConfigResource target = ConfigResourceManager.getConfigResource("MarkVision");
      
      // Put the buttons at the configured integration path inside the proxy,
      // or in a new panel at the bottom if none is configured
      try {
        Component integrationPoint = (Component)_proxy;
        // The integrate value is a dot-separated path of child indexes: "0.2" takes child 0 of the
        // proxy, then child 2 of that, and the buttons are added to that container.
        StringTokenizer st = new StringTokenizer(target.getValue("Tasks."+task.getId()+".integrate"),".");
        while (st.hasMoreTokens()) {
          integrationPoint = ((Container)integrationPoint).getComponent(Integer.parseInt(st.nextToken()));
        }
        temp = (Container)integrationPoint;
      }
      catch (MissingResourceException x) {
        temp = new JPanel();
        temp.setLayout(new FlowLayout(FlowLayout.RIGHT));
        content.add(temp,BorderLayout.SOUTH);
      }

      boolean apply;
      try {
        // new Boolean(String) is true only for "true" in any letter case, so any other value
        // leaves just a Close button; a missing entry keeps the Ok/Cancel/Apply set.
        apply = new Boolean(target.getValue("Tasks."+task.getId()+".apply")).booleanValue();
      }
      catch (MissingResourceException meh) {
        apply = true;
      }
      if (apply) {
        _okButton = new JButton(lab.getString("Ok"));
        _okButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            onOk();
          }
        });
        temp.add(_okButton,0);
  
        JButton closeButton = new JButton(lab.getString("Cancel"));
        closeButton.addActionListener(new ActionListener() {
  
          public void actionPerformed(ActionEvent e) {
            // Clearing _dirty first keeps dispose from raising the ApplyDialog, so Cancel discards
            // pending changes.
            _dirty = false;
            dispose();
          }
        });
        temp.add(closeButton,1);
  
        _applyButton = new JButton(lab.getString("Apply"));
        _applyButton.setEnabled(false);
        _applyButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            onApply();
          }
        });
        temp.add(_applyButton,2);
      }
      else {
        JButton closeButton = new JButton(lab.getString("Close"));
        closeButton.addActionListener(new ActionListener() {
  
          public void actionPerformed(ActionEvent e) {
            dispose();
          }
        });
        temp.add(closeButton,0);
      }

      // Events 2 and 3 set and clear _dirty, and 10 and 9 set and clear _complete, as handled in
      // eventOccurred.
      _proxy.registerForEvent(2,this);
      _proxy.registerForEvent(3,this);
      _proxy.registerForEvent(10,this);
      _proxy.registerForEvent(9,this);

      try {
        temp.add(new TipsButton(target.getValue("Tasks."+task.getId()+".tips")));
      }
      catch (MissingResourceException x) {
      }
      pack();

      addWindowListener(new WindowAdapter() {
        
        public void windowClosed(WindowEvent we) {
        }
      });

      boolean resize = false;
      try {
        // The window stays fixed-size unless Tasks.<id>.resizable is "true".
        resize = new Boolean(target.getValue("Tasks."+task.getId()+".resizable")).booleanValue();
      }
      catch (MissingResourceException x) {
      }
      setResizable(resize);

      ((JComponent)_proxy).addContainerListener(new ContainerListener() {
        
        // Re-packing whenever the proxy gains or loses a child resizes the window to its content
        // and, through pack, can show a window that is still hidden.
        public void componentAdded(ContainerEvent e) {
          pack();
        }
        
        public void componentRemoved(ContainerEvent e) {
          pack();
        }
      });
      return this;
    }
    else {
      // The window built by the first activation of this Task is returned; this instance gets no
      // content.
      ProxyTaskProvider task1 = (ProxyTaskProvider)_providers.get(task);
      if (task1.getState() == Frame.ICONIFIED) {
        task1.setState(Frame.NORMAL);
      }
      task1.requestFocus();
      return task1;
    }
  }

  public void dispose() {
    _controlProxy.removeListener(this);
    if (_dirty && _complete) {
      new ApplyDialog(_conduit,_proxy);
      _dirty = false;
    }
    _proxy.shutDown();
    // The entry is found by scanning the table for this window, because the Task key is not kept
    // in a field.
    for (Enumeration e=_providers.keys();e.hasMoreElements();) {
      Task task = (Task)e.nextElement();
      if (_providers.get(task) == this) {
        _providers.remove(task);
        break;
      }
    }
    CursorManager.getCursorManager(_conduit.getConduitName()).removeComponent(this);
    super.dispose();
  }

  public boolean eventOccurred(Object source, Object data, final int event) {
    switch (event) {
      case 2:
        _dirty =  true;
        break;
      case 3:
        _dirty = false;
        break;
      case 10:
        _complete =  true;
        break;
      case 9:
        _complete =  false;
        break;
    }
    if (_okButton != null) {
      // _applyButton exists only when the Ok/Cancel/Apply set was built, which a non-null
      // _okButton shows.
      _applyButton.setEnabled(_dirty && _complete);
    }
    return true;
  }

  public void pack() {
    // pack, then shrink to 90% of the screen if too large
    super.pack();

    Dimension d = getSize();
    Dimension monitor = Toolkit.getDefaultToolkit().getScreenSize();
    // Compound multiplication on an int truncates: a 1000x800 screen gives a 900x720 limit, so a
    // 1000x500 packed frame is set to 900x500.
    monitor.width *= 0.90;
    monitor.height *= 0.90;
    if (d.width > monitor.width || d.height > monitor.height) {
      _screenRestricted = true;
      setSize(d.width > monitor.width ? monitor.width : d.width,d.height > monitor.height ? monitor.height : d.height);
    }     

    // center it on the parent
    Rectangle frameBounds = _parent.getBounds();
    // Example: a parent at x=100 with width 800 and a frame width of 400 give x=100+400-200=300; a
    // coordinate below 20 is raised to 20.
    Point newLoc = new Point((frameBounds.x+(frameBounds.width/2))-(d.width/2),(frameBounds.y+(frameBounds.height/2))-(d.height/2));
    setLocation(newLoc.x > 20 ? newLoc.x : 20,newLoc.y > 20 ? newLoc.y :20);

    // The window is shown on a one-shot 100 ms timer only while hidden and only once the proxy is
    // taller than 25 pixels; until then, later packs retry this check.
    if (!isVisible() && ((JComponent)_proxy).getSize().height > 25) {
      Timer t = new Timer (100, new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          setVisible(true);
          _parent.setCursor(Cursor.DEFAULT_CURSOR);
        }
      });
      t.setRepeats(false);
      t.start();
    }
  }

  public void visualProxyShutDown(VisualProxy p) {
    dispose();
  }

  /**
   * This is an overridable hook; the proxy name comes from Tasks.<id>.proxy.
   */
  protected VisualProxy getProxy(Task task) {
    return _conduit.requestVisualProxy(ConfigResourceManager.getConfigResource("MarkVision").getValue("Tasks."+task.getId()+".proxy"));
  }

  protected JRootPane getRoot() {
    return new JRootPane();
  }

  protected void onOk() {
    // Applying first clears _dirty, so the dispose that follows raises no ApplyDialog.
    if (_dirty && _complete) {
      onApply();
    }
    dispose();
  }

  protected void onApply() {
    _proxy.synchronize();
    _dirty = false;
  }
}
