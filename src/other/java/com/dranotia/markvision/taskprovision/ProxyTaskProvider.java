package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.ApplyDialog;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPContextHelpButton;
import com.dranotia.util.MVPFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/** TaskProvider that wraps a VisualProxy task in a frame. */
public class ProxyTaskProvider extends MVPFrame implements TaskProvider, MVEventListener, VisualProxyListener
{

   /**
    * Maps each open Task to its frame, so a second activation of the same task reuses the existing
    * frame; it is shared by all instances.
    */
   static Hashtable _providers = new Hashtable(10);
   OutputConduit _conduit;
   VisualProxy _controlProxy;
   VisualProxy _proxy;
   JFrame _parent;
   boolean _dirty = false;
   boolean _complete = true;
   MVPButton _okButton = null;
   MVPButton _cancelButton = null;
   MVPButton _applyButton;
   boolean _screenRestricted = false;

   public Component activateTask(OutputConduit oc, Task t, JFrame f, VisualProxy controlProxy)
   {
      _parent = f;
      _controlProxy = controlProxy;
      // When the task is already open, the existing frame is restored, focused and returned.
      if (_providers.containsKey(t)) {
         // Task is already open -- restore and focus its frame
         ProxyTaskProvider ptp = (ProxyTaskProvider) _providers.get(t);
         if (ptp.getState()==MVPFrame.ICONIFIED) {
            ptp.setState(MVPFrame.NORMAL);
         }
         ptp.requestFocus();
         return ptp;
      }
      _providers.put(t, this);

      _conduit = oc;
      _parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      CursorManager.getCursorManager(_conduit.getConduitName()).addComponent(this);
      _controlProxy.addListener(this);
      setTitle(t.getTitle());
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setIconImage(t.getIcon().getImage());

      JPanel cp = (JPanel) getContentPane();
      cp.setLayout(new BorderLayout());
      _proxy = getProxy(t);
      // The proxy forwards event IDs 4 through 8, 11 and 12 to the control proxy.
      for (int i = 4; i<=8; i++) {
         _proxy.registerForEvent(i, _controlProxy);
      }
      _proxy.registerForEvent(11, _controlProxy);
      _proxy.registerForEvent(12, _controlProxy);
      cp.add((JComponent) _proxy, BorderLayout.CENTER);

      Container c;
      ConfigResource mainResources = ConfigResourceManager.getConfigResource("MarkVision");
      try {
         c = (Container) _proxy;
         // Tasks.<id>.integrate is a dot-separated path of child indexes into the proxy's
         // component tree, for example "0.2" for child 2 of child 0; the buttons go into that
         // container. Without the key, a right-aligned button bar is added at the bottom.
         StringTokenizer st = new StringTokenizer(mainResources.getValue("Tasks."+t.getId()+".integrate"), ".");
         while (st.hasMoreTokens()) {
            c = (Container) c.getComponent(Integer.parseInt(st.nextToken()));
         }
      }
      catch (MissingResourceException e) {
         c = new JPanel();
         ((JPanel)c).setLayout(new FlowLayout(FlowLayout.RIGHT));
         cp.add(c, BorderLayout.SOUTH);
      }

      boolean showApply;
      try {
         // Without the .apply key, Ok/Cancel/Apply are shown; any value other than "true" (case
         // ignored) gives a single Close button.
         showApply = (new Boolean(mainResources.getValue("Tasks."+t.getId()+".apply"))).booleanValue();
      }
      catch (MissingResourceException e) {
         showApply = true;
      }
      if (showApply) {
         _okButton = new MVPButton("Ok", 1);
         _okButton.addActionListener(new ActionListener()
                                     {
                                        public void actionPerformed(ActionEvent e)
                                        {
                                           onOk();
                                        }
                                     }); /* end ActionListener() */
         // Buttons are inserted at indexes 0 to 2 so they come before any components already in
         // the integrated container.
         c.add(_okButton, 0);
         _cancelButton = new MVPButton("Cancel", 2);
         _cancelButton.addActionListener(new ActionListener()
                                         {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                               _dirty = false;
                                               dispose();
                                            }
                                         }); /* end ActionListener() */
         c.add(_cancelButton, 1);
         _applyButton  = new MVPButton("Apply");
         _applyButton.setEnabled(false);
         _applyButton.addActionListener(new ActionListener()
                                        {
                                           public void actionPerformed(ActionEvent e)
                                           {
                                              onApply();
                                           }
                                        }); /* end ActionListener() */
         c.add(_applyButton, 2);
      }
      else {
         MVPButton closeButton = new MVPButton("Close", 3);
         closeButton.addActionListener(new ActionListener()
                                       {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                             dispose();
                                          }
                                       }); /* end ActionListener() */
         c.add(closeButton, 0);
      }
      // IDs 2 and 3 set and clear the dirty flag; 9 and 10 clear and set the complete flag (see
      // eventOccurred).
      _proxy.registerForEvent(2, this);
      _proxy.registerForEvent(3, this);
      _proxy.registerForEvent(10, this);
      _proxy.registerForEvent(9, this);
      try {
         c.add(new MVPContextHelpButton(oc, mainResources.getValue("Tasks."+t.getId()+".tips")));
      }
      catch (MissingResourceException e) {}

      // The help button and all other buttons must be added before pack so the size includes them;
      // pack also schedules showing the frame.
      pack();

      addWindowListener(new WindowAdapter()
                        {
                           public void windowClosing(final WindowEvent e)
                           {
                              onFrameClose();
                           }
                        }); /* end WindowAdapter() */

      // Check if need to force resizable to true
      boolean forceResizable = false;
      try {
         forceResizable = (new Boolean(mainResources.getValue("Tasks."+t.getId()+".resizable"))).booleanValue();
      }
      catch (MissingResourceException e) {}
      // Frames are not resizable unless Tasks.<id>.resizable is "true".
      setResizable(forceResizable);

      ((JComponent) _proxy).addContainerListener(new ContainerAdapter()
                                                 {
                                                    // Removing any child from the proxy closes the
                                                    // frame.
                                                    public void componentRemoved(ContainerEvent e)
                                                    {
                                                       dispose();
                                                    }
                                                 }
                                                 );

      return this;
   }
   /* end activateTask() */

   /** Ensures that when dispose of the Frame, the
     * control VisualProxy is no longer listening for events from this proxy.
     * If there are unapplied changes and the task is complete, prompt user
     * whether to apply them. */
   public void dispose()
   {
      // Unregistering first keeps visualProxyShutDown from calling dispose again while this one is
      // running.
      _controlProxy.removeListener(this);
      // Pending changes lead to an ApplyDialog only when the task is complete; Cancel and a window
      // close clear _dirty first, so they discard changes.
      if (_dirty && _complete) {
         new ApplyDialog(_conduit, _proxy);
         _dirty = false;
      }
      _proxy.shutDown();
      // Removes this frame's Task entry so the task can be opened again later.
      Enumeration keys = _providers.keys();
      while (keys.hasMoreElements()) {
         Task t = (Task) keys.nextElement();
         if (((ProxyTaskProvider)_providers.get(t)).equals(this)) {
            _providers.remove(t);
            break;
         }
      }
      CursorManager.getCursorManager(_conduit.getConduitName()).removeComponent(this);
      super.dispose();
   }
   /* end dispose() */

   /** Called when an event is received.
     * @param source The object generating the event.
     * @param arg An object argument, which might be <CODE>null</CODE>.
     * @param eventID The event ID.
     * @return Always <CODE>true</CODE>.
     */
   public boolean eventOccurred(Object source, Object arg, int eventID)
   {
      switch (eventID) {
         case 2:
            _dirty = true;
            break;
         case 3:
            _dirty = false;
            break;
         case 9:
            _complete = false;
            break;
         case 10:
            _complete = true;
            break;
      }
      // The Apply button exists only when _okButton does, so this null check also guards
      // _applyButton.
      if (_okButton!=null) {
         // Apply is enabled only while there are changes and the task reports itself complete.
         _applyButton.setEnabled(_dirty&&_complete);
      }
      return true;
   }
   /* end eventOccurred() */

   /** Packs the frame, limits it to 90% of the screen, centres it over the parent
     * and shows it shortly afterwards once the proxy has been laid out. */
   public void pack()
   {
      super.pack();
      Dimension size = getSize();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Limits the frame to 90% of the screen, e.g. 1024x768 gives a 921x691 cap.
      screenSize.width *= 0.9;
      screenSize.height *= 0.9;
      if ((size.width>screenSize.width)||(size.height>screenSize.height)) {
         _screenRestricted = true;
         setSize(size.width>screenSize.width?screenSize.width:size.width,
                 size.height>screenSize.height?screenSize.height:size.height);
      }
      Rectangle bounds = _parent.getBounds();
      // Centring uses the size from before any clamp, so a clamped frame sits off centre; the
      // position is kept at least 20 pixels from the top-left screen edge.
      Point centeredUpperLeft = new Point( bounds.x + bounds.width/2 - size.width/2,
                                           bounds.y + bounds.height/2 - size.height/2 );
      setLocation( centeredUpperLeft.x>20 ? centeredUpperLeft.x : 20,
                   centeredUpperLeft.y>20 ? centeredUpperLeft.y : 20 );
      // Shows the frame only if the proxy is taller than 25 pixels, the first time and 100 ms
      // later. Otherwise the frame stays hidden and the parent keeps the wait cursor until a later
      // pack call.
      if (!isVisible() && (((JComponent) _proxy).getSize().height>25)) {
         Timer t = new Timer(100,
                             new ActionListener()
                             {
                                public void actionPerformed(ActionEvent e)
                                {
                                   setVisible(true);
                                   _parent.setCursor(Cursor.getDefaultCursor());
                                }
                             });
         t.setRepeats(false);
         t.start();
      }
   }
   /* end pack() */


   /** Handler for VisualProxy shutdown events;
     * Ensures the ProxyTaskProvider is disposed.
     * @param proxy The VisualProxy that is shutting down. */
   public void visualProxyShutDown(VisualProxy proxy)
   {
      dispose();
   }
   /* end visualProxyShutDown() */

   /** Returns a visual proxy for this provider, requested by the value of the property
     * Tasks."task id".proxy. */
   protected VisualProxy getProxy(Task t)
   {
      return _conduit.requestVisualProxy(ConfigResourceManager.getConfigResource("MarkVision").getValue("Tasks."+t.getId()+".proxy"));
   }
   /* end getProxy() */

   /** Invoked when user clicks on the apply button. */
   protected void onApply()
   {
      _proxy.synchronize();
      _dirty = false;
   }
   /* end onApply() */

   /** Invoked when user clicks on the ok button. */
   protected void onOk()
   {
      // Ok applies only complete, dirty changes; the dispose call then sees _dirty cleared and
      // does not prompt.
      if (_dirty && _complete) {
         onApply();
      }
      dispose();
   }
   /* end onOk() */

   /** When user closes the frame, must service as cancel before disposing. */
   protected void onFrameClose()
   {
      // With Cancel present, closing the window acts as Cancel. In Close-only mode the dirty state
      // is kept, so dispose may still offer to apply.
      if (_cancelButton!=null) {
         _dirty = false;
      }
      dispose();
   } /* end onFrameClose() */


} /* end class ProxyTaskProvider */
