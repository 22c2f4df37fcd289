package com.dranotia.clientui.device;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import core.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base of the pages that show a device task for the devices chosen in the main window. The page
 * parameters are those of the task: "Target" (device ids joined with ';'), "Proxy" (the page
 * showing a device, under com.dranotia), "Capability" (the filter a device must pass),
 * "DeviceType", "ObserveBidi" (follow the devices' bidiStatus, default true) and "Params" (handed
 * on to each proxy).
 */
public abstract class DevicePage extends MVPanel implements EventListener
{
  protected Vector _targets = new Vector();
  protected String _proxyName;
  protected String _capability;
  protected String _type;
  protected boolean _observeBidi;
  protected Hashtable _params;

  /** The page's own reaction to device events; subclasses add theirs after calling this. */
  public void event(String subjectId, String event, Element param)
  {
  }

  /** The label of the page's proxy name, e.g. "clientui.device.printer.StatusPanel". */
  public String getTitle()
  {
    return _labels.getString(_proxyName);
  }

  protected DevicePage(OutputConduit conduit, Hashtable params)
  {
    super(conduit, true, true);
    setLayout(new BorderLayout());
    setBackground(Color.white);
    String target = (String)params.get("Target");
    // Example: "d1;d2" gives two targets, and null, "NoTarget" or "" give none. Empty tokens
    // between ';' are skipped.
    for (StringTokenizer t = new StringTokenizer(target == null || target.equals("NoTarget") ? "" : target, ";"); t.hasMoreTokens(); )
      _targets.addElement(t.nextToken());
    _proxyName = (String)params.get("Proxy");
    _capability = params.containsKey("Capability") ? (String)params.get("Capability") : "true\n";
    // Missing entries default to the filter "true\n" and the type "*".
    _type = params.containsKey("DeviceType") ? (String)params.get("DeviceType") : "*";
    // A missing ObserveBidi means true, and a present one must hold a Boolean.
    _observeBidi = !params.containsKey("ObserveBidi") || ((Boolean)params.get("ObserveBidi")).booleanValue();
    // A present Params entry must be a Hashtable; otherwise the proxies get a new empty table.
    _params = params.containsKey("Params") ? (Hashtable)params.get("Params") : new Hashtable(2);
  }
}
