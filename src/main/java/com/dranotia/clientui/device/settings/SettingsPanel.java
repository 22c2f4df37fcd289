/*
 * Base for settings pages of a target. The constructor takes the page's parameter list from the
 * resource keys under "<key>.params". createComponents looks up each parameter's description
 * through getInfo and reads all named settings with one getSetting call. It then builds a label
 * for each data parameter and a Control for each setting parameter, keeping last-read values in
 * _values and controls per device in _controls. An edit to a control raises event 2. synchronize
 * merges each device's edits into whole setting values, sends one setSetting call per device,
 * reports through a monitor, and raises event 3. _calls counts background work so subclasses can
 * react when it ends.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Base of the settings pages: shows the parameters listed under "<key>.params" for a target
 * device. Each parameter is described in the Core section "SettingsPanel.settings.<parameter>":
 * title (label key), and either data (a read-only path under the device) or setting (the device
 * setting, default the parameter itself; a longer parameter names a field of that setting's value)
 * with type (integer, number, string), min, max, maxLength and readOnly. Changed settings are sent
 * to the device with setSetting when the page is synchronized.
 */
public abstract class SettingsPanel extends MVPanel
   {
   /**
    * One factory shared by all pages.
    */
   static final ControlFactory FACTORY = new ControlFactory();

   String _target;
   String _key;
   ConfigResource _res;
   /**
    * Parameter names in the order res.getKeys gives; subclasses use a parameter's position here as
    * its column index.
    */
   LinkedList _params = new LinkedList();

   /** Created controls by device, each a list of controls. */
   Hashtable _controls = new Hashtable();
   /** Last read value of each device setting, by device and setting. */
   Hashtable _values = new Hashtable();
   /**
    * Calls still in progress, read and changed only under the panel's lock.
    */
   int _calls;

   public void initialize()
      {
      // onInitialize runs on the conduit's thread, not the caller's. An OutputConduitException
      // from it becomes an error message event.
      _conduit.post(new Runnable() {
         public void run()
            {
            try {
               onInitialize();
            } catch ( OutputConduitException e ) {
               eventOccurred(SettingsPanel.this, VisualProxy._labels.getString("ErrorRetrievingData") + ": " + e.getMessage(), MVEventListener.EVENT_ERRORMESSAGE);
            }
            }
         });
      }

   protected abstract void onInitialize() throws OutputConduitException;

   /** The label of a parameter: its title label, else the parameter itself. */
   public String getParameterDisplay(String key)
      {
      try {
         // The Core title is itself a label key; when the label lookup throws
         // MissingResourceException, the parameter name is shown instead.
         return VisualProxy._labels.getStringWithException(VisualProxy._core.getValue("SettingsPanel.settings." + key + ".title"));
      } catch ( MissingResourceException e ) {
         return key;
      }
      }

   protected HashMap createComponents(String target, MVEventListener listener)
      {
      return createComponents(target, _params, listener);
      }

   protected HashMap createComponents(String target, LinkedList params, MVEventListener listener)
      {
      return createComponents(target, _key, params, listener);
      }

   /**
    * Creates one component per parameter of path for the device parentKey; key is the page's
    * settings key. Reads the settings the parameters name in one getSetting call.
    */
   protected HashMap createComponents(String parentKey, String key, LinkedList path, MVEventListener listener)
      {
      HashMap comps = new HashMap(path.size() * 2);
      ListElem names = new ListElem();
      for ( Iterator i = path.iterator(); i.hasNext(); )
         {
         Hashtable info = getInfo((String)i.next());
         // Data parameters are read on their own. Parameters whose descriptions name the same
         // setting add that name once.
         if ( !info.containsKey("data") && !contains(names, (String)info.get("setting")) )
            names.add((String)info.get("setting"));
         }
      // When there is nothing to read, or the getSetting call fails, values stays this empty map.
      Element values = new MapElem();
      if ( names.getNumChildren() > 0 )
         try {
            // A single getSetting call for all the names collected above.
            values = _conduit.callMethod(parentKey, "getSetting", new ListElem().add(names));
         } catch ( MethodException e ) {}

      for ( Iterator i = path.iterator(); i.hasNext(); )
         {
         String param = (String)i.next();
         Hashtable info = getInfo(param);
         try {
            if ( info.containsKey("data") )
               {
               // A data parameter becomes a plain label read once. It is not put in _controls, so
               // synchronize never writes it.
               comps.put(param, new JLabel(_conduit.getData(parentKey + "." + info.get("data")).stringValue()));
               continue;
               }
            String setting = (String)info.get("setting");
            // Each setting's answer carries a "value" child; for a list value the first element is
            // taken.
            Element value = values.getChild(setting).getChild("value");
            if ( value instanceof ListElem )
               value = value.getChild(0);
            storeValue(parentKey, setting, value);
            // With parameter "tcpip.address" and setting "tcpip", the field is "address" (the +1
            // skips the separator). A parameter equal to its setting gives "".
            String field = param.length() > setting.length() ? param.substring(setting.length() + 1) : "";
            MapElem varInfo = new MapElem();
            // Every description entry is turned into a string child so the factory can read type,
            // min, max and maxLength.
            for ( Enumeration e = info.keys(); e.hasMoreElements(); )
               {
               String name = (String)e.nextElement();
               varInfo.addChild(name, new StringElem(String.valueOf(info.get(name))));
               }
            Control control = FACTORY.createVariableManagerControl(parentKey, field, varInfo,
                  _target.indexOf(';') == -1 && !Boolean.valueOf((String)info.get("readOnly")).booleanValue());
            control.setCurrentValue(field.length() > 0 ? value.getChild(field) : value);
            // The "Setting" property lets synchronize merge controls that edit fields of the same
            // setting.
            control.putClientProperty("Setting", setting);
            // Any edit in the control raises event 2 on the panel.
            control.addListener((java.awt.event.ActionListener)e -> eventOccurred(SettingsPanel.this, new String(), 2));
            // Controls are kept per device so synchronize can send one call per device.
            if ( !_controls.containsKey(parentKey) )
               _controls.put(parentKey, new LinkedList());
            ((LinkedList)_controls.get(parentKey)).add(control);
            comps.put(param, control);
         } catch ( Exception e ) {
            // a value the device doesn't give leaves the parameter out
         }
         }
      return comps;
      }

   /** Sends each device's changed settings with setSetting; a value a control refuses fails it. */
   public void synchronize(SynchronizationListener listener)
      {
      final SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener, false);
      for ( Enumeration devices = _controls.keys(); devices.hasMoreElements(); )
         {
         String device = (String)devices.nextElement();
         Hashtable changed = new Hashtable();
         for ( Iterator i = ((LinkedList)_controls.get(device)).iterator(); i.hasNext(); )
            {
            Control control = (Control)i.next();
            HashMap updates = new HashMap(2);
            control.getUpdatedSettings(null, updates);
            if ( updates.isEmpty() )
               continue;
            Element value = (Element)updates.get(control._subParam);
            // A null means the control refused its text. The failure is counted and reported to
            // the monitor, and the control is skipped.
            if ( value == null )
               {
               eventOccurred(this, VisualProxy._labels.getString("InvalidValue") + ": " + control.toString(), MVEventListener.EVENT_ERRORMESSAGE);
               monitor.incrementCalls();
               monitor.synchronizationFailed(this);
               continue;
               }
            String setting = (String)control.getClientProperty("Setting");
            Element newValue = (Element)changed.get(setting);
            if ( newValue == null )
               changed.put(setting, newValue = control._subParam.length() == 0 ? value : (Element)getValue(device, setting).clone());
            if ( control._subParam.length() > 0 )
               newValue.setChild(control._subParam, value);
            }
         if ( changed.isEmpty() )
            continue;
         ListElem args = new ListElem();
         for ( Enumeration s = changed.keys(); s.hasMoreElements(); )
            {
            String setting = (String)s.nextElement();
            MapElem entry = new MapElem();
            entry.addChild("setting", new StringElem(setting));
            entry.addChild("operation", new StringElem("modify"));
            entry.addChild("value", (Element)changed.get(setting));
            args.add(entry);
            // The sent value becomes the last-read value before the device answers, so the next
            // synchronize clones from it.
            storeValue(device, setting, (Element)changed.get(setting));
            }
         // Counted before the asynchronous call, which ends in methodSucceeded or methodFailed on
         // the monitor.
         monitor.incrementCalls();
         _conduit.callMethod(device, "setSetting", new ListElem().add(args), new MethodListener() {
            // the device answers each setting it could not set with an error code
            public void methodSucceeded(String objName, String methodName, ListElem params, Element result)
               {
               // An empty result means every setting was applied. Otherwise each child name and
               // code is joined, for example "a 3, b 5", and handled as a failure.
               if ( result.getNumChildren() == 0 )
                  monitor.methodSucceeded(objName, methodName, params, result);
               else
                  {
                  String codes = "";
                  for ( Enumeration e = result.getChildNames(); e.hasMoreElements(); )
                     {
                     String name = (String)e.nextElement();
                     codes += (codes.length() > 0 ? ", " : "") + name + " " + result.getChild(name).stringValue();
                     }
                  methodFailed(new MethodException(objName, methodName, params, new Exception(codes)));
                  }
               }
            public void methodFailed(MethodException e)
               {
               eventOccurred(SettingsPanel.this, VisualProxy._labels.getString("ErrorApplyingSettingsChanges") + ": " + e.getMessage(), MVEventListener.EVENT_ERRORMESSAGE);
               monitor.methodFailed(e);
               }
            });
         }
      // finalCall comes after every device's call has been counted.
      monitor.finalCall();
      // Event 3 clears the dirty flag that subclasses keep.
      eventOccurred(this, new String(), 3);
      }

   /** Counts a call in progress. */
   protected synchronized void incrementCalls()
      {
      _calls++;
      }

   /** Counts a call done; the last one calls onAllCallsComplete. */
   protected void decrementCalls()
      {
      synchronized ( this )
         {
         // The count is lowered and tested under the lock. onAllCallsComplete runs outside it, and
         // only when the count has reached zero or below.
         if ( --_calls > 0 )
            return;
         }
      onAllCallsComplete();
      }

   protected synchronized boolean checkForOutstandingCalls()
      {
      return _calls > 0;
      }

   protected void onAllCallsComplete()
      {
      }

   /** Prints the page (the Print button). */
   protected void onPrint()
      {
      print();
      }

   Hashtable getInfo(String param)
      {
      Hashtable info;
      try {
         // The clone lets the "setting" default be added without changing the table Core returns.
         info = (Hashtable)VisualProxy._core.getSettings("SettingsPanel.settings." + param).clone();
      } catch ( MissingResourceException e ) {
         // A parameter with no description gets an empty table, so its setting is the parameter
         // itself.
         info = new Hashtable(2);
      }
      if ( !info.containsKey("setting") )
         info.put("setting", param);
      return info;
      }

   synchronized void storeValue(String device, String setting, Element value)
      {
      // The key joins device and setting with a newline, for example "A\ntcpip".
      _values.put(device + "\n" + setting, value);
      }

   synchronized Element getValue(String device, String setting)
      {
      return (Element)_values.get(device + "\n" + setting);
      }

   static boolean contains(ListElem list, String name)
      {
      for ( int i = 0; i < list.getNumChildren(); i++ )
         if ( list.getChild(i).stringValue().equals(name) )
            return true;
      return false;
      }

   protected SettingsPanel(OutputConduit conduit, String target, String key, ConfigResource res,
         boolean tracksWidth, boolean tracksHeight)
      {
      super(conduit, tracksWidth, tracksHeight);
      _target = target;
      _key = key;
      _res = res;
      // A missing "<key>.params" leaves the page with no parameters.
      try {
         for ( Enumeration e = res.getKeys(key + ".params"); e.hasMoreElements(); )
            _params.add(e.nextElement());
      } catch ( MissingResourceException e ) {}
      }
   }
