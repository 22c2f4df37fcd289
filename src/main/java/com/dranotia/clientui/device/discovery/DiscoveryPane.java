/*
 * Builds the tabs and relays their events 2 to 13. initialize() seeds the Devices tab with empty
 * profile options. synchronize() starts one discovery run. It then leaves _synchronizing set and
 * _taskId holding the run's id, and event() later uses both to spot the end of that run and drop
 * the taskStatus observer. shutDown() drops the observer only while a run is still pending.
 * onStopDiscovery() asks the service to stop the last run. The run's end reaches event() as a
 * "stopped" or "complete" status.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The tabs of the discovery page (Welcome, Devices). Synchronizing runs a discovery of the
 * addresses on the Devices tab through the server's discovery service (CallService Discovery
 * Control run, type "specified" with the tab's profile data, searched by IP unicast for the
 * service's device kinds); unless setPrompt(false) was called,
 * the user is asked first. The end of the run (taskStatus complete or stopped) is sent on as event
 * 13 "DiscoveryPane:discoveryComplete". The tabs' events are passed on to this pane's listeners.
 */
public class DiscoveryPane extends MVPanel implements EventListener, MVEventListener
{
  JTabbedPane _tabs = new JTabbedPane();
  DevicesTab _devicesTab;
  /**
   * Reset to true by every synchronize() that gets past the prompt, so setPrompt(false) skips the
   * question for the next run only.
   */
  boolean _prompt = true;
  /**
   * True from just before the run is started until a matching end status arrives or starting
   * fails; it gates both event() and the observer removal in shutDown().
   */
  boolean _synchronizing = false;
  /**
   * Id of the latest run. event() ignores status for any other task, and onStopDiscovery() stops
   * this one.
   */
  String _taskId;

  public boolean isSynchronizing()
  {
    return _synchronizing;
  }

  public boolean hasIncludes()
  {
    return _devicesTab.hasIncludes();
  }

  public void setPrompt(boolean prompt)
  {
    _prompt = prompt;
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _devicesTab.setEnabled(enabled);
  }

  public void initialize()
  {
    MapElem options = new MapElem();
    options.addChild("ipxSupport", new BooleanElem(false));
    options.addChild("addQuickFound", new BooleanElem(false));
    MapElem profile = new MapElem();
    profile.addChild("data", new MapElem());
    options.addChild("profile", profile);
    _devicesTab.setData(options);
  }

  public void synchronize(SynchronizationListener listener)
  {
    // Answering No or closing the dialog still reports success, so the listener carries on without
    // a discovery.
    if (_prompt && JOptionPane.showConfirmDialog(this, VisualProxy._labels.getString("StartDiscoveryNow"),
        VisualProxy._labels.getString("Discovery"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
    {
      if (listener != null)
        listener.synchronizationSucceeded(this);
      return;
    }
    _prompt = true;
    try
    {
      // The id is fetched before the run so that later taskStatus events can be matched to it.
      _taskId = _conduit.callRule("CallService", new ListElem().add("Discovery").add("GetUniqueId").add(new ListElem().add("MDID"))).stringValue();
      MapElem args = new MapElem();
      args.addChild("taskId", new StringElem(_taskId));
      args.addChild("type", new StringElem("specified"));
      Element data = _devicesTab.getData().getChild("profile").getChild("data");
      // The Devices tab gives the addresses only; the IP search uses the service's default
      // methods and device kinds.
      if (data.hasChild("IP"))
      {
        data.getChild("IP").addChild("methods", new ListElem().add("IP Unicast"));
        data.getChild("IP").addChild("adapter types", new ListElem().add("Dranotia").add("Generic SNMP"));
      }
      args.addChild("data", data);
      _synchronizing = true;
      // The observer is added before Control run is called, so a status sent while the call is in
      // progress still reaches event().
      _conduit.addObserver("discoveryService", "taskStatus", this);
      eventOccurred(this, VisualProxy._labels.getString("StartingDiscovery"), EVENT_STATUSMESSAGE);
      _conduit.callRule("CallService", new ListElem().add("Discovery").add("Control").add(new ListElem().add("run").add(args)));
      // Success here means the run was started, not finished; the finish arrives later through
      // event().
      eventOccurred(this, new String(), EVENT_CLEAN);
      if (listener != null)
        listener.synchronizationSucceeded(this);
    }
    catch (OutputConduitException e)
    {
      // Failing to start still sends discoveryComplete, so listeners get the same end signal as
      // after a finished run.
      _synchronizing = false;
      eventOccurred(this, VisualProxy._labels.getString("DiscoveryFailed") + ": " + e.getMessage(), EVENT_ERRORMESSAGE);
      eventOccurred(this, "DiscoveryPane:discoveryComplete", EVENT_CUSTOM);
      if (listener != null)
        listener.synchronizationFailed(this);
    }
  }

  public void onStopDiscovery()
  {
    // Does nothing before the first run. It does not clear _synchronizing; the resulting "stopped"
    // status does that in event().
    if (_taskId != null)
      _conduit.callMethod("discoveryService", "Control", new ListElem().add("Stop").add(new ListElem().add(new StringElem(_taskId))), new MethodAdapter());
  }

  /** taskStatus: child 0 the state, child 1 the task id. */
  public void event(String source, String event, Element data)
  {
    String state = data.getChild(0).stringValue();
    // For example, data ["stopped", _taskId] ends the wait, while ["running", _taskId] or an end
    // status for another id is ignored.
    if (_synchronizing && data.getChild(1).stringValue().equals(_taskId) && (state.equals("complete") || state.equals("stopped")))
    {
      _synchronizing = false;
      _conduit.removeObserver("discoveryService", "taskStatus", this, new RemoveObserverAdapter());
      // The pane's listeners are told on the Swing event thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          eventOccurred(DiscoveryPane.this, VisualProxy._labels.getString("DiscoveryComplete"), EVENT_STATUSMESSAGE);
          eventOccurred(DiscoveryPane.this, "DiscoveryPane:discoveryComplete", EVENT_CUSTOM);
        }
      });
    }
  }

  public void shutDown()
  {
    super.shutDown();
    // Once the run has ended, event() has already removed the observer, so it is removed here only
    // while a run is pending.
    if (_synchronizing)
      _conduit.removeObserver("discoveryService", "taskStatus", this, new RemoveObserverAdapter());
  }

  public DiscoveryPane(OutputConduit conduit, Hashtable params)
  {
    super(conduit);
    setLayout(new BorderLayout());
    _devicesTab = new DevicesTab(conduit);
    WelcomeTab welcome = new WelcomeTab(conduit);
    _tabs.addTab(VisualProxy._labels.getString("Welcome"), welcome);
    _tabs.addTab(VisualProxy._labels.getString("Devices"), _devicesTab);
    for (int i = 2; i <= 13; i++)
    {
      _devicesTab.registerForEvent(i, this);
      welcome.registerForEvent(i, this);
    }
    add(_tabs, BorderLayout.CENTER);
  }
}
