/*
 * Runs a device discovery screen. A tabs proxy holds the discovery settings. Start and Stop run
 * and end a discovery task through the output conduit, and Save As Profile stores the settings as
 * a named profile. initialize loads the saved settings into the tabs, and shutDown writes them
 * back through the same persistent-data rule. onStart registers the panel for task status and
 * device events, event counts them and reports progress, and discoveryComplete or onStop remove
 * those observers again.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.CallbackAdapter;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DiscoverDevicesPanel extends MVPanel implements EventListener {

  /**
   * Maps each device type key under DeviceNode to its icon; the static block below fills it once,
   * and every panel shares it.
   */
  static HashMap _deviceTypeIcons = new HashMap(5);
  /**
   * Tabs proxy that owns the discovery settings; it is cast to DiscoveryTabs wherever its data,
   * defaults or includes are needed.
   */
  VisualProxy _discoveryProxy;

  MVPButton _startButton;
  MVPButton _stopButton;
  MVPButton _saveAsProfileButton;
  MapElem _currentDiscoverySettings = new MapElem();
  boolean _bSynchronizing = false;
  /**
   * Task id of the run started by onStart, sent with the Stop request in onStop; it stays null
   * until a run starts.
   */
  String _activeDiscoveryId = null;
  /**
   * Devices reported as new and as removed during the current run; onStart resets both and event
   * increments them.
   */
  int _discoveredCount = 0;
  int _removedCount = 0;

  static
  {
    try
    {
      // Each key is a device type and its value the image path; an IOException from any image ends
      // the loop, so later types get no icon.
      Enumeration deviceTypes = VisualProxy._core.getKeys("DeviceNode");
      while (deviceTypes.hasMoreElements())
      {
        String deviceType = (String) deviceTypes.nextElement();
        String icon = VisualProxy._core.getValue("DeviceNode." + deviceType);
        _deviceTypeIcons.put(deviceType, new ImageIcon(ImageLoader.getImage(icon)));
      }
    }
    catch (IOException e)
    {
      System.err.println("Error loading DiscoveryPane icon: " + e.getMessage());
    }
  }

  public void initialize()
  {
    Element dataRule = null;

    MapElem discoveryData = null;
    try
    {
      // The rule returns the name of the persistent store, which is then asked for the saved
      // settings. If the rule fails, discoveryData stays null; if only getData fails, it stays the
      // empty map made here, and setData receives whichever it holds.
      dataRule = _conduit.callRule("GetPersistentData", new ListElem().add("global"));
        
      String sRuleName = dataRule.stringValue();
      discoveryData = new MapElem();
      discoveryData =
        (MapElem) _conduit.callMethod(sRuleName, "getData",
                                      new ListElem().add("MarkVision")
                                      .add("AddDevicesSettings"));
    }
    catch (MethodException me)
    {
      System.out.println("Caught MethodException  :" + me.getMessage());
    }
    catch (RuleException exc)
    {
      System.out.println("Caught RuleException :" + exc.getMessage());
    }
    ((DiscoveryTabs) _discoveryProxy).setDefaults();
    ((DiscoveryTabs) _discoveryProxy).setData(discoveryData);
    // Defaults are set before the loaded data is applied; the controls are enabled only when the
    // tabs hold includes, otherwise they keep their prior state.
    if (((DiscoveryTabs) _discoveryProxy).hasIncludes())
    {
      setEnabled(true);
    }
    // Marks the panel clean after loading and reports this step complete with the label Next.
    eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
    eventOccurred(this, new String("Next"), MVEventListener.EVENT_COMPLETE);
  }

  public void shutDown()
  {
    // Persists the current tab settings when the panel shuts down.
    saveSettings();
  }

  /**
   * Enables or disables both the tabs and the Start button; Stop and Save As Profile are left as
   * they are.
   */
  public void setEnabled(boolean enabled)
  {
    ((DiscoveryTabs) _discoveryProxy).setEnabled(enabled);
    _startButton.setEnabled(enabled);
  }

  /**
   * Observer callback from the conduit: s is the posting source, s1 the event name and el its
   * payload. For taskStatus, child 0 is the status, and complete or stopped ends the run.
   * deviceRemoved counts a removal, and any other name counts a discovered device; newDevice is
   * the only other name onStart registers.
   */
  public void event(String s, String s1, Element el)
  {
    if (s1.equals("taskStatus"))
    {

      // An ObjectStoreException while reading the payload is swallowed, so a malformed status
      // leaves the run and the buttons unchanged.
      try
      {
        String taskStatus = el.getChild(0).stringValue();
        if (taskStatus.equals("complete") || taskStatus.equals("stopped"))
        {
          el.getChild(1).stringValue();

          this.setEnabled(true);

          // The finishing steps are posted so they run after this callback. Start and Stop are
          // disabled first, then discoveryComplete turns Start back on only if the tabs hold
          // includes. Example: 3 found and 0 removed selects DiscoveryComplete, 0 and 0 selects
          // DiscoveryFinished, and both counts are then shown as status messages.
          _conduit.post(new Runnable()
            {
            String source;

            public void run()
            {
              _startButton.setEnabled(false);
              _stopButton.setEnabled(false);
              String message;
              if (_discoveredCount > 0 || _removedCount > 0)
              {
                message = VisualProxy._labels.getString("DiscoveryComplete");
              }
              else
              {
                message = VisualProxy._labels.getString("DiscoveryFinished");
              }
              eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
              
              discoveryComplete(source, message);

              message = MessageFormat.format(VisualProxy._labels.getString("DiscoveredCountDevices"),
            		  new Integer(_discoveredCount));
              eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
              message = MessageFormat.format(VisualProxy._labels.getString("RemovedCountDevices"),
                                             new Integer(_removedCount));
              eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
            }

            // Stores the event source so the posted runnable can pass it to discoveryComplete.
            public Runnable init(String src)
            {
              this.source = src;

              return this;
            }
          }.init(s));
        }
      }
      catch (ObjectStoreException ose)
      {
      }
    }
    else if (s1.equals("deviceRemoved"))
    {
      // Removals are counted without a message; their total is shown only when the run ends.
      _removedCount++;
    }
    else
    {
      // onStart sets the counters back to 0, so each run reports its own totals.
      _discoveredCount++;

      // The runnable reads the count when it runs, not when it is posted, so a burst of new
      // devices may show the latest total.
      _conduit.post(
        new Runnable()
        {
        public void run()
        {
          String message = MessageFormat.format(VisualProxy._labels.getString("DiscoveredCountDevices"),
        		  new Integer(_discoveredCount));
          eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
        }}
        );
    }

  }

  /**
   * DIRTY is handled here and not passed on: Start and Save As Profile are enabled only while the
   * tabs hold includes. Every other event goes to MVPanel's handling.
   */
  public boolean eventOccurred(Object evtSrc, Object evtData, int evtId)
  {
    if (evtId == MVEventListener.EVENT_DIRTY)
    {
      if (((DiscoveryTabs) _discoveryProxy).hasIncludes())
      {
        _startButton.setEnabled(true);
        _saveAsProfileButton.setEnabled(true);
      }
      else
      {
        _startButton.setEnabled(false);
        _saveAsProfileButton.setEnabled(false);
      }
      return false;
    }
    else
    {
      return super.eventOccurred(evtSrc, evtData, evtId);
    }
  }

  /**
   * Writes the tab settings under the same two keys initialize reads. A conduit failure raises an
   * error message, and the panel is marked clean either way.
   */
  public void saveSettings()
  {
    MapElem discoveryData = ((DiscoveryTabs) _discoveryProxy).getData();

    try
    {
      Element dataRule = _conduit.callRule("GetPersistentData",
        new ListElem().add("global"));
      String sRuleName = dataRule.stringValue();

      _conduit.callMethod(sRuleName, "putData",
        new ListElem().add("MarkVision")
                      .add("AddDevicesSettings")
                      .add(discoveryData));

    }
    catch (OutputConduitException oce)
    {
      eventOccurred(this, VisualProxy._labels.getString("ErrorApplyingDiscoveryChanges"), MVEventListener.EVENT_ERRORMESSAGE);
    }
    eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
  }

  protected void onStart()
  {
    // The settings are read once and captured as final, so the posted runnable sends this
    // snapshot.
    final MapElem mData = ((DiscoveryTabs) _discoveryProxy).getData();
    _discoveredCount = 0;
    _removedCount = 0;

    // The button changes are queued to the Swing thread. The declined branch below disables Start
    // again.
    SwingUtilities.invokeLater(new Runnable()
      {

      public void run()
      {
        _startButton.setEnabled(false);
        _stopButton.setEnabled(true);
      }
      }
      );


    MapElem ipSettings = (MapElem)((Element) mData).getChild("protocolSettings");
    // Without either IP_UNICAST or SLP_MULTICAST in protocolSettings, the user must confirm before
    // the run starts; declining marks the step incomplete and reopens the panel.
    if (!ipSettings.hasChild("IP_UNICAST") && !ipSettings.hasChild("SLP_MULTICAST"))
    {
      int button = JOptionPane.showConfirmDialog(this,
        VisualProxy._labels.getString("ApplyProfileConfirmation"),
        VisualProxy._labels.getString("Start"),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);

      if (button == JOptionPane.YES_OPTION)
      {
        _conduit.post(new Runnable()
          {
          public void run()
          {

            try
            {

              // The discovery service issues a new task id; it becomes taskId in the run command
              // and is kept in _activeDiscoveryId for onStop.
              StringElem uniqueId = (StringElem)_conduit.callRule("CallService",
                new ListElem().add("Discovery").add("GetUniqueId").add(new ListElem().add("MDID")));

              MapElem commandArgs = new MapElem();
              commandArgs.addChild("taskId", uniqueId);

              // With no settings the command carries only taskId; otherwise it is sent as a
              // specified run with the settings attached.
              if (mData.getNumChildren() != 0)
              {
                commandArgs.addChild("type", new StringElem("specified"));
                commandArgs.addChild("discoverySettings", mData);
              }

              _activeDiscoveryId = uniqueId.stringValue();
              // Observers are added before the run command is sent, so status and device events
              // from the new task can reach event.
              _conduit.addObserver("discoveryService", "taskStatus", DiscoverDevicesPanel.this);
              _conduit.addObserver("deviceFactory", "deviceRemoved", DiscoverDevicesPanel.this);
              _conduit.addObserver("deviceFactory", "newDevice", DiscoverDevicesPanel.this);

              eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
              eventOccurred(this, new String(VisualProxy._labels.getString("StartingDiscovery")), MVEventListener.EVENT_STATUSMESSAGE);
              _conduit.callRule("CallService", new ListElem().add("Discovery").add("Control").add(new ListElem().add("run").add(commandArgs)));
            }
            catch (OutputConduitException oce)
            {
              // Any conduit failure clears the busy state and reports DiscoveryFailed.
              eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
              eventOccurred(this, VisualProxy._labels.getString("DiscoveryFailed"), MVEventListener.EVENT_ERRORMESSAGE);
            }
          }

          public Runnable init(MapElem data)
          {
            return this;
          }
        }
        .init(mData));
      }
      else
      {
        eventOccurred(this, new String(), MVEventListener.EVENT_INCOMPLETE);
        _startButton.setEnabled(false);
        eventOccurred(this, new String(), MVEventListener.EVENT_OPEN);
      }
    }
    else
    {
      // Same run path as the confirmed branch above, taken when a protocol setting is present.
      _conduit.post(new Runnable()
        {
        public void run()
        {

          try
          {

            StringElem uniqueId = (StringElem)_conduit.callRule("CallService",
              new ListElem().add("Discovery").add("GetUniqueId").add(new ListElem().add("MDID")));

            MapElem commandArgs = new MapElem();
            commandArgs.addChild("taskId", uniqueId);

            if (mData.getNumChildren() != 0)
            {
              commandArgs.addChild("type", new StringElem("specified"));
              commandArgs.addChild("discoverySettings", mData);
            }


            _activeDiscoveryId = uniqueId.stringValue();
            _conduit.addObserver("discoveryService", "taskStatus", DiscoverDevicesPanel.this);
            _conduit.addObserver("deviceFactory", "deviceRemoved", DiscoverDevicesPanel.this);
            _conduit.addObserver("deviceFactory", "newDevice", DiscoverDevicesPanel.this);

            eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
            eventOccurred(this, new String(VisualProxy._labels.getString("StartingDiscovery")), MVEventListener.EVENT_STATUSMESSAGE);
            _conduit.callRule("CallService", new ListElem().add("Discovery").add("Control").add(new ListElem().add("run").add(commandArgs)));
          }
          catch (OutputConduitException oce)
          {
            eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
            eventOccurred(this, VisualProxy._labels.getString("DiscoveryFailed"), MVEventListener.EVENT_ERRORMESSAGE);
          }
        }

        public Runnable init(MapElem data)
        {
          return this;
        }}
      .init(mData));
    }
  }

  /**
   * The run reported by source has ended: stops observing the task and the device list as onStop does,
   * shows message and lets a new run start.
   */
  void discoveryComplete(String source, String message)
  {
    RemoveObserverAdapter adapter = new RemoveObserverAdapter();
    _conduit.removeObserver("discoveryService", "taskStatus", this, adapter);
    _conduit.removeObserver("deviceFactory", "deviceRemoved", this, adapter);
    _conduit.removeObserver("deviceFactory", "newDevice", this, adapter);
    // Start is re-enabled only if the tabs still hold includes.
    _startButton.setEnabled(((DiscoveryTabs) _discoveryProxy).hasIncludes());
    eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
  }

  /**
   * Ends the active run. Observers are removed first, so event is no longer registered for the
   * stopped status, and the Stop callback restores the buttons instead.
   */
  protected void onStop()
  {
    RemoveObserverAdapter adapter = new RemoveObserverAdapter();
    _conduit.removeObserver("discoveryService", "taskStatus", DiscoverDevicesPanel.this,
                            adapter);
    _conduit.removeObserver("deviceFactory", "deviceRemoved", DiscoverDevicesPanel.this,
                            adapter);
    _conduit.removeObserver("deviceFactory", "newDevice", DiscoverDevicesPanel.this,
                            adapter);

    eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
    // Sends Stop with the id recorded by onStart; finished re-enables Start and disables Stop once
    // the call completes.
    _conduit.callMethod("discoveryService", "Control",
                        new ListElem().add("Stop")
                        .add(new ListElem().add(new StringElem(_activeDiscoveryId))),
                        new CallbackAdapter()
                        {
      public void finished()
      {
        _startButton.setEnabled(true);
        _stopButton.setEnabled(false);
      }}
      );
  }

  protected void onSaveAsProfile()
  {
    // The dialog is parented to the top-level frame when there is one, and to null otherwise.
    SaveAsProfileDialog saveDialog =
      new SaveAsProfileDialog(
      this, ((getTopLevelAncestor() instanceof JFrame) ? (JFrame)getTopLevelAncestor() : null),
                              VisualProxy._labels.getString("SaveAsProfile"));

    // The dialog is modal, so show returns only after OK, Cancel or closing the window disposes
    // it.
    saveDialog.show();
    if (saveDialog.okPressed())
    {
      // Name and comment are trimmed, then SaveAsProfileTask picks the name and saves the profile
      // on the conduit.
      String rootDisplay = saveDialog.getName().trim();
      String desc = saveDialog.getDescription().trim();
      _conduit.post(new SaveAsProfileTask(this, rootDisplay, desc));
    }
  }

  public DiscoverDevicesPanel(OutputConduit conduit)
  {
    super(conduit);

    this.setLayout(new GridBagLayout());
    this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    _discoveryProxy = _conduit.requestVisualProxy(
      "clientui.device.discovery.DiscoveryTabs");

    // Registers the panel for tab event ids 4 through 8, then for busy, not-busy, dirty and clean,
    // so those reach eventOccurred.
    for (int evt = 4; evt <= 8; ++evt)
    {
      _discoveryProxy.registerForEvent(evt, this);
    }

    _discoveryProxy.registerForEvent(MVEventListener.EVENT_BUSY, this);
    _discoveryProxy.registerForEvent(MVEventListener.EVENT_NOTBUSY, this);

    _discoveryProxy.registerForEvent(MVEventListener.EVENT_DIRTY, this);
    _discoveryProxy.registerForEvent(MVEventListener.EVENT_CLEAN, this);

    // Row 0 holds the tabs across three columns and takes all extra space; the same constraints
    // object is reused for the button row below.
    GridBagConstraints tabsConstraints = new GridBagConstraints();
    tabsConstraints.anchor = GridBagConstraints.NORTHWEST;
    tabsConstraints.fill = GridBagConstraints.BOTH;
    tabsConstraints.gridx = 0;
    tabsConstraints.gridy = 0;
    tabsConstraints.weightx = 1;
    tabsConstraints.weighty = 1;
    tabsConstraints.gridwidth = 3;
    this.add((Component)_discoveryProxy, tabsConstraints);

    JPanel startStopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    startStopPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    _startButton = new MVPButton("Start");
    // Start stays disabled until initialize or a DIRTY event finds includes in the tabs.
    _startButton.setEnabled(false);
    _startButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        onStart();
      }

      public ActionListener init()
      {
        return this;
      }
    }
    .init());
    _startButton.setEnabled(false);
    startStopPanel.add(_startButton);

    _stopButton = new MVPButton("Stop");
    _stopButton.setEnabled(false);
    _stopButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        onStop();
      }

      public ActionListener init()
      {
        return this;
      }
    }
    .init());
    startStopPanel.add(_stopButton);

    JPanel saveAsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    saveAsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    _saveAsProfileButton = new MVPButton("SaveAsProfile");
    _saveAsProfileButton.setEnabled(true);
    _saveAsProfileButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        onSaveAsProfile();
      }

      public ActionListener init()
      {
        return this;
      }
    }
    .init());
    _saveAsProfileButton.setEnabled(false);
    saveAsPanel.add(_saveAsProfileButton);

    // Row 1 puts Start and Stop in column 0 and Save As Profile in column 1; weighty 0 keeps the
    // row at its natural height.
    tabsConstraints.anchor = GridBagConstraints.SOUTH;
    tabsConstraints.fill = GridBagConstraints.HORIZONTAL;
    tabsConstraints.gridy++;
    tabsConstraints.weightx = 1;
    tabsConstraints.weighty = 0;
    tabsConstraints.gridwidth = 1;
    this.add(startStopPanel, tabsConstraints);

    tabsConstraints.gridx = 1;
    this.add(saveAsPanel, tabsConstraints);

  }

  /**
   * Modal dialog asking for a profile name and comment; okPressed tells the caller whether OK
   * closed it.
   */
  static class SaveAsProfileDialog extends MVPDialog
  {
    JTextField _name;
    JTextField _description;
    boolean _okPressed;
    MVPButton _okButton;

    public boolean okPressed()
    {
      return _okPressed;
    }

    public String getName()
    {
      return _name.getText();
    }

    public String getDescription()
    {
      return _description.getText();
    }

    /**
     * OK is enabled only while the name is non-empty; the length is checked untrimmed, so a name
     * of only spaces enables OK.
     */
    public void setEnabled()
    {
      if (_name.getText().length() > 0)
      {
        _okButton.setEnabled(true);
      }
      else
      {
        _okButton.setEnabled(false);
      }
    }

    protected void onDialogClose()
    {
      dispose();
    }

    private final DiscoverDevicesPanel owner;

    public SaveAsProfileDialog(final DiscoverDevicesPanel owner, JFrame parent,
                               String title)
    {
      super(parent, title, true);
      this.owner=owner;
      MVPButton cancelButton;

      _name = new JTextField(20);
      _description = new JTextField(20);
      _okPressed = false;
      getContentPane().setLayout(new BorderLayout());
      owner.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      MVPLabel nameLabel = new MVPLabel("Name", _name);
      MVPLabel descLabel = new MVPLabel("Comment", _description);

      // Each edit to the name re-checks the OK button; insert and remove share the changedUpdate
      // path.
      _name.getDocument().addDocumentListener(new DocumentListener()
        {
        public void changedUpdate(DocumentEvent e)
        {
          setEnabled();
        }

        public void insertUpdate(DocumentEvent e)
        {
          changedUpdate(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
          changedUpdate(e);
        }

        public DocumentListener init()
        {
          return this;
        }
      }
      .init());
      _name.setEnabled(true);

      // Edits to the comment also re-run setEnabled, which still looks only at the name.
      _description.getDocument().addDocumentListener(new DocumentListener()
        {
        public void changedUpdate(DocumentEvent e)
        {
          setEnabled();
        }

        public void insertUpdate(DocumentEvent e)
        {
          changedUpdate(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
          changedUpdate(e);
        }

        public DocumentListener init()
        {
          return this;
        }
      }
      .init());
      _description.setEnabled(true);


      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
      // Two rows of label and field; the comment row gets weighty 1 and takes any extra height.
      GridBagConstraints topc = new GridBagConstraints();
      topc.insets = new Insets(5, 5, 0, 0);
      topc.anchor = GridBagConstraints.NORTHWEST;
      topc.fill = GridBagConstraints.NONE;

      topc.gridy = 0;
      topc.gridx = 0;
      topc.gridheight = 1;
      topc.weightx = 1.0;
      topc.weighty = 0.0;
      panel.add(nameLabel, topc);
      topc.weightx = 1.0;
      topc.gridx++;
      panel.add(_name, topc);
      topc.gridx++;
      topc.weightx = 1.0;

      topc.gridx = 0;
      topc.gridy++;
      topc.weightx = 0.0;
      topc.weighty = 1.0;
      panel.add(descLabel, topc);
      topc.gridx++;
      topc.weightx = 1.0;
      panel.add(_description, topc);
      topc.gridx++;
      topc.weightx = 1.0;
      getContentPane().add(panel, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

      // OK starts disabled and sets _okPressed before disposing; Cancel and closing the window
      // dispose with it still false.
      _okButton = new MVPButton("Ok", 1);
      _okButton.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
        {
          _okPressed = true;
          dispose();
        }

        public ActionListener init()
        {
          return this;
        }
      }
      .init());
      _okButton.setEnabled(false);
      buttonPanel.add(_okButton, 0);

      cancelButton = new MVPButton("Cancel", 2);
      cancelButton.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        }

        public ActionListener init()
        {
          return this;
        }
      }
      .init());
      buttonPanel.add(cancelButton, 1);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      setModal(true);
      setResizable(false);
      pack();
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      // position dialog relative to parent
      Window parentWindow = (Window) owner.getTopLevelAncestor();
      // Centers the dialog on the owner's window. Example: a parent at (100, 50) sized 800x600 and
      // a dialog of 300x200 give x = 100 + 250 = 350 and y = 50 + 200 = 250.
      Dimension pd = parentWindow.getSize();
      Dimension cd = this.getSize();
      Point parentLocation = parentWindow.getLocationOnScreen();

      int x = parentLocation.x + ((pd.width - cd.width) / 2);
      int y = parentLocation.y + ((pd.height - cd.height) / 2);
      // A dialog larger than its parent placed near the screen edge can get a zero or negative
      // coordinate, which is moved to 1.
      this.setLocation(x > 0 ? x : 1, y > 0 ? y : 1);

    }
  }
}
